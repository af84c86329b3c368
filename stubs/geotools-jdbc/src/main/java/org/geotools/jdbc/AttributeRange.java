// Stand-in for the attribute range bean of the GeoTools JDBC layer: the name of a numeric column and
// the [min, max) range of its values that one read partition covers.
package org.geotools.jdbc;

import java.io.Serializable;

public class AttributeRange implements Serializable {
    private final String attributeName;
    private final Long min;
    private final Long max;

    public AttributeRange(String attributeName, Long min, Long max) {
        this.attributeName = attributeName;
        this.min = min;
        this.max = max;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public Long getMin() {
        return min;
    }

    public Long getMax() {
        return max;
    }

    @Override
    public String toString() {
        return attributeName + "[" + min + "," + max + ")";
    }
}
