package com.garralin.atlas.map.rescenter.data.service;

import java.util.List;
import java.util.Map;

import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;

/**
 * Region lookups and data queries for a custom service.
 */
public interface IQueryService {
	/**
	 * 查询区域数据
	 * @return
	 * @throws Exception 
	 */
	List<Map<String, Object>> getRegionData(Integer levels) throws Exception;
	/**
	 * 获取全名
	 * @param code 行政区划代码
	 * @return
	 */
	public String getRegionName(String code);
	
	/**
	 * 查询区域数据
	 * @param code 上级编码
	 * @return
	 */
	List<Map<String, Object>> getRegionChildren(String code) ;
	
	/**
	 * 查询本地数据数据
	 * @return
	 * @throws Exception 
	 */
	public Map<String, Object> getData(String id, DataDetailQueryBean filter) throws Exception;
}
