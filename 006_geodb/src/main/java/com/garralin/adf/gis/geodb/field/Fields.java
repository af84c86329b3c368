/*
 * Ordered column collection with case-insensitive name lookup. A list keeps columns in position
 * order, and a map from lowercased name to list index serves contains and findFieldIndex. Adding
 * appends and records the new index. Removal deletes from the list and rebuilds the whole map,
 * because every later column shifts down by one.
 */
package com.garralin.adf.gis.geodb.field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Fields implements IFields {

    /**
     * 字段集合
     */
    private List<IField> fieldList;

    /**
     * 字段哈希表
     */
    private Map<String, Integer> fieldIndexMap;

    /**
     * 构造函数
     */
    public Fields() {
        fieldList = new ArrayList<IField>();
        fieldIndexMap = new HashMap<>();
    }

    /**
     * 构造函数
     *
     * @param fields
     */
    public Fields(Collection<IField> fields) {
        fieldList = new ArrayList<IField>(fields);
        fieldIndexMap = new HashMap<>();
        for (int i = 0; i < fieldList.size(); i++) {
            // Names differing only in case share one key, and the later column's index wins. For
            // example, ID at 0 and id at 2 both look up as 2.
            fieldIndexMap.put(fieldList.get(i).getName().toLowerCase(), i);
        }
    }

    @Override
    public int getFieldCount() {
        return fieldList.size();
    }

    @Override
    public boolean contains(String fieldName) {
        return fieldIndexMap.containsKey(fieldName.toLowerCase());
    }

    @Override
    public Iterator<IField> iterator() {
        return fieldList.iterator();
    }

    @Override
    public IField[] toArray() {
        return fieldList.toArray(new IField[]{});
    }

    @Override
    public String toString() {
        return String.join(",", fieldList.stream().map(IField::getName).collect(Collectors.toList()));
    }

    @Override
    public void addField(IField field) {
        fieldList.add(field);
        // A duplicate name, ignoring case, replaces the map entry. The earlier column stays in the
        // list but can no longer be found by name.
        fieldIndexMap.put(field.getName().toLowerCase(), fieldList.size() - 1);
    }

    @Override
    public void removeField(int index) {
        IField field = getField(index);
        if (field != null) {
            fieldList.remove(index);
            fieldIndexMap.remove(field.getName().toLowerCase());
            rebuildIndex();
        }
    }

    @Override
    public void removeField(String name) {
        int index = findFieldIndex(name);
        if (index >= 0) {
            fieldList.remove(index);
            fieldIndexMap.remove(name.toLowerCase());
            rebuildIndex();
        }
    }

    /**
     * 删除字段后，后续字段位置前移，重新计算字段位置
     */
    private void rebuildIndex() {
        // Example: removing column 1 of [a,b,c] leaves [a,c], and c's entry moves from 2 to 1.
        fieldIndexMap.clear();
        for (int i = 0; i < fieldList.size(); i++) {
            fieldIndexMap.put(fieldList.get(i).getName().toLowerCase(), i);
        }
    }

    @Override
    public IField getField(int index) {
        // Out-of-range indexes, including -1 from a failed lookup, give null instead of throwing.
        if (index < fieldList.size() && index > -1) {
            return fieldList.get(index);
        }
        return null;
    }

    @Override
    public IField findField(String name) {
        return getField(findFieldIndex(name));
    }

    @Override
    public int findFieldIndex(String name) {
        // Names are lowercased on both store and lookup; a null name throws NullPointerException.
        if (!fieldIndexMap.containsKey(name.toLowerCase())) {
            return -1;
        }
        return fieldIndexMap.get(name.toLowerCase());
    }
}
