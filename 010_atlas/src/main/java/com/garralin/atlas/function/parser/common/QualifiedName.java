/*
 * Holds the parts of a dotted name in order; getFirstName and getSimpleLastName read the two ends
 * of the list, and toString joins the parts with dots.
 */
package com.garralin.atlas.function.parser.common;

import java.util.List;

/**
 * A dotted name such as #1.area: its parts without quotes.
 */
public class QualifiedName {
    private final List<String> parts;

    public QualifiedName(List<String> parts) {
        this.parts = parts;
    }

    public List<String> getParts() {
        return parts;
    }

    public String getFirstName() {
        return parts.get(0);
    }

    public String getSimpleLastName() {
        return parts.get(parts.size() - 1);
    }

    @Override
    public String toString() {
        return String.join(".", parts);
    }
}
