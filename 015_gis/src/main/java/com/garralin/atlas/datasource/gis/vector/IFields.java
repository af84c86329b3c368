/*
 * An ordered, iterable collection of field definitions. Fields can be looked up and removed either
 * by position or by name.
 */
package com.garralin.atlas.datasource.gis.vector;

/**
 * 字段集合接口
 */
public interface IFields extends Iterable<IField> {

    boolean contains(String name);

    int getFieldCount();

    IField[] toArray();

    void addField(IField field);

    void removeField(int index);

    void removeField(String name);

    IField getField(int index);

    IField findField(String name);

    int findFieldIndex(String name);

}
