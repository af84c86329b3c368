package com.garralin.atlas.uis.common.service;

import com.garralin.atlas.uis.common.aop.OpLog;

import java.util.List;

/**
 * The operation log: who called which annotated action, and when.
 */
public interface IOperateLogService {
    void save(Long userId, OpLog opLog, String uri);

    void deleteByUserIds(List<Long> userIds);
}
