/*
 * Wraps a Hutool Db bound to the injected DataSource with simple table helpers. Each helper builds
 * an equality filter from a column-to-value map, runs it, and rethrows SQLException unchecked, so
 * callers need no try blocks. The optional field mapping renames result columns to bean properties
 * while copying, which is how JckjService turns f_-prefixed columns into User, Tenant and App
 * fields.
 */
package com.garralin.atlas.ssoserver.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.db.Db;
import cn.hutool.db.Entity;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class DbHelper {

    @Resource
    DataSource dataSource;

    private Db db;

    /**
     * Db is built once after injection, and every helper uses this instance.
     */
    @PostConstruct
    private void init() {
        db = Db.use(dataSource);
    }

    /**
     * Returns a matching row as a raw Entity, or null when none matches. Map entries become
     * equality conditions joined by AND.
     */
    public Entity find(String table, Map<String, Object> map) {
        Entity where = Entity.create(table);
        map.forEach(where::set);
        try {
            return db.get(where);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> T find(String table, Map<String, Object> map, Class<T> clazz) {
        return find(table, map, clazz, null);
    }

    public <T> T find(String table,
                      Map<String, Object> map,
                      Class<T> clazz,
                      Map<String, String> fieldsMapping) {
        Entity where = Entity.create(table);
        map.forEach(where::set);
        try {
            Entity entity = db.get(where);
            // Checked before copying, so a missing row yields null instead of a bean.
            if (entity == null) {
                return null;
            }
            CopyOptions copyOptions = null;
            if (fieldsMapping != null) {
                copyOptions = CopyOptions.create().setFieldMapping(fieldsMapping);
            }
            return BeanUtil.toBean(entity, clazz, copyOptions);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> List<T> list(String table, Map<String, Object> map, Class<T> clazz) {
        return list(table, map, clazz, null);
    }


    public <T> List<T> list(String table,
                            Map<String, Object> map,
                            Class<T> clazz,
                            Map<String,String> fieldsMapping) {
        Entity where = Entity.create(table);
        map.forEach(where::set);
        try {
            CopyOptions copyOptions = null;
            if (fieldsMapping != null) {
                copyOptions = CopyOptions.create().setFieldMapping(fieldsMapping);
            }
            // An empty map adds no condition, so every row of the table is returned; listApp
            // relies on this.
            List<Entity> entities = db.find(where);
            return BeanUtil.copyToList(entities, clazz, copyOptions);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the number of rows that meet all map conditions, which is 0 when none do.
     */
    public long count(String table, Map<String, Object> map) {

        Entity where = Entity.create(table);
        map.forEach(where::set);
        try {
            return db.count(where);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs raw SQL with positional ? parameters and maps each row to clazz by column label. This
     * is why JckjService aliases its columns to property names.
     */
    public <T> List<T> query(String sql, Class<T> clazz, Object... params) {
        try {
            return db.query(sql, clazz, params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the affected row count reported by Hutool's insert.
     */
    public int insert(Entity entity) {
        try {
            return db.insert(entity);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the generated key as a long, for tables whose ids the database generates.
     */
    public long insertForGeneratedKey(Entity entity) {
        try {
            return db.insertForGeneratedKey(entity);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
