/*
 * Tracks datasets queued through addCheckListNode in static synchronized maps keyed by dataset id,
 * and on each Quartz trigger registers as custom services those the datasource service reports as
 * normal. execute sends all queued ids to a status-list GET endpoint, parses the returned
 * id-to-status map and passes the normal ids to triggerImportSuccess. That method converts each
 * queued DataSetBean, with its stored user id, into a TbCustomService and registers it. A success
 * drops the id from checkMap, a failure increments its counter, and an id that has reached three
 * failures is removed from all three maps. The static isRunning flag is checked to skip a trigger
 * while a previous one is still running.
 */
package com.garralin.atlas.map.datasource.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garralin.atlas.map.base.config.ServiceConfig;
import com.garralin.atlas.map.base.constants.DataSourcesApiConstants;
import com.garralin.atlas.map.base.constants.DatasetStatusType;
import com.garralin.atlas.map.base.context.SpringContextHolder;
import com.garralin.atlas.map.base.utils.RestRequestUtils;
import com.garralin.atlas.map.data.service.IDataServiceService;
import com.garralin.atlas.map.datasource.bean.response.DataSetBean;
import com.garralin.atlas.map.datasource.bean.response.ResponseBean;
import com.garralin.atlas.map.datasource.convert.DataSet2DataService;
import com.garralin.atlas.map.dto.TbCustomService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于接收从微服务的数据集入库信息
 */
public class DataSetCheckJob implements Job {
    final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Compared with equals against the stored counter, so an id is dropped on the first pass after
     * its third failed registration.
     */
    final Integer MAX_FAIL_TIMES = 3;

    /**
     * Counter base, so a first failure stores 0 + 1 = 1.
     */
    final Integer START_TIMES = 0;

    private static boolean isRunning = false; // 是否正在执行
    /**
     * Static so that entries queued by addCheckListNode survive across the job instances Quartz
     * creates for each trigger.
     */
    private static Map<String, DataSetBean> checkMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * User id to set on the registered service, filled together with checkMap when a dataset is
     * queued.
     */
    private static Map<String, Long> userIdMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Failed registration attempts per dataset id; no entry means no failure so far.
     */
    private static Map<String, Integer> failTimesMap = Collections.synchronizedMap(new HashMap<>());

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // 正在执行或没有需要检测的数据集时不执行
        if (isRunning || checkMap.size() == 0) {
            return;
        }
        try {
            this.isRunning = true;

            logger.debug("数据集入库状态查询开始");
            // 请求参数
            Map<String, String> uriMap = new HashMap<>(1);
            String[] list = checkMap.keySet().toArray(new String[0]); // 待检测状态的数据集

            // Ids travel as one comma-separated query value, e.g. ids a and b become
            // datasetIds=a,b.
            uriMap.put("datasetIds", String.join(",", list));
            ServiceConfig serviceConfig = SpringContextHolder.getBean(ServiceConfig.class);
            String res = RestRequestUtils.sendGet(serviceConfig.getDatasourceServer() + DataSourcesApiConstants.DATA_STATUS_LIST, uriMap);
            /**
             * 数据集状态查询返回值
             */
            ResponseBean<Map<String, Integer>> responseBean = JSON.parseObject(res, new TypeReference<ResponseBean<Map<String, Integer>>>() {
            });
            // Maps each queried id to its status code; ids with any other status stay queued and
            // are asked about again on the next trigger.
            Map<String, Integer> dataSetStatusMap = responseBean.getData();
            List<String> needImportList = new ArrayList<>(); // 需要注册服务
            for (Map.Entry<String, Integer> dataSetStatus : dataSetStatusMap.entrySet()) {
                String dataSetId = dataSetStatus.getKey();
                Integer status = dataSetStatus.getValue();
                if (status.equals(DatasetStatusType.normal.getCode())) {
                    needImportList.add(dataSetId);
                }
            }
            triggerImportSuccess(needImportList);
            Map<String, Integer> statusMap = responseBean.getData();
        } catch (Exception e) {
            this.isRunning = false;
            logger.error("数据集入库状态查询失败：" + e.getMessage(), e);
        } finally {
            // Runs on both success and failure, so the next trigger is not skipped.
            this.isRunning = false;
        }
    }

    public void triggerImportSuccess(List<String> dataSetIds) {
        for (String id : dataSetIds) {
            Long userId = userIdMap.get(id);
            // Checked before registering, so after failures 1, 2 and 3 the next normal report
            // removes the id instead of trying again.
            if (failTimesMap.get(id) != null && failTimesMap.get(id).equals(MAX_FAIL_TIMES)) {
                checkMap.remove(id);
                userIdMap.remove(id);
                failTimesMap.remove(id);
                logger.info("数据: " + id + " 尝试注册失败次数达到上限, 不再尝试");
                continue;
            }
            DataSetBean dataSetBean = checkMap.get(id);
            IDataServiceService dataServiceService = SpringContextHolder.getBean(IDataServiceService.class);
            // Built from the bean stored when the id was queued.
            TbCustomService customService = DataSet2DataService.convert2CustomService(dataSetBean);
            customService.setUserid(userId);
            try {
                dataServiceService.register(customService);
                // Removing the id from checkMap keeps it out of later status queries.
                checkMap.remove(id);
            } catch (Exception e) {
                // The id stays in checkMap, so the next normal report triggers another attempt,
                // e.g. a second failure stores 2.
                Integer failTimes = failTimesMap.get(dataSetBean.getId());
                if (failTimes == null) {
                    failTimes = START_TIMES + 1;
                } else {
                    failTimes++;
                }
                failTimesMap.put(dataSetBean.getId(), failTimes);
            }
        }
    }

    /**
     * Ids already queued keep their first bean and user id; later duplicates are ignored.
     */
    public static void addCheckListNode(List<DataSetBean> dataSetBeanList, Long userId) {
        for (DataSetBean dataSetBean : dataSetBeanList) {
            if (!checkMap.containsKey(dataSetBean.getId())) {
                checkMap.put(dataSetBean.getId(), dataSetBean);
                userIdMap.put(dataSetBean.getId(), userId);
            }
        }
    }
}
