/*
 * Runs land-surface cloud queries through GtdcyRest and reshapes each detail record into a JSON
 * object with a cloudRow part (area, wkt) and a cloudData part keyed by tag. cloudQuery adds one
 * query, polls its state and fetches its detail record. batchQuery only submits one query per tag
 * under a shared requestId. queryResult later polls that requestId, fetches every record's detail
 * and merges them. All three poll or call in the same order: add, poll state, then fetch detail.
 * packageResult builds each result, and image URLs may be rewritten by resolveResultImage.
 */
package com.garralin.atlas.gtdcy.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.gtdcy.config.AtlasGtdcyProperties;
import com.garralin.atlas.gtdcy.data.AddQueryInfo;
import com.garralin.atlas.gtdcy.data.BatchQuery;
import com.garralin.atlas.gtdcy.data.CloudData;
import com.garralin.atlas.gtdcy.data.CloudDataItem;
import com.garralin.atlas.gtdcy.data.CloudResult;
import com.garralin.atlas.gtdcy.data.QueryItemGroup;
import com.garralin.atlas.gtdcy.data.QueryParam;
import com.garralin.atlas.gtdcy.data.QueryState;
import com.garralin.atlas.gtdcy.data.response.OpRes;
import com.garralin.atlas.gtdcy.rest.GtdcyRest;
import com.garralin.atlas.gtdcy.service.GtdcyService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 国土地表参云接口
 *
 */
@Service
public class GtdcyServiceImpl implements GtdcyService {
	
	private static final Logger log = LoggerFactory.getLogger(GtdcyServiceImpl.class);
    @Resource
    private GtdcyRest gtdcyRest;
    @Resource
    private AtlasGtdcyProperties properties;
    /**
     * Tag to item group; batchQuery keeps only tags found here and packageResult takes each tag's
     * options from it.
     */
    @Resource
    private Map<String, QueryItemGroup> queryItemGroups;

    /**
     * 云查询接口，并轮询获取云查询记录返回结果
     *
     * @param param 参数
     * @return 操作结果
     */
    @Override
    public OpRes<JSONObject> cloudQuery(AddQueryInfo param) {
        log.debug("开始调用云查询接口：param={}", param);
        OpRes<JSONObject> res = gtdcyRest.add(param);
        if (!res.isOpRes()) {
            return res;
        }
        // The add response carries both the record id, used for the detail fetch, and the
        // requestId, used for state polling.
        JSONObject resData = gtdcyRest.resolveResult(res, JSONObject.class);
        String id = resData.getString("id");
        String requestId = resData.getString("requestId");

        int state = 0;
        int timeout = 0;
        // 查询云查询记录状态
        while (ObjectUtil.equal(state, 0)) {
            res = gtdcyRest.getRecordStateByRequestId(requestId, "0");
            if (!res.isOpRes()) {
                return res;
            }
            // Only the first entry of the state array is read, since this request holds a single
            // record.
            JSONObject detail = gtdcyRest.resolveResult(res, JSONArray.class).getJSONObject(0);
            state = detail.getInteger("state");
            try {
                TimeUnit.SECONDS.sleep(properties.getWaitSecond());
            } catch (InterruptedException e) {
            	log.error("获取云查询记录异常，{}", e.toString());
                e.printStackTrace();
                break;
            }
            // Counts polls, so a timeout setting of 3 fails on the fourth poll even if that poll
            // reported completion.
            timeout++;
            if (timeout > properties.getTimeout()) {
                return new OpRes<>("请求超时", null, false);
            }
        }
        // 获取云查询记录进行解析
        res = gtdcyRest.getDetailRecordById(id);

        if (res.isOpRes()) {
            JSONObject result = packageResult(param, gtdcyRest.resolveResult(res, JSONObject.class));
            return new OpRes<>("", result, true);
        } else {
            return res;
        }
    }

    /**
     * 批量国土地表参数
     *
     * @param params 参数列表
     * @return requestId
     */
    @Override
    public OpRes<JSONObject> batchQuery(BatchQuery params) {
        log.debug("批量云查询接口：param={}", params);
        Set<String> tags = params.getAnalyzetypeTag().keySet();
        // Narrows the requested tags to those with a configured item group; unknown tags are
        // dropped silently.
        tags.retainAll(queryItemGroups.keySet());
        if (ObjectUtil.isNotEmpty(tags)) {
            // Starts empty for the first add; each later add reuses the requestId returned by the
            // previous one, so all tags land under one batch request.
            String requestId = "";
            for (String tag : tags) {
                AddQueryInfo param = new AddQueryInfo();
                QueryParam queryParam = new QueryParam();
                BeanUtil.copyProperties(params, queryParam);
                queryParam.setAnalyzetype(params.getAnalyzetypeTag().get(tag));

                param.setTag(tag);
                param.setParam(queryParam);
                param.setRequestId(requestId);
                param.setUserId(params.getUserId());
                OpRes<JSONObject> res = gtdcyRest.add(param);
                if (res.isOpRes()) {
                    JSONObject resData = gtdcyRest.resolveResult(res, JSONObject.class);
                    requestId = resData.getString("requestId");
                } else {
                    return res;
                }
            }

            JSONObject data = new JSONObject();
            data.put("requestId", requestId);
            return new OpRes<>("", data, true);
        }

        // Reached when no requested tag matches a configured group.
        return new OpRes<>("AnalyzetypeTag参数信息有误", null, true);
    }

    /**
     * 获取批量多个云查询结果
     * 根据批量请求id[requestId]，轮询获取request[requestId]下所有云查询记录
     * 表参云相册数据需要按自定义配置表格项汇总[列合并]
     *
     * @param requestId 批量请求id
     * @return 查询结果
     */
    @Override
    public OpRes<JSONObject> queryResult(String requestId) {
    	log.debug("开始调用云查询结果：requestId={}", requestId);
        int timeout = 0;
        OpRes<JSONObject> res;
        int state;

        // 轮询获取request下所有云查询记录状态
        do {
            res = gtdcyRest.getRecordStateByRequestId(requestId, "0");
            if (!res.isOpRes()) {
                return res;
            }
            List<QueryState> list = gtdcyRest.resolveResult(res, JSONArray.class).toJavaList(QueryState.class);
            log.info("获取云查询状态state={}", list);
            // 根据批量获取参云数据时间判断请求结果返回判断标识
            if (properties.getWaitResultSecond() < 0) {
                state = ObjectUtil.isEmpty(list) ? 0 : 1;
                for (QueryState item : list) {
                    state *= item.getState();
                }
            } else {
                // Otherwise the sum is used, so polling ends as soon as any record is non-zero,
                // e.g. [0,1] gives 1.
                state = 0;
                for (QueryState item : list) {
                    state += item.getState();
                }
            }
            try {
                TimeUnit.SECONDS.sleep(properties.getWaitSecond());
            } catch (InterruptedException e) {
                log.error("获取云查询记录异常，{}", e.toString());
                e.printStackTrace();
                return new OpRes<>("获取云查询记录异常", null, false);
            }
            timeout++;
            // Checked before the loop condition, so the last allowed poll returns a timeout even
            // when it saw completion.
            if (timeout > properties.getTimeout()) {
                return new OpRes<>("请求超时", null, false);
            }
            // 识别所有云查询记录已完成状态且不为0，job执行完成
        } while (ObjectUtil.equal(state, 0));

        try {
            // 等待指定时间调用数据参云查询记录集合结果，目前对接参云数据结果
            int wait = properties.getWaitResultSecond() > 0 ? properties.getWaitResultSecond() : 1;
            log.info("等待{}s调用云查询结果API", wait);
            TimeUnit.SECONDS.sleep(wait);
        } catch (InterruptedException e) {
        	log.error("等待调用云查询结果API异常，{}", e.toString());
            e.printStackTrace();
            return new OpRes<>("等待调用云查询结果API异常", null, false);
        }

        // 根据批量请求id[requestId]获取参云查询记录，目前对接参云记录集合结果
        res = gtdcyRest.getRecordByRequestId(requestId, "0");
        if (!res.isOpRes()) {
            return res;
        }
        List<QueryState> list = gtdcyRest.resolveResult(res, JSONArray.class).toJavaList(QueryState.class);
        log.info("获取云查询记录list={}", list);
        JSONObject resData = new JSONObject(), cloudRow = new JSONObject(), cloudData = new JSONObject();
        // 获取参云结果并进行汇总
        if (ObjectUtil.isNotNull(list)) {
        	log.info("获取云查询结果");
            // Each record's detail is fetched and packaged on its own; any failing fetch aborts
            // the whole merge.
            for (QueryState item : list) {
                res = gtdcyRest.getDetailRecordById(item.getId());
                if (!res.isOpRes()) {
                    return res;
                }
                JSONObject map = packageResult(item.transferParam(), gtdcyRest.resolveResult(res, JSONObject.class));
                // cloudRow keys are the same for every record, so the last record's area and wkt
                // win; cloudData is keyed by tag, so records with distinct tags accumulate.
                cloudRow.putAll(map.getJSONObject("cloudRow"));
                cloudData.putAll(map.getJSONObject("cloudData"));
            }
        }
        resData.put("cloudRow", cloudRow);
        resData.put("cloudData", cloudData);
        return new OpRes<>("", resData, true);
    }


    /**
     * 包装参云返回结果
     *
     * @param param  参数
     * @param result 结果
     * @return Json
     */
    private JSONObject packageResult(AddQueryInfo param, JSONObject result) {
        JSONObject resData = new JSONObject(), cloudRow = new JSONObject(), cloudData = new JSONObject();
        // Area and wkt come from the query parameters, not from the cloud response, so cloudRow is
        // filled even when the result is empty.
        cloudRow.put("area", param.getParam().getMj());
        cloudRow.put("wkt", param.getParam().getRange());
        resData.put("cloudRow", cloudRow);

        // A tag entry in cloudData is only created when the cloud returned at least one key;
        // otherwise cloudData stays an empty object.
        if (ObjectUtil.isNotEmpty(result)) {
            Set<String> analyzetype = result.keySet();
            if (analyzetype.size() > 0) {
                JSONObject map = new JSONObject();
                map.put("data", result);
                map.put("isFinish", true);
                map.put("options", queryItemGroups.get(param.getTag()).getOptions());
                cloudData.put(param.getTag(), map);
            }
        }
        resData.put("cloudData", cloudData);
        log.debug("云查询接口请求参数{}，返回数据{}", param, resData);
        // needDealImage decides whether image addresses are rewritten before returning.
        return properties.getNeedDealImage() ? resolveResultImage(resData) : resData;
    }
    
    
    /**
     * 将数据云返回的影像地址进行处理替换为转发地址
     *
     * @param result 数据
     * @return JSONObject
     */
    private JSONObject resolveResultImage(JSONObject result) {
        // Converts to typed CloudResult so nested tag, item and time maps can be walked; the loops
        // mutate those objects in place.
        CloudResult cloudResult = JSONObject.toJavaObject(result, CloudResult.class);
        if (ObjectUtil.isNotEmpty(cloudResult.getCloudData())) {
            for (String tag : cloudResult.getCloudData().keySet()) {
                CloudData data = cloudResult.getCloudData().get(tag);
                if (ObjectUtil.isAllNotEmpty(data, data.getData())) {
                    for (String item : data.getData().keySet()) {
                        Map<String, CloudDataItem> queryItem = data.getData().get(item);
                        if (ObjectUtil.isNotEmpty(queryItem)) {
                            for (String time : queryItem.keySet()) {
                                CloudDataItem cloudDataItem = queryItem.get(time);
                                if (ObjectUtil.isNotNull(cloudDataItem)) {
                                	
                                    if (ObjectUtil.isNotEmpty(cloudDataItem.getImages())) {
                                        String images = cloudDataItem.getImages();
                                        // replaceFirst treats the configured OBS server string as
                                        // a regular expression and swaps only its first match for
                                        // the forward URL.
                                        cloudDataItem.setImages(images.replaceFirst(properties.getObsServer(), properties.getImageForwardUrl()));
                                    }
                                    if (ObjectUtil.isNotEmpty(cloudDataItem.getThemeImgs())) {
                                        String themeImgs = cloudDataItem.getThemeImgs();
                                        cloudDataItem.setThemeImgs(themeImgs.replaceFirst(properties.getObsServer(), properties.getImageForwardUrl()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Serialises the modified typed object back to a JSONObject; when cloudData is empty
            // the input is returned unchanged.
            return JSONObject.parseObject(JSONObject.toJSONString(cloudResult));
        }
        return result;
    }
}
