/*
 * Records a tile-cutting job, drops the data service's stored tiles and queues a
 * TileDispatchTaskGroup on the shared TileDispatchTaskManager. The task row is committed in its
 * own transaction before the group is queued. The group's lifecycle hooks then append progress to
 * the row's log, set status and times, and notify the caller's CutTaskCallback. If the group
 * cannot be built, the public entry soft-deletes the row and rethrows.
 */
package com.garralin.atlas.map.rescenter.data.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.aop.MapserverTransactional;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.rescenter.data.dao.TbCutTaskGroupDao;
import com.garralin.atlas.map.rescenter.data.dto.TbCutTaskGroupEntity;
import com.garralin.atlas.map.rescenter.data.service.CutTaskCallback;
import com.garralin.atlas.map.rescenter.data.service.ICutTaskService;
import com.northpool.gis.vector_cut.screenloction.enums.LAYER_TYPE;
import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.config.Constants;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.task.ITileDispatchTask;
import com.northpool.spatial.grid.Grid;
import com.northpool.tiledispatch.task.TileDispatchTaskManager;
import com.northpool.tiledispatch.task.group.TileDispatchTaskGroup;
import com.northpool.tiledispatch.task.task.TileLayerCutTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
@Transactional
@MapserverTransactional
public class CutTaskServiceImpl implements ICutTaskService{
	private Logger logger=LoggerFactory.getLogger(getClass());
	@Autowired
	private TbCutTaskGroupDao taskDao;
	@Autowired
	private MapServerClient msClient;
	@Autowired
	private PlatformTransactionManager transactionManager;
	
	@SuppressWarnings("unchecked")
	@Override
	public String addCutTask(IVectorService service, String id, Integer beginLevel, Integer endLevel, CutTaskCallback callback) throws Exception {
		JSONObject cutConfig = new JSONObject();
		cutConfig.put("beginLevel", beginLevel);
		cutConfig.put("endLevel", endLevel);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		TbCutTaskGroupEntity taskInfo = new TbCutTaskGroupEntity();
		taskInfo.setId(UUID.randomUUID().toString());
		taskInfo.setServiceId(id);
		taskInfo.setName("切片_" + format.format(new Date()));
		taskInfo.setServiceType(TbCutTaskGroupEntity.DATA_SERVICE);
		taskInfo.setConfig(cutConfig.toJSONString());
		taskInfo.setIsDelete(TbCutTaskGroupEntity.NOTDELETED);
		deleteTileByService(id);
		try {
			// Returns null when the queue is full, and the row is then never saved. If the tile
			// data source is unusable, it returns the id of a row already saved as failed.
			return addCutTask(beginLevel, endLevel, service, taskInfo, callback, false);
		}catch (Exception e) {
			// The catch soft-deletes the row by id. If the failure came before the save, this
			// update matches no row.
			taskDao.deleteByIds(new String[] {taskInfo.getId()});
			throw new Exception(e);
		}
	}
	
	/**
	 * Does nothing if the data service or its storage info is absent. A drop error is logged and
	 * rethrown as BusinessException.
	 */
	private void deleteTileByService(String serviceId) {
		IDataServiceManager dataServiceManager = msClient.getClient().getDataServiceManager();
		IDataService dataService = dataServiceManager.get(serviceId);
		if(dataService == null) {
			return;
		}
		if(dataService.getStorageInfo() != null) {
			try {
				dataService.getStorageInfo().drop();
			}catch (Exception e) {
				logger.error("引擎删除瓦片出错：", e);
				throw new BusinessException("引擎删除瓦片出错，" + e.getMessage());
			}
		}
	}
	
	/**
	 * The resume flag applies only to the layer task; the label task is always created with resume
	 * set to true.
	 */
	private String addCutTask(Integer beginLevel, Integer endLevel, IVectorService vectorService, TbCutTaskGroupEntity taskInfo,
			CutTaskCallback callback,  boolean resume) throws Exception {
		String taskId = taskInfo.getId();
		// Fixed id under which the tile cache data source is looked up. Any exception from the
		// lookup or from the cast to MongodbDataSource lands in the catch below.
		String cacheDatasourceId = "ATLAS_MAP_tile_db";
		Grid grid = vectorService.getGridTree();
		MongodbDataSource mongodbDataSource = null;
		try {
			IDataSourceInService datasource = msClient.getClient().getDataSourcesManager().get(cacheDatasourceId);
			mongodbDataSource = (MongodbDataSource)datasource.getBean();
		}catch (Exception e) {
			// This path saves the row as failed and returns its id instead of throwing, so the
			// caller's catch never runs.
			taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_FAILURE);
			taskInfo.setLog("数据源错误：数据源不存在或信息解析错误");
			logger.error("数据源错误：" + cacheDatasourceId, e);
			taskDao.save(taskInfo);
			return taskId;
		}
		TileDispatchTaskManager taskManager = TileDispatchTaskManager.getInstance();
		// When the manager reports no room, the method returns before the row gets a status or
		// sort and before it is saved.
		if(!taskManager.isEnough(0)) {
			logger.info("任务队列已满");
			return null;
		}
		taskInfo.setStatus(TbCutTaskGroupEntity.STATUS_WAITING);
		
		Integer maxSort = taskDao.findMaxSort();
		// For example, a current maximum of 4 gives sort 5, and an empty result gives 0.
		taskInfo.setSort(maxSort == null ? 0 : (maxSort + 1));
		// Committed before the group exists, so the row is already stored when the hooks update it
		// through the DAO.
		saveTaskAndCommit(taskInfo);
		
		List<ITileDispatchTask> tasks = new ArrayList<>();
		try {
			// Only the first entry of the layer map is cut. An empty map throws here and is
			// rethrown below as BusinessException.
			ILayer layer = vectorService.getLayerMap().values().iterator().next();
			TileLayerCutTask task = new TileLayerCutTask(vectorService.getId(), layer, grid, mongodbDataSource, beginLevel, endLevel, LAYER_TYPE.layer);
			task.setResume(resume);
			tasks.add(task);
			// A second task of type label is added only for layers whose label type is line.
			if(layer.getLabel() != null && layer.getLabel().getType() == Constants.LABEL_TYPE.line) {
				task = new TileLayerCutTask(vectorService.getId(), layer, grid, mongodbDataSource, beginLevel, endLevel, LAYER_TYPE.label);
				task.setResume(true);
				tasks.add(task);
			}
		}catch (Exception e) {
			logger.error("添加任务出错：", e);
			throw new BusinessException("添加任务出错," + e.getMessage());
		}
		
		TileDispatchTaskGroup group = new TileDispatchTaskGroup(vectorService.getId(), tasks);
		// Every progress message is both logged and appended to the row's f_log.
		group.setLogger((message)->{
			logger.info("切片进度：" + message);
			taskDao.updateLog(taskId, message);
		});
		group.onStart(()->{
			logger.info("切片任务" + taskId + "开始执行");
			taskDao.start(taskId, TbCutTaskGroupEntity.STATUS_WORKING, new Date());
		});
		// The caller is notified before the row is marked failed with its end time.
		group.onError(()->{
			callback.fail();
			logger.info("切片任务" + taskId + "执行出错");
			taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_FAILURE, new Date());
		});
		group.onSuccess(() -> {
			callback.succeed();
			logger.info("切片任务" + taskId + "执行成功");
			taskDao.finish(taskId, TbCutTaskGroupEntity.STATUS_SUCCESS, new Date());
		});
		// A pause only logs and leaves the row's status unchanged.
		group.onPause(()->{
			logger.info("切片任务" + taskId + "已取消");
		});
		group.onCancel(()->{
			logger.info("切片任务" + taskId + "已取消");
			deleteTileByTask(taskId);
		});
		// The group is initialised before it is handed to the manager under the task id.
		group.init();
		taskManager.addTask(taskId, group);

		return taskId;
	}
	
	private void deleteTileByTask(String taskId) {
	}
	
	/**
	 * A save failure is logged, rolled back and rethrown, so the caller does not queue the task.
	 */
	private void saveTaskAndCommit(TbCutTaskGroupEntity entity) {
		// REQUIRES_NEW suspends the class-level transaction, so this save commits on its own even
		// if the outer transaction later rolls back.
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW); //开启新事务
		TransactionStatus status = transactionManager.getTransaction(def); //获得事务状态
		try{
			taskDao.save(entity);
			transactionManager.commit(status);
		}catch (Exception e) {
			logger.error("保存任务失败： ", e);
			transactionManager.rollback(status);
			throw new BusinessException("保存任务失败，" + e.getMessage());
		}
	}
}
