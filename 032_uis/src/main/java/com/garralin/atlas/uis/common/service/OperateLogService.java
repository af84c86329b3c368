/*
 * Writes and deletes operation-log rows through named-parameter JDBC. save inserts one row per
 * call with the user, the annotation's name, detail and operation type, the URI and the time.
 * deleteByUserIds removes every row of the given users.
 */
package com.garralin.atlas.uis.common.service;

import com.garralin.atlas.uis.common.aop.OpLog;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Keeps the operation log in table tbsys_operate_log.
 */
@Service
public class OperateLogService implements IOperateLogService {
    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    @Override
    public void save(Long userId, OpLog opLog, String uri) {
        // userId may be null when no signed-in user was found, and the row is then stored without
        // a user.
        jdbcTemplate.update("insert into tbsys_operate_log(f_userid, f_name, f_detail, f_optype, f_uri, f_optime)"
                        + " values (:userId, :name, :detail, :opType, :uri, :time)",
                new MapSqlParameterSource("userId", userId).addValue("name", opLog.name()).addValue("detail", opLog.detail())
                        .addValue("opType", opLog.opType().name()).addValue("uri", uri)
                        .addValue("time", new Timestamp(System.currentTimeMillis())));
    }

    @Override
    public void deleteByUserIds(List<Long> userIds) {
        // The template expands the list into one placeholder per element, so three ids become in
        // (?, ?, ?).
        jdbcTemplate.update("delete from tbsys_operate_log where f_userid in (:ids)", new MapSqlParameterSource("ids", userIds));
    }
}
