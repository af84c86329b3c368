/*
 * Generic contract shared by the sysauth services. T is the entity and K its DAO, which the caller
 * passes into each call. It declares add, edit and count, three getPermissionList overloads
 * returning a Spring Page with key lists and a direction and order, and delete by an id string or
 * an Integer list.
 */
package com.garralin.atlas.uis.service;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ISysAuthBaseService<T, K> {

	public T addPermission(K dao, T saveObject) throws Exception;
	public Page<T> getPermissionList(T enity, K dao, List<String> keys, String direction, String order) throws Exception;
	public Page<T> getPermissionList(T enity, String extendFilter, K dao, List<String> keys, String direction, String order) throws Exception;
	public Page<T> getPermissionList(T enity, T enity2, String extendFilter, K dao, List<String> keys, List<String> keys2, String direction, String order) throws Exception;
	public T editPermission(K dao, T saveObject, Class<T> classType) throws Exception;
	public String deletePermissions(K dao, String ids, String nullExceptionStr) throws Exception;
	public String deletePermissions(K dao, List<Integer> ids, String nullExceptionStr) throws Exception;
	public int  getPermissionCount(K dao, T enity) throws Exception;
	
	public T convertToT(Object object, Class<T> classType) throws Exception;
	
}
