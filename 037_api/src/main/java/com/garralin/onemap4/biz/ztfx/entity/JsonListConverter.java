/*
 * JPA converter that stores a list of string maps in a text column as fastjson JSON, turning it
 * back into the list when read. A null value stays null in both directions.
 */
package com.garralin.onemap4.biz.ztfx.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a list of string maps as JSON text.
 */
@Converter
public class JsonListConverter implements AttributeConverter<List<Map<String, String>>, String> {

    @Override
    public String convertToDatabaseColumn(List<Map<String, String>> attribute) {
        return attribute == null ? null : JSON.toJSONString(attribute);
    }

    @Override
    public List<Map<String, String>> convertToEntityAttribute(String dbData) {
        // The anonymous TypeReference keeps the generic type, so each element parses as
        // Map<String, String>.
        return dbData == null ? null : JSON.parseObject(dbData, new TypeReference<List<Map<String, String>>>() {
        });
    }
}
