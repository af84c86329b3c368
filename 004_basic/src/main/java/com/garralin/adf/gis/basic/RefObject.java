/*
 * Mutable box holding one value, read by get and replaced by set; the empty constructor leaves it
 * null.
 */
package com.garralin.adf.gis.basic;

public class RefObject<T> {
    private T value;

    public T get() {
        return this.value;
    }

    public void set(T value) {
        this.value = value;
    }

    public RefObject() {
    }

    public RefObject(T value) {
        this.value = value;
    }
}
