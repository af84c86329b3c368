/*
 * Translates PostgreSQL column type names into the names of generic type descriptors from
 * com.northpool.type. A static table holds the mapping and is filled once when the class loads.
 * The single-name reflect looks a name up, and the array overload applies that lookup to each
 * element in order. Lookups are exact and case-sensitive, so any name missing from the table
 * yields null.
 */
package com.garralin.atlas.map.base.orm.dialect.reflector;

import com.northpool.type.TypeBytes;
import com.northpool.type.TypePostGisGeometry;
import com.northpool.type.Types;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * to find generic types
 */
public class PgTypeReflector {

  /**
   * Keys are lowercase type names and their aliases, and several collapse onto one target: serial,
   * int2 and int4 all give the INTEGER name, while int8 gives LONG.
   */
  private static Map<String,String> typesMap = new HashMap<>();
  static {
    typesMap.put("serial", Types.INTEGER.name());
    typesMap.put("int", Types.INTEGER.name());
    typesMap.put("int2", Types.INTEGER.name());
    typesMap.put("int4", Types.INTEGER.name());
    typesMap.put("integer", Types.INTEGER.name());
    typesMap.put("smallint", Types.INTEGER.name());
    typesMap.put("geometry", TypePostGisGeometry.INSTANCE.name());
    typesMap.put("varchar", Types.STRING.name());
    typesMap.put("bpchar", Types.STRING.name());
    typesMap.put("character varying", Types.STRING.name());
    typesMap.put("text", Types.STRING.name());
    typesMap.put("json", Types.STRING.name());
    typesMap.put("jsonb", Types.STRING.name());
    typesMap.put("path", Types.STRING.name());
    typesMap.put("name", Types.STRING.name());
    typesMap.put("float", Types.DOUBLE.name());
    typesMap.put("float4", Types.DOUBLE.name());
    typesMap.put("float8", Types.DOUBLE.name());
    typesMap.put("double", Types.DOUBLE.name());
    typesMap.put("double precision", Types.DOUBLE.name());
    typesMap.put("numeric", Types.BIGDECIMAL.name());
    typesMap.put("number", Types.BIGDECIMAL.name());
    typesMap.put("timestamp", Types.TIME_STAMP.name());
    typesMap.put("date", Types.TIME_STAMP.name());
    typesMap.put("boolean", Types.BOOLEAN.name());
    typesMap.put("bool", Types.BOOLEAN.name());
    typesMap.put("long", Types.LONG.name());
    typesMap.put("int8", Types.LONG.name());
    typesMap.put("bytea", TypeBytes.INSTANCE.name());
    typesMap.put("byte[]", TypeBytes.INSTANCE.name());
  }


  /**
   * 转换PG类型为格式
   */
  public static String reflect(String type){
    // Null or empty input returns null before the map is consulted; otherwise "int4" yields the
    // INTEGER name and "INT4" yields null.
    return StringUtils.isEmpty(type)?null:typesMap.get(type);
  }

  public static String[] reflect(String types[]){
    // The output keeps the input's length and order, with null for each unknown name; a null array
    // fails at types.length.
    String[] res =new String[types.length];
    for (int i = 0; i < types.length; i++) {
      String type = types[i];
      res[i] = PgTypeReflector.reflect(type);
    }
    return res;
  }
}
