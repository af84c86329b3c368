/*
 * Spring Data repository over the cut-task group table. It soft-deletes task rows, finds the next
 * sort position and appends to a task's log. It also stamps start or finish status, and both the
 * start and finish updates clear the sort position.
 */
package com.garralin.atlas.map.rescenter.data.dao;

import com.garralin.atlas.map.rescenter.data.dto.TbCutTaskGroupEntity;

import java.util.Date;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbCutTaskGroupDao extends CrudRepository<TbCutTaskGroupEntity, String>, JpaSpecificationExecutor<TbCutTaskGroupEntity>{
	
	@Modifying
	@Query("update TbCutTaskGroupEntity set isDelete = 1 where id in (?1)")
	public void deleteByIds(String[] ids);
	
	/**
	 * Native query that returns null when no rows have f_status = 1 and are not soft-deleted; the
	 * service turns null into sort 0.
	 */
	@Query(value="SELECT max(f_sort) FROM tb_cut_task_group where f_status = 1 and f_is_delete <> 1", nativeQuery = true)
	public Integer findMaxSort();

	@Transactional
	@Modifying
	@Query(value="update tb_cut_task_group set f_log = concat(f_log, ?2, '<br/>') where f_id = ?1", nativeQuery = true)
	public void updateLog(String id, String log);
	
	@Transactional
	@Modifying
	@Query("update TbCutTaskGroupEntity set status = ?2, startTime = ?3, sort = null where id = ?1")
	public void start(String id, Integer status, Date startTime);
	
	@Transactional
	@Modifying
	@Query("update TbCutTaskGroupEntity set status = ?2, endTime = ?3, sort = null where id = ?1")
	public void finish(String id, Integer status, Date endTime);

}
