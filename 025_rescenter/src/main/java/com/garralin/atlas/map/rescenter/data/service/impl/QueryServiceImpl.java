/*
 * Serves administrative-region data and custom-service table data. getRegionData reads regions up
 * to a depth with JdbcTemplate and nests them into a children tree, and the name and child lookups
 * read the same region table. getData loads a service record and can turn a region code into a WKT
 * filter through getWktByRegionCodeAndSrid. It then queries the service's own table over a
 * connection built from that record.
 */
package com.garralin.atlas.map.rescenter.data.service.impl;

import com.garralin.atlas.map.base.constants.ConfigConstants;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.dao.TbCustomServiceDao;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.rescenter.data.service.IQueryService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class QueryServiceImpl implements IQueryService {

	@Autowired
	JdbcTemplate jdbcTemplate;
	
    @Autowired
    TbCustomServiceDao serviceDao;
	
	/**
	 * 查询区域数据
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getRegionData(Integer levels) throws Exception {
		//优先使用配置的层级
        if(ConfigConstants.regionLevel != null){
        	// A configured region level overrides the caller's argument.
        	levels = ConfigConstants.regionLevel;
        }
        String sql = "SELECT f_name as name,f_code as code,f_pcode as pcode,f_level as level "
        			+ " FROM tbmap_custom_region "
        			+ " where f_level < ? "
        			+ " ORDER BY f_code";
        // Passing levels+1 to "f_level < ?" includes the requested level itself; for levels 3,
        // rows of level 3 and above-ranked levels come back. The nesting below assumes each row
        // follows its parent in f_code order.
        List<Map<String, Object>> list = jdbcTemplate.queryForList(sql,new Object[] {levels+1});
        int lastLevel = -1;
        List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> tempList = new ArrayList<Map<String,Object>>();
        // The level of the first row is taken as the root level of the tree.
        int minLevel=0;
        for(int i=0;i<list.size();i++){
            Map<String, Object> map = list.get(i);
            // The cast requires the driver to return f_level as an Integer.
            int level = (Integer)map.get("level");
            if(i==0) {
            	minLevel = level;
            }
            if(level == minLevel) {
            	// Rows at the requested deepest level get no children list and are the leaves.
            	if(levels != level) {
            		map.put("children",new ArrayList<Map<String, Object>>());
            	}
                result.add(map);
                lastLevel = level;
                continue;
            }
            // When the level changes, tempList is pointed at the children of the most recently
            // added node on each step down. For minLevel 1 and a level-3 row, the walk goes from
            // the last root to that root's last child and uses that child's children. Only four
            // levels below the root are handled, and a deeper row keeps the previous tempList.
            if(level != lastLevel){
            	if(level == minLevel) {
                	tempList = result;
            	}else if(level == minLevel + 1) {
                	tempList = (List<Map<String, Object>>)result.get(result.size()-1).get("children");
            	}else if(level == minLevel + 2) {
                	tempList = (List<Map<String, Object>>)result.get(result.size()-1).get("children");
                	tempList = (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
            	}else if(level == minLevel + 3) {
                	tempList = (List<Map<String, Object>>)result.get(result.size()-1).get("children");
                	tempList = (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                	tempList = (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
            	}else if(level == minLevel + 4) {
                	tempList = (List<Map<String, Object>>)result.get(result.size()-1).get("children");
                	tempList = (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                	tempList = (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                	tempList = (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
            	}
            }
            lastLevel=level;
            if(levels != level) {
                map.put("children",new ArrayList<Map<String,Object>>());
            }
            // Rows at an unchanged level keep being appended to the same children list as their
            // preceding sibling.
            tempList.add(map);
        }
		return result;
	}

	/**
	 * 获取全名
	 * @param code 行政区划代码
	 * @return
	 */
	@Override
	public String getRegionName(String code) {
		String name = "";
        String sql = "SELECT f_whole_name FROM tbmap_custom_region  WHERE f_code = ?  ORDER BY f_code LIMIT 1";
        // Spring's queryForObject throws when no row matches. A null or empty name is returned as
        // "".
        name = jdbcTemplate.queryForObject(sql,new Object[] {code},String.class);
        return StringUtils.isEmpty(name) ? "" : name;
	}

	/**
	 * 查询区域数据
	 * @param code 上级编码
	 * @return
	 */
	@Override
	public List<Map<String, Object>> getRegionChildren(String code) {
        String sql = "SELECT f_name as name,f_code as code,f_pcode as pcode,f_level as level "
    			+ " FROM tbmap_custom_region "
    			+ " where f_pcode = ? "
    			+ " ORDER BY f_code";
		// Returns only the direct children, matched on f_pcode, in code order.
		return jdbcTemplate.queryForList(sql, new Object[] {code});
	}
	
	
	/**
	 * 查询本地数据数据
	 * @return
	 * @throws Exception 
	 */
	@Override
	public Map<String, Object> getData(String id,DataDetailQueryBean filter) throws Exception {
		Optional<TbCustomService> serviceOptional = serviceDao.findById(id);
		if(!serviceOptional.isPresent()) {
			// An unknown id fails here before any connection is opened.
			throw new BusinessException("该数据不存在");
		}
		
		TbCustomService data = serviceOptional.get();
		//处理区域编码为空间筛选条件
        String regionCode = filter.getRegionCode();
        // The region geometry in the data's SRID is written into the caller's filter object, which
        // is changed in place.
        if(StringUtils.isNotEmpty(regionCode)){
        	Integer srid = data.getSrid();
        	String wkt = getWktByRegionCodeAndSrid(regionCode,srid);
        	filter.setWkt(wkt);
        }
        Map<String, Object> result = null;
		// The connection uses the service record's own address and credentials, and the finally
		// block closes it whether or not the query succeeds.
		Connection conn = DataSourceManager.getConnection(data.getAddress(), data.getUser(), data.getPassword());
		conn.setAutoCommit(false);
		try {
			RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
			String geomField = data.getGeometryField();
		    String geoType = data.getGeometryType();
		    result = dao.getTableDatas(data.getTableName(), geomField, filter, conn);
		    // The geometry type and the whole service record are added to the table data returned
		    // to the caller.
		    result.put("geometryType", geoType);
		    result.put("dataMessage", data);
		}finally {
			conn.close();
		}
	    return result;
	}
	
	
	
	
	public String getWktByRegionCodeAndSrid(String regionCode,Integer srid){
        // The region is transformed to the data's SRID; ST_Transform leaves it as is when the SRIDs match.
        String sql = "SELECT st_astext(ST_Transform(sgeom,?)) from tbmap_custom_region where f_code = ?";
        // The parameters are bound in placeholder order, SRID first and region code second. No
        // matching region makes queryForObject throw.
        return jdbcTemplate.queryForObject(sql,new Object[] {srid, regionCode},String.class);
    }

	
}
