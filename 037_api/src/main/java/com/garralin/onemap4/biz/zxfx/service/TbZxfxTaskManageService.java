/*
 * Creates and runs online-analysis tasks and reads their outcomes. createTask copies a model's
 * source, its tool id and the request parameters into a task row. run then posts the task to the
 * source's engine, waits for the answer, and saves status, engine task id, result list and message
 * on the row. getResultList parses the row's JSON, getResultPage pages a result table with
 * JdbcTemplate after checking that some task produced it, queryLogInfo asks the engine for the log
 * lines, and queryStatus counts tasks per status.
 */
package com.garralin.onemap4.biz.zxfx.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.onemap4.base.config.Onemap4EngineClient;
import com.garralin.onemap4.base.dto.PageParam;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxModelDao;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxTaskManageDao;
import com.garralin.onemap4.biz.zxfx.dto.ZxfxRequestDTO;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModel;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxTaskManage;
import com.garralin.onemap4.biz.zxfx.enums.TaskStatusEnum;
import com.garralin.onemap4.biz.zxfx.vo.ZxfxResultListVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Online-analysis tasks: each runs a registered model on its source's engine, which writes the result data sets
 * into tables of this program's database.
 */
@Service
public class TbZxfxTaskManageService {

    @Autowired
    private TbZxfxTaskManageDao tbZxfxTaskManageDao;

    @Autowired
    private TbZxfxModelDao tbZxfxModelDao;

    @Autowired
    private Onemap4EngineClient engineClient;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** Creates the task and runs it; its id comes back. */
    public String createTask(ZxfxRequestDTO zxfxRequestDTO) {
        // An unknown model id throws IllegalArgumentException before any row is written.
        TbZxfxModel model = tbZxfxModelDao.findById(zxfxRequestDTO.getModelId())
                .orElseThrow(() -> new IllegalArgumentException("模型不存在: " + zxfxRequestDTO.getModelId()));
        TbZxfxTaskManage task = new TbZxfxTaskManage();
        task.setId(UUID.randomUUID().toString().replace("-", ""));
        // Without a given name, the task takes the model's name.
        task.setName(zxfxRequestDTO.getName() == null ? model.getName() : zxfxRequestDTO.getName());
        task.setModelId(model.getId());
        task.setToolId(model.getServiceId());
        task.setSourceType(model.getType());
        task.setParams(JSON.toJSONString(zxfxRequestDTO.getParams()));
        task.setCreateTime(new Date());
        // Runs synchronously: the id comes back after the engine has answered, and an engine
        // failure is recorded on the row rather than thrown.
        run(task);
        return task.getId();
    }

    /** Sends the task to its engine and keeps what comes back: status, engine task id, result data sets. */
    private TbZxfxTaskManage run(TbZxfxTaskManage task) {
        // Saved as RUNNING, with the last run's results, message and finish time cleared before
        // the engine call, so a rerun never keeps stale output.
        task.setStatus(TaskStatusEnum.RUNNING.getCode());
        task.setResults(null);
        task.setMessage(null);
        task.setFinishTime(null);
        tbZxfxTaskManageDao.save(task);
        try {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("modelId", task.getToolId());
            // The stored JSON text is parsed back so the body carries params as an object, not as
            // a string.
            body.put("params", JSON.parseObject(task.getParams()));
            JSONObject answer = (JSONObject) Onemap4EngineClient.results(
                    engineClient.post(engineClient.modelSourceUrl(task.getSourceType()) + "/tasks", body));
            task.setEngineTaskId(answer.getString("taskId"));
            // Only the exact status SUCCESS counts; any other value, or none, gives FAILED.
            task.setStatus("SUCCESS".equals(answer.getString("status")) ? TaskStatusEnum.SUCCESS.getCode() : TaskStatusEnum.FAILED.getCode());
            task.setResults(answer.getJSONArray("results") == null ? null : answer.getJSONArray("results").toJSONString());
            task.setMessage(answer.getString("message"));
        } catch (RuntimeException e) {
            task.setStatus(TaskStatusEnum.FAILED.getCode());
            task.setMessage(e.getMessage());
        }
        task.setFinishTime(new Date());
        return tbZxfxTaskManageDao.save(task);
    }

    /** A page of tasks, newest first, filtered by name (part of), tool ids (comma-separated) and status when given. */
    public Page<TbZxfxTaskManage> queryPage(PageParam pageParam, String name, String toolId, Integer status) {
        // Each given filter adds one predicate, and they are joined with AND; with none, every
        // task matches.
        Specification<TbZxfxTaskManage> filter = (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (name != null && !name.isEmpty()) {
                predicates.add(cb.like(root.get("name"), "%" + name + "%"));
            }
            if (toolId != null && !toolId.isEmpty()) {
                // A toolId of "a,b" matches tasks with tool id a or b; the parts are not trimmed.
                predicates.add(root.get("toolId").in((Object[]) toolId.split(",")));
            }
            if (status != null) {
                predicates.add(cb.equal(root.get("status"), status));
            }
            return cb.and(predicates.toArray(new Predicate[0]));
        };
        // Newest first, with id breaking ties between equal create times so pages stay stable.
        return tbZxfxTaskManageDao.findAll(filter, pageParam.toPageable(Sort.by(Sort.Direction.DESC, "createTime", "id")));
    }

    public boolean deleteBatch(String ids) {
        // Ids are trimmed and unknown ones skipped, and the result is true in every case.
        for (String id : ids.split(",")) {
            tbZxfxTaskManageDao.findById(id.trim()).ifPresent(tbZxfxTaskManageDao::delete);
        }
        return true;
    }

    /** Runs the task again; true when it succeeded. */
    public Boolean resetAnalysis(String id) {
        // Reruns with the params stored on the task; an unknown id throws.
        return run(getInfo(id)).getStatus() == TaskStatusEnum.SUCCESS.getCode();
    }

    public TbZxfxTaskManage getInfo(String id) {
        return tbZxfxTaskManageDao.findById(id).orElseThrow(() -> new IllegalArgumentException("任务不存在: " + id));
    }

    public List<ZxfxResultListVO> getResultList(String taskId) {
        String results = getInfo(taskId).getResults();
        // A task without results gives an empty list.
        return results == null ? new ArrayList<>() : JSON.parseArray(results, ZxfxResultListVO.class);
    }

    /** A page of a result data set's rows (geometries as WKT); only data sets that tasks produced are read. */
    public DataQueryResult getResultPage(PageParam pageParam, String dataSetId) {
        // The id becomes a table name in the SQL below, so it is accepted only when some task's
        // stored results name it. This check parses the results of every task on each call.
        boolean known = tbZxfxTaskManageDao.findAll().stream().anyMatch(t -> t.getResults() != null
                && JSON.parseArray(t.getResults(), ZxfxResultListVO.class).stream().anyMatch(r -> dataSetId.equals(r.getDataSetId())));
        if (!known) {
            throw new IllegalArgumentException("结果集不存在: " + dataSetId);
        }
        // Columns come from information_schema by table name alone, in table order; udt_name tells
        // geometry columns apart.
        List<Map<String, Object>> columns = jdbcTemplate.queryForList("select column_name, udt_name from information_schema.columns "
                + "where table_name = ? order by ordinal_position", dataSetId);
        String table = quote(dataSetId);
        // Geometry columns are read through st_astext and keep their own name as alias, so rows
        // carry WKT text.
        String select = columns.stream().map(c -> "geometry".equals(c.get("udt_name"))
                ? "st_astext(" + quote((String) c.get("column_name")) + ") as " + quote((String) c.get("column_name"))
                : quote((String) c.get("column_name"))).collect(Collectors.joining(", "));
        DataQueryResult result = new DataQueryResult();
        result.setColumns(columns.stream().map(c -> (String) c.get("column_name")).collect(Collectors.toList()));
        result.setTotal(jdbcTemplate.queryForObject("select count(*) from " + table, Long.class));
        // Page size and offset are bound as parameters, while the column and table names are
        // quoted.
        result.setRows(jdbcTemplate.queryForList("select " + select + " from " + table + " limit ? offset ?",
                pageParam.getPageSize(), pageParam.offset()));
        result.setPageNum(pageParam.getPageNum());
        result.setPageSize(pageParam.getPageSize());
        return result;
    }

    /** A page of the task's log lines, from its engine. */
    public Page<String> queryLogInfo(PageParam pageParam, String taskId) {
        TbZxfxTaskManage task = getInfo(taskId);
        // With no engine task id there are no logs and no engine call. Otherwise the engine's
        // answer is turned into a list of strings through a JSON round trip.
        List<String> logs = task.getEngineTaskId() == null ? new ArrayList<>() : JSON.parseArray(JSON.toJSONString(Onemap4EngineClient.results(
                engineClient.get(engineClient.modelSourceUrl(task.getSourceType()) + "/tasks/" + task.getEngineTaskId() + "/logs", null))), String.class);
        // Both ends are clamped to the list: with 15 lines, page size 10 and offset 20, from and
        // to are both 15, so the page is empty with total 15.
        int from = Math.min(pageParam.offset(), logs.size());
        int to = Math.min(from + pageParam.getPageSize(), logs.size());
        return new PageImpl<>(logs.subList(from, to), pageParam.toPageable(Sort.unsorted()), logs.size());
    }

    /** The number of tasks in each status: {code, name, count}. */
    public List<Map<String, Object>> queryStatus() {
        Map<Integer, Long> counts = new LinkedHashMap<>();
        // Each row is {status, count}. Statuses with no tasks keep count 0 below, and codes
        // outside TaskStatusEnum are not reported.
        for (Object[] row : tbZxfxTaskManageDao.countByStatus()) {
            counts.put((Integer) row[0], (Long) row[1]);
        }
        List<Map<String, Object>> stat = TaskStatusEnum.getAllType();
        stat.forEach(s -> s.put("count", counts.getOrDefault((Integer) s.get("code"), 0L)));
        return stat;
    }

    private static String quote(String identifier) {
        // Wraps the name in double quotes and doubles any quote inside, so a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
