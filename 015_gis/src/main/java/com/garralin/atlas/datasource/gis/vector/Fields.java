/*
 * An ordered list of field definitions plus a map from lower-cased name to list position. The map
 * gives case-insensitive lookup by name. Every add and remove updates both structures, because the
 * map must always hold each field's current list index.
 */
package com.garralin.atlas.datasource.gis.vector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Fields implements IFields {

    private List<IField> fields;

    /**
     * Names that differ only in case share one key. The later position overwrites the earlier one,
     * both in the constructor and in addField.
     */
    private Map<String, Integer> fieldIndexByName;


    public Fields() {
        fields = new ArrayList<>();
        fieldIndexByName = new HashMap<>();
    }

    public Fields(Collection<IField> fieldCollection) {
        fields = new ArrayList<>(fieldCollection);
        fieldIndexByName = new HashMap<>();

        for (int i = 0; i < fields.size(); i++) {
            fieldIndexByName.put(fields.get(i).getName().toLowerCase(), i);
        }
    }

    public int getFieldCount() {
        return fields.size();
    }

    public boolean contains(String fieldName){
        return fieldName != null && fieldIndexByName.containsKey(fieldName.toLowerCase());
    }

    public Iterator<IField> iterator() {
        return fields.iterator();
    }

    public IField[] toArray(){
        return fields.toArray(new IField[0]);
    }

    public String toString() {
        return String.join(",", fields.stream().map(new Function<IField, String>() {
            public String apply(IField field) {
                return field.getName();
            }
        }).collect(Collectors.toList()));
    }

    public void addField(IField field) {
        fields.add(field);
        // After appending, the new field sits at size minus one.
        fieldIndexByName.put(field.getName().toLowerCase(), fields.size() - 1);
    }

    public void removeField(int index) {
        // getField returns null for an index out of range, so a bad index changes nothing.
        IField field = this.getField(index);
        if(field != null){
            // Example: removing index 0 from [a,b,c] leaves [b,c], and the loop then remaps b to 0
            // and c to 1.
            fields.remove(index);
            fieldIndexByName.remove(field.getName().toLowerCase());
            // 后续字段的下标前移，需同步更新索引
            for (int i = index; i < fields.size(); i++) {
                fieldIndexByName.put(fields.get(i).getName().toLowerCase(), i);
            }
        }
    }

    public void removeField(String name) {
        int index = this.findFieldIndex(name);

        if(index >= 0){
            fields.remove(index);
            fieldIndexByName.remove(name.toLowerCase());
            // 后续字段的下标前移，需同步更新索引
            for (int i = index; i < fields.size(); i++) {
                fieldIndexByName.put(fields.get(i).getName().toLowerCase(), i);
            }
        }
    }

    public IField getField(int index) {
        if(index < fields.size() && index >= 0){
            return fields.get(index);
        }else{
            return null;
        }
    }

    public IField findField(String name) {
        int index = findFieldIndex(name);
        // An unknown name gives -1, which getField turns into null.
        return getField(index);
    }

    public int findFieldIndex(String name) {
        // Calling toLowerCase on a null name throws NullPointerException. contains, by contrast,
        // returns false for null.
        Integer index = fieldIndexByName.get(name.toLowerCase());
        return index == null ? -1 : index;
    }
}
