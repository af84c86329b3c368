/*
 * Serves resource listings to the service interface by choosing one of three query paths from the
 * filter and returning a map with the rows under "data" and a count under "count". The node path
 * and the paged path build the same optional filter clause once and reuse it for both a row query
 * and a count query through JdbcTemplate. The unpaged path instead looks resources up by a
 * comma-separated id list through the DAO.
 */
package com.garralin.atlas.map.rescenter.resmain.service.impl;

import com.garralin.atlas.map.base.bean.query.BaseResourcesQueryBean;
import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.dao.TbresResourcesDao;
import com.garralin.atlas.map.dto.TbresResources;
import com.garralin.atlas.map.rescenter.resmain.service.ISystemResourceService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

/**
 * The class-level transaction annotation puts each public call, and the DAO and JdbcTemplate work
 * it triggers, in one transaction.
 */
@Service
@Transactional
public class SystemResourceServiceImpl implements ISystemResourceService {

	private final TbresResourcesDao resDao;

	private final JdbcTemplate jdbcTemplate;

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Both collaborators come in through the constructor and are held in final fields.
	 */
	public SystemResourceServiceImpl(TbresResourcesDao resDao,JdbcTemplate jdbcTemplate) {
		this.resDao = resDao;
		this.jdbcTemplate = jdbcTemplate;
	}

    /**
     * Checks run in order: a non-empty node id wins even when paging values are set; otherwise
     * both page index and row count must be present to page; anything else falls through to the id
     * lookup.
     */
    @Override
	public Map<String,Object> list(BaseResourcesQueryBean filter,Long userid) {
        String nodeId = filter.getNodeId();
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();
        if (StringUtils.isNotEmpty(nodeId)) {
			return getListByNode(filter);
		} else if (page != null && rows != null){
			return getList(filter);
		} else {
			return getListNotPage(filter);
		}
	}

	private Map<String,Object> getListNotPage(BaseResourcesQueryBean filter) {
		// With no id list the method returns null rather than an empty map, so callers must handle
		// a null result.
		if (StringUtils.isBlank(filter.getResId())) {
			return null;
		}
		// An input of "a,b,c" becomes three ids; the count is then just the size of the list the
		// DAO returns.
		String[] ids = filter.getResId().split(",");
		List<TbresResources> res =  resDao.findSimpleInfo(ids);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("data", res);
		map.put("count", res.size());
		return map;
	}

	/**
	 * Reads from the node view rather than the base table, so rows carry a node id that can be
	 * filtered on.
	 */
	private Map<String,Object> getListByNode(BaseResourcesQueryBean filter) {
		String name = filter.getName();
		Integer type = filter.getType();
		Integer status = filter.getStatus();
        Long startTime = filter.getStartTime();
        Long endTime = filter.getEndTime();
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();
        String nodeId = filter.getNodeId();
		String querySql = "select vid,f_name,f_type,f_create_time,f_update_time,"
				+ "f_auth_type,f_preview_able,f_userid,f_status,f_region_code,f_source  from v_tbres_resources_node t  where f_is_del <> " + TbresResources.DELETED;
		String countSql = " select count(*) from v_tbres_resources_node t where t.f_is_del <> " + TbresResources.DELETED;
		StringBuilder paramSql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		if (type != null) {
			// Types above the third-category threshold match exactly; lower types select a whole
			// category by an exclusive numeric range.
			if (type > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
				paramSql.append(" and t.f_type = ? ");
				params.add(type);
			} else {
				paramSql.append(" and t.f_type > ? and t.f_type < ? ");
				// A type of 12 taking this branch yields 12000 < f_type < 13000; a type of 3
				// taking the else branch yields 3000000 < f_type < 4000000.
				if (type > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
					params.add(type*1000);
					params.add((type+1)*1000);
				} else {
					params.add(type*1000*1000);
					params.add((type+1)*1000*1000);
				}

			}
		}
		if (status != null) {
			paramSql.append(" and t.f_status = ? ");
			params.add(status);
		}
		if (StringUtils.isNotEmpty(name)) {
			// The name is wrapped in % on both sides, so it matches anywhere in f_name.
			paramSql.append(" and t.f_name like ? ");
			params.add("%" + name + "%");
		}
		// Start and end are epoch milliseconds turned into Dates, and both bounds exclude rows
		// updated exactly at them.
		if (startTime != null) {
			paramSql.append(" and t.f_update_time > ?");
			params.add(new Date(startTime));
		}
		if (endTime != null) {
			paramSql.append(" and t.f_update_time < ?");
			params.add(new Date(endTime));
		}
		// Always true here, since list only routes to this method with a non-empty node id.
		if (StringUtils.isNotEmpty(nodeId)) {
			paramSql.append(" and t.f_node_id = ?");
			params.add(nodeId);
		}
		querySql += paramSql + " order by f_update_time desc ";
		// The parameter array for the count query is copied before limit and offset are appended,
		// so its placeholders line up with the count SQL, which carries only the filter clause.
		Object[] coutParams = params.toArray();
		if (page != null && rows != null) {
			querySql += " limit ? offset ? ";
			params.add(rows);
			// pageIndex is zero-based: page 0 with 20 rows gives offset 0, page 2 gives offset 40.
			// Without a page index or row count the node query returns every matching row.
			params.add(page * rows);
		}
        List<TbresResources> list = jdbcTemplate.query(querySql, params.toArray(), new RowMapper<TbresResources>() {
            @Override
            public TbresResources mapRow(ResultSet rs, int rowNum) throws SQLException {
                TbresResources res = new TbresResources();
                res.setId(rs.getString("vid"));
                res.setName(rs.getString("f_name"));
                res.setType(rs.getInt("f_type"));
                res.setUserid(rs.getLong("f_userid"));
                // Both timestamps are read with getTimestamp, so the time of day is kept; a null
                // column throws here.
                res.setUpdateTime(new Date(rs.getTimestamp("f_update_time").getTime()));
                res.setCreateTime(new Date(rs.getTimestamp("f_create_time").getTime()));
                res.setAuthType(rs.getInt("f_auth_type"));
                res.setPreviewAble(rs.getInt("f_preview_able"));
                res.setStatus(rs.getInt("f_status"));
                res.setRegionCode(rs.getString("f_region_code"));
                res.setSource(rs.getInt("f_source"));
                return res;
            }
        });
		// Counts all matching rows regardless of paging, so "count" is the total and "data" may
		// hold only one page of it.
		Long count = jdbcTemplate.queryForObject(countSql + paramSql, coutParams, Long.class);
        Map<String,Object> map = new HashMap<String,Object>();
		map.put("data", list);
		map.put("count", count);
		return map;
	}
	
	/**
	 * Only reached when both page index and row count are present, so the limit and offset below
	 * are always bound.
	 */
	private Map<String,Object> getList(BaseResourcesQueryBean filter) {
		String name = filter.getName();
		Integer type = filter.getType();
		Integer status = filter.getStatus();
        Long startTime = filter.getStartTime();
        Long endTime = filter.getEndTime();
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();
		// Queries the base table, so ids come from f_id instead of the view's vid.
		String querySql = "select f_id,f_name,f_type,f_create_time,f_update_time,"
				+ "f_auth_type,f_preview_able,f_userid,f_status,f_region_code,f_source  from tbres_resources t  where f_is_del <> " + TbresResources.DELETED;
		String countSql = " select count(*) from tbres_resources t where t.f_is_del <> " + TbresResources.DELETED;
		StringBuffer paramSql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		if (type != null) {
			if (type > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
				paramSql.append(" and t.f_type = ? ");
				params.add(type);
			} else {
				paramSql.append(" and t.f_type > ? and t.f_type < ? ");
				if (type > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
					params.add(type*1000);
					params.add((type+1)*1000);	
				} else {
					params.add(type*1000*1000);
					params.add((type+1)*1000*1000);					
				}
				
			}
		}
		if (status != null) {
			paramSql.append(" and t.f_status = ? ");
			params.add(status);
		}
		if (StringUtils.isNotEmpty(name)) {
			paramSql.append(" and t.f_name like ? ");
			params.add("%" + name + "%");
		}
		if (startTime != null) {
			paramSql.append(" and t.f_update_time > ?");
			params.add(new Date(startTime));
		}
		if (endTime != null) {
			paramSql.append(" and t.f_update_time < ?");
			params.add(new Date(endTime));
		}
		// Paging is unconditional here, unlike the node query.
		querySql += paramSql.toString() + " order by t.f_update_time desc limit ? offset ? ";
		Object[] coutParams = params.toArray();
		// Row count binds to limit and page * rows binds to offset, matching the order of the two
		// placeholders.
		params.add(rows);
		params.add(page * rows);
	    List<TbresResources> list = jdbcTemplate.query(querySql, params.toArray(), new RowMapper<TbresResources>() {
		    @Override
		    public TbresResources mapRow(ResultSet rs, int rowNum) throws SQLException {
			    TbresResources res = new TbresResources();
			    // Unlike the node mapper, the id comes from f_id.
			    res.setId(rs.getString("f_id"));
			    res.setName(rs.getString("f_name"));
			    res.setType(rs.getInt("f_type"));
			    res.setUserid(rs.getLong("f_userid"));
			    // Both are read as timestamps so the time of day is kept.
			    res.setUpdateTime(new Date(rs.getTimestamp("f_update_time").getTime()));
			    res.setCreateTime(new Date(rs.getTimestamp("f_create_time").getTime()));
			    res.setAuthType(rs.getInt("f_auth_type"));
			    res.setPreviewAble(rs.getInt("f_preview_able"));
			    res.setStatus(rs.getInt("f_status"));
			    res.setRegionCode(rs.getString("f_region_code"));
			    res.setSource(rs.getInt("f_source"));
			    return res;
		    }
	    });
		// As in the node path, the count reuses the filter clause without ordering or paging and
		// binds only the filter parameters.
		Long count = jdbcTemplate.queryForObject(countSql + paramSql.toString(), coutParams, Long.class);
	    Map<String,Object> map = new HashMap<String,Object>();
		map.put("data", list);
		map.put("count", count);
	    return map;
	}

}
