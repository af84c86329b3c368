/*
 * Backs the workbench for a user's custom map services. It lists a user's available services as
 * filtered, sorted pages, and creates, renames and deletes their tags locally. Renaming, tile
 * cutting, styles and image caching go out to remote HTTP endpoints. Most remote operations follow
 * one pattern: validate the input, load the TbCustomService, post to a URL built from
 * ConfigConstants.atlasVtilePrefixUrl plus an ExternalInterface path, and check the JSON reply's
 * "status" for "OK", without regard to case. Local fields such as taskId, cutStatus, styleId or
 * renderInfo are saved only after that OK. The task controls (pause, stop, start, retry) find the
 * service by the taskId that cutService stores, so cutService must succeed first.
 */
package com.garralin.atlas.map.rescenter.resmain.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.constants.ConfigConstants;
import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.base.utils.RestRequestUtils;
import com.garralin.atlas.map.dao.TbCustomServiceDao;
import com.garralin.atlas.map.dao.TbStyleDao;
import com.garralin.atlas.map.dao.TbresResourcesDao;
import com.garralin.atlas.map.data.dao.TbDataServiceDao;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.dto.TbresResources;
import com.garralin.atlas.map.rescenter.resmain.bean.WorkbenchQueryBean;
import com.garralin.atlas.map.rescenter.resmain.dao.TbresTagsDao;
import com.garralin.atlas.map.rescenter.resmain.dto.TbresTags;
import com.garralin.atlas.map.rescenter.resmain.outside.ExternalInterface;
import com.garralin.atlas.map.rescenter.resmain.service.IWorkbenchService;
import com.garralin.atlas.map.utils.HttpConnectionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * @Desc 工作台的其他业务接口实现
 */
@Service
public class WorkbenchServiceImpl implements IWorkbenchService {
    private static final Logger logger = LoggerFactory.getLogger(WorkbenchServiceImpl.class);

    /**
     * Repository for custom services; nearly every method reads or saves through it, and list
     * pages over it.
     */
    @Autowired
    TbCustomServiceDao serviceDao;

    /**
     * Only labelList uses this, to resolve a published resource to its source record.
     */
    @Autowired
    TbresResourcesDao resourcesDao;

    /**
     * Tag storage; tags point to a custom service through their resid field.
     */
    @Autowired
    TbresTagsDao tagsDao;


    /**
     * These two repositories come in through the constructor, while the three above are
     * field-injected.
     */
    private final TbDataServiceDao dataServiceDao;
    private final TbStyleDao styleDao;

    public WorkbenchServiceImpl( TbDataServiceDao dataServiceDao, TbStyleDao styleDao) {
        this.dataServiceDao = dataServiceDao;
        this.styleDao = styleDao;
    }

    /**
     * @Desc 自定义服务的列表
     */
    @Override
    public Page<TbCustomService> list(WorkbenchQueryBean queryBean, Long userid) {

        //分页数据
        Integer pageIndex = queryBean.getPageIndex();
        Integer rows = queryBean.getRows();
        String sortMethod = queryBean.getSortMethod();
        // Both paging values are required; a null in either one skips all querying and throws
        // instead.
        if (pageIndex != null && rows != null) {
            //过滤数据
            List<String> filterList = new ArrayList<>();
            // Optional filters come first, then the user and status conditions are appended. This
            // means every page is limited to the caller's own services in the AVAILABLE status.
            createQueryParam(queryBean, filterList);
            //用户id
            filterList.add("Q_userid_N_EQ=" + userid);//同一用户
            filterList.add("Q_status_N_EQ=" + TbCustomService.AVAILABLE);
            // The conditions are joined with semicolons into a single specification string. For
            // example: "Q_srid_N_EQ=4326;Q_userid_N_EQ=7;Q_status_N_EQ=…".
            String filterParam = StringUtils.join(filterList, ";");

            //排序
            Sort.Direction sort = Sort.Direction.DESC;
            // An empty or missing sortMethod keeps the default DESC. "desc" in any letter case
            // also gives DESC. Any other non-empty text, not just "asc", gives ASC.
            if (StringUtils.isNotEmpty(sortMethod)) {
                if ("desc".equalsIgnoreCase(sortMethod)) {
                    sort = Sort.Direction.DESC;
                } else {
                    sort = Sort.Direction.ASC;
                }
            }
            // Results are always ordered by updateTime. Spring's PageRequest.of takes a zero-based
            // page index and rejects a negative index or a page size below one.
            return serviceDao.findAll(new QuerySpecification(filterParam),
                    PageRequest.of(pageIndex, rows, Sort.by(sort, "updateTime")));
        } else {
            throw new BusinessException("分页参数不能为空");
        }
    }


    /**
     * @Desc 标签列表
     */
    @Override
    public void labelList(String id, Integer source) {
        // A null source is rejected. Only source 2 triggers a lookup, and it fails when the
        // published resource is missing. Any other non-null source returns without touching
        // storage.
        if (source != null) {
            if(source==2){
                //来源为2时，取所发布资源对应的源ID
                TbresResources resources = resourcesDao.findById(id).orElse(null);
                if(resources==null){
                    throw new BusinessException("资源不存在");
                }
                id = resources.getSourceId();
            }
        } else {
            throw new BusinessException("来源不能为空");
        }
    }


    /**
     * @Desc 修改服务的中文名、别名
     */
    @Override
    public void editServiceMessage(String id, String serviceName, String name, Long userid) {
        // The three inputs are checked in order, so only the first missing one is reported.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("服务ID不能为空");
        } else if (StringUtils.isEmpty(serviceName)) {
            throw new BusinessException("服务名不能为空");
        } else if (StringUtils.isEmpty(name)) {
            throw new BusinessException("服务别名不能为空");
        }
        TbCustomService service = serviceDao.findById(id).orElse(null);
        if (service == null) {
            throw new BusinessException("服务不存在");
        }
        // Only the owning user may rename. The comparison uses equals on the Long, so ids are
        // matched by value rather than by reference.
        if (!userid.equals(service.getUserid())) {
            throw new BusinessException("没有权限操作");
        }

        // Names and values are parallel arrays and are posted as form fields by position, so their
        // order must stay aligned.
        String[] names = new String[]{"serviceId", "serviceName", "serviceAliasName"};
        String[] values = new String[]{id, serviceName, name};
        String updateMapServiceUrl = ConfigConstants.updateMapServiceUrl;
        // The remote reply is ignored and no local field is updated here. Success means only that
        // the post did not throw, and any exception is logged and replaced with a generic message.
        try {
            //返回结果暂不处理
            HttpConnectionUtil.postUrlEncoded(updateMapServiceUrl, names, values);
        } catch (Exception e) {
            logger.error("调用接口失败" + e.getMessage());
            throw new BusinessException("调用接口失败");
        }
    }


    /**
     * @Desc 自定义服务查询接口，查询条件
     */
    private void createQueryParam(WorkbenchQueryBean queryBean, List<String> filterList) {
        //按顺序：服务类型、srid、是否公开、是否共享、
        Integer resType = queryBean.getResType();
        Integer srid = queryBean.getSrid();

        Integer publicFlag = queryBean.getPublicFlag();
        Integer sharedScope = queryBean.getSharedScope();
        String resName = queryBean.getResName();
        Integer source = queryBean.getSource();

        // The type code is treated as a hierarchy, where each level adds three decimal digits. A
        // code above the third-level threshold is matched exactly. A middle-level code such as 12
        // becomes the inclusive range 12000 to 13000. A top-level code such as 3 becomes 3000000
        // to 4000000.
        if (resType != null) {//按类型层级换算成范围进行筛选
            if (resType > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
                filterList.add("Q_type_N_EQ=" + resType);
            } else if (resType > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
                filterList.add("Q_type_N_GE=" + resType * 1000);
                // Both bounds use GE and LE, so the upper bound also matches the first code of the
                // next category. For example, 13000 appears under 12 as well as under 13.
                filterList.add("Q_type_N_LE=" + (resType + 1) * 1000);
            } else {
                filterList.add("Q_type_N_GE=" + resType * 1000 * 1000);
                filterList.add("Q_type_N_LE=" + (resType + 1) * 1000 * 1000);
            }
        }
        if (srid != null) {
            filterList.add("Q_srid_N_EQ=" + srid);
        }

        if (publicFlag != null) {
            filterList.add("Q_isPublic_N_EQ=" + publicFlag);
        }
        if (sharedScope != null) {
            filterList.add("Q_sharedScope_N_EQ=" + sharedScope);
        }
        if (StringUtils.isNotEmpty(resName)) {
            // LK is the like operator, applied to the name; the other conditions are equality
            // matches.
            filterList.add("Q_name_S_LK=" + resName);
        }
        if (source != null) {
            filterList.add("Q_source_N_EQ=" + source);
        }
    }

    /**
     * @Desc 当前服务的标签
     */
    @Override
    public List<TbresTags> getTagList(String resId) {
        // The id must belong to an existing custom service before its tags are fetched; otherwise
        // the call fails rather than returning an empty list.
        TbCustomService service = serviceDao.findById(resId).orElse(null);
        if (service == null) {
            throw new BusinessException("资源不存在");
        }

        String queryParam = "Q_resid_S_EQ=" + resId;

        return tagsDao.findAll(new QuerySpecification(queryParam));
    }

    /**
     * @Desc 服务切片
     */
    @Override
    public String cutService(String id, String config) {
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("ID不能为空");
        }
        if (StringUtils.isEmpty(config)) {
            throw new BusinessException("配置信息不能为空");
        }
        TbCustomService service = serviceDao.findById(id).orElse(null);
        if (service == null) {
            throw new BusinessException("服务不存在");
        }

        String taskId = null;
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.cutService;
        try {
            // The service id and the caller's cutting configuration are sent as form fields. On an
            // OK reply, the "data" field is the new remote task id.
            String result = HttpConnectionUtil.postUrlEncoded(
                    uri, new String[]{"id", "config"},
                    new String[]{id, config}
            );
            JSONObject jsonObject = JSONObject.parseObject(result);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                taskId = jsonObject.getString("data");
                //更新切片任务Id和切片状态
                service.setTaskId(taskId);
                service.setCutStatus(TbCustomService.CUT_STATUS_UNDERWAY);
                serviceDao.save(service);
            } else {
                throw new BusinessException("提交切片任务失败");
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new BusinessException("请求接口失败");
        }


        return taskId;
    }

    /**
     * @Desc 获取自定义服务切片信息
     */
    @Override
    public String getServiceCutInfo(String id) {
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.serviceCutInfo;

        Map<String, String> param = new HashMap<>();
        param.put("id", id);

        // This uses a GET with a query parameter and has no try block. Transport or parse errors
        // propagate unchanged, and only a non-OK status is turned into a BusinessException
        // carrying the remote "message".
        String get = RestRequestUtils.sendGet(uri, param);
        JSONObject jsonObject = JSONObject.parseObject(get);
        if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
            return jsonObject.getString("data");
        } else {
            throw new BusinessException("获取服务切片信息失败：" + jsonObject.getString("message"));
        }
    }

    /**
     * @Desc 获取样式信息
     */
    @Override
    public String getStyleFilter(String id) {
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.styleFilter;
        try {
            String result = HttpConnectionUtil.postUrlEncoded(
                    uri, new String[]{"id"}, new String[]{id}
            );
            JSONObject jsonObject = JSONObject.parseObject(result);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                return jsonObject.getString("data");
            } else {
                throw new BusinessException("获取切片方案失败：" + jsonObject.getString("message"));
            }
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new BusinessException("请求接口失败");
        }
    }

    /**
     * @Desc 删除样式
     */
    @Override
    public void removeStyle(String ids) {
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.removeStyle;
        try {
            // The ids string is passed through as one form field without splitting. An OK reply
            // needs no further handling, and any failure, a non-OK status included, surfaces as
            // the generic message.
            String get = HttpConnectionUtil
                    .postUrlEncoded(uri, new String[]{"ids"}, new String[]{ids});
            JSONObject jsonObject = JSONObject.parseObject(get);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
            } else {
                throw new BusinessException("删除失败：" + jsonObject.getString("message"));
            }

        } catch (Exception e) {
            throw new BusinessException("请求接口失败");
        }
    }

    /**
     * @Desc 样式列表
     */
    @Override
    public JSONArray getStyleList(String serviceId, Integer pageIndex, Integer rows, String keyWord) {
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.getStyleList;

        Map<String, String> params = new HashMap<>();
        params.put("serviceId", serviceId);
        // pageIndex and rows are converted with toString, so both must be non-null or a
        // NullPointerException is raised before any request.
        params.put("pageIndex", pageIndex.toString());
        params.put("rows", rows.toString());
        // A null keyword is sent as an empty string, so the keyWord parameter is always present in
        // the query.
        if (keyWord == null) {
            params.put("keyWord", "");
        } else {
            params.put("keyWord", keyWord);
        }

        String get = RestRequestUtils.sendGet(uri, params);
        JSONObject jsonObject = JSONObject.parseObject(get);
        if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
            // The "data" field is read as a string and parsed again as a JSON array.
            return JSONArray.parseArray(jsonObject.getString("data"));
        } else {
            throw new BusinessException("获取样式列表失败：" + jsonObject.getString("message"));
        }
    }

    /**
     * @Desc 提交图片缓存并保存渲染参数
     */
    @Override
    public void imageCache(String id, String config) {
        // The service must exist before the remote cache job is submitted, because its renderInfo
        // is updated afterwards.
        TbCustomService service = serviceDao.findById(id).orElse(null);
        if (service == null) {
            throw new BusinessException("服务不存在");
        }

        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.imageCache;
        try {
            String get = HttpConnectionUtil.postUrlEncoded(
                    uri, new String[]{"id", "config"},
                    new String[]{id, config});
            JSONObject jsonObject = JSONObject.parseObject(get);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
            } else {
                throw new BusinessException("图片缓存失败：" + jsonObject.getString("message"));
            }

            // The configuration is kept as renderInfo only after the remote side accepts it. A
            // save failure here is also reported as the generic error.
            service.setRenderInfo(config);
            serviceDao.save(service);
        } catch (Exception e) {
            throw new BusinessException("请求接口失败");
        }
    }

    /**
     * @Desc 根据逗号分隔的ID（可带花括号）获取数据服务列表
     */
    @Override
    public List<TbDataServiceEntity> getDataServiceById(String ids) {
        // If either brace appears anywhere, the first and last characters are removed regardless
        // of what they are. For example, "{a,b}" becomes "a,b".
        if (ids.contains("{")||ids.contains("}")) {
            ids=ids.substring(1,ids.length()-1);
        }

        // Each piece is looked up separately and added in order. An id with no match adds null at
        // its position, so the list length always equals the number of comma-separated pieces.
        String[] idArr = ids.split(",");
        List<TbDataServiceEntity> dataServiceEntityList = new ArrayList<>();
        for (String id:idArr
        ) {
            TbDataServiceEntity tbDataServiceEntity = dataServiceDao.findById(id).orElse(null);
            dataServiceEntityList.add(tbDataServiceEntity);
        }
        return dataServiceEntityList;
    }

    /**
     * @Desc 暂停服务切片
     */
    @Override
    public Integer pauseCutService(String taskId) {
        // The task is resolved before the remote call, so an empty or unknown taskId fails without
        // contacting the remote service.
        TbCustomService service = getServiceBeanByTaskId(taskId);
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.pauseCutService;
        try {
            String result = HttpConnectionUtil.postUrlEncoded(uri, new String[]{"taskId"}, new String[]{taskId});
            JSONObject jsonObject = JSONObject.parseObject(result);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                // The local status changes only after an OK reply. The return value is the
                // constant pause status, not a value read back from storage.
                service.setCutStatus(TbCustomService.CUT_STATUS_PAUSE);
                serviceDao.save(service);
            } else {
                throw new BusinessException("暂停任务失败：" + jsonObject.getString("message"));
            }
        } catch (Exception e) {
            throw new BusinessException("请求接口失败");
        }
        return TbCustomService.CUT_STATUS_PAUSE;
    }

    /**
     * @Desc 终止服务切片
     */
    @Override
    public Integer stopCutService(String taskId) {
        // This follows the same sequence as pause: the service is resolved first, the remote stop
        // is called, and the stop status is saved only after an OK reply.
        TbCustomService service = getServiceBeanByTaskId(taskId);
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.stopCutService;
        try {
            String result = HttpConnectionUtil.postUrlEncoded(
                    uri, new String[]{"taskId"},
                    new String[]{taskId});
            JSONObject jsonObject = JSONObject.parseObject(result);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                service.setCutStatus(TbCustomService.CUT_STATUS_STOP);
                serviceDao.save(service);
            } else {
                throw new BusinessException("停止任务失败：" + jsonObject.getString("message"));
            }
        } catch (Exception e) {
            throw new BusinessException("请求接口失败");
        }
        return TbCustomService.CUT_STATUS_STOP;
    }

    /**
     * @Desc 启动服务切片
     */
    @Override
    public Integer startCutService(String taskId) {
        // Starting and retrying both set the status to UNDERWAY on success, the same status that
        // cutService sets when a task is first submitted.
        TbCustomService service = getServiceBeanByTaskId(taskId);
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.startCutService;
        try {
            String result = HttpConnectionUtil.postUrlEncoded(
                    uri, new String[]{"taskId"},
                    new String[]{taskId});
            JSONObject jsonObject = JSONObject.parseObject(result);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                service.setCutStatus(TbCustomService.CUT_STATUS_UNDERWAY);
                serviceDao.save(service);
            } else {
                throw new BusinessException("启动任务失败：" + jsonObject.getString("message"));
            }
        } catch (Exception e) {
            throw new BusinessException("请求接口失败");
        }
        return TbCustomService.CUT_STATUS_UNDERWAY;
    }

    /**
     * @Desc 重试启动服务切片
     */
    @Override
    public Integer retryCutService(String taskId) {
        // Retry differs from start only in the remote path and in the failure message.
        TbCustomService service = getServiceBeanByTaskId(taskId);
        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.retryCutService;
        try {
            String result = HttpConnectionUtil.postUrlEncoded(
                    uri, new String[]{"taskId"},
                    new String[]{taskId});
            JSONObject jsonObject = JSONObject.parseObject(result);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                service.setCutStatus(TbCustomService.CUT_STATUS_UNDERWAY);
                serviceDao.save(service);
            } else {
                throw new BusinessException("重试启动任务失败：" + jsonObject.getString("message"));
            }
        } catch (Exception e) {
            throw new BusinessException("请求接口失败");
        }
        return TbCustomService.CUT_STATUS_UNDERWAY;
    }

    /**
     * @Desc 设定默认样式
     */
    @Override
    public void setDefaultStyle(String id, String styleId) {
        // Both ids are required and the service must exist before the remote default-style call is
        // made.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("服务ID不能为空");
        }
        if (StringUtils.isEmpty(styleId)) {
            throw new BusinessException("样式ID不能为空");
        }
        TbCustomService service = serviceDao.findById(id).orElse(null);
        if (service == null) {
            throw new BusinessException("服务不存在");
        }

        String uri = ConfigConstants.atlasVtilePrefixUrl + ExternalInterface.defaultStyle;
        try {
            String result = HttpConnectionUtil.postUrlEncoded(
                    uri, new String[]{"id", "styleId"},
                    new String[]{id, styleId});
            JSONObject jsonObject = JSONObject.parseObject(result);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                // The style id is recorded locally only once the remote side confirms the change,
                // which keeps the stored default in step with the remote one.
                service.setStyleId(styleId);
                serviceDao.save(service);
            } else {
                throw new BusinessException("修改默认样式失败：" + jsonObject.getString("message"));
            }
        } catch (Exception e) {
            throw new BusinessException("请求接口失败");
        }
    }

    /**
     * @Desc 根据ID获取对应的资源
     */
    @Override
    public TbCustomService getResById(String id) {
        // Unlike the other lookups, a missing id returns null instead of throwing, so callers must
        // handle null.
        TbCustomService service = serviceDao.findById(id).orElse(null);

        return service;
    }

    /**
     * @Desc 根据切片任务ID获取切片相关的自定义服务
     */
    private TbCustomService getServiceBeanByTaskId(String taskId) {
        // This is shared by the four task-control methods, so an empty id and an unknown id both
        // fail with a BusinessException.
        if (StringUtils.isEmpty(taskId)) {
            throw new BusinessException("切片任务Id不能为空");
        }
        TbCustomService service = serviceDao.findByTaskId(taskId);
        if (service == null) {
            throw new BusinessException("服务不存在");
        }
        return service;
    }

    /**
     * 修改标签名称
     *
     * @param id the id
     * @param name the name
     */
    @Override
    public void modifyResTag(String id, String name) {
        // The tag must exist, because its resid is needed to scope the uniqueness check.
        Optional<TbresTags> optionalTbresTags = tagsDao.findById(id);
        if (!optionalTbresTags.isPresent()) {
            throw new BusinessException("资源标签不存在");
        }
        TbresTags tbresTags = optionalTbresTags.get();
        // Tag names only need to be unique within one resource. The check matches an exact name
        // and the same resid, so renaming a tag to its current name also counts as a clash, since
        // the lookup finds the tag itself.
        String queryParam = "Q_name_S_EQ=" + name;
        queryParam += ";Q_resid_S_EQ=" + tbresTags.getResid();
        Optional<TbresTags> old = tagsDao.findOne(new QuerySpecification(queryParam));
        if (old.isPresent()) {
            throw new BusinessException("当前资源已存在名为：" + name + "的标签");
        }
        //将新名字给tbresTags，保存到数据库中去
        tbresTags.setName(name);
        tagsDao.save(tbresTags);
    }

    /**
     * 添加标签
     *
     * @param tbresTags
     */
    @Override
    public void addResTag(TbresTags tbresTags) {
        // The tag's resid must point to an existing custom service before the name check runs.
        Optional<TbCustomService> customServiceOptional = serviceDao.findById(tbresTags.getResid());
        if (!customServiceOptional.isPresent()) {
            throw new BusinessException("资源不存在");
        }
        // Names must be unique per resource: an exact match on name plus resid rejects a
        // duplicate.
        String queryParam = "Q_name_S_EQ=" + tbresTags.getName();
        queryParam += ";Q_resid_S_EQ=" + tbresTags.getResid();
        Optional<TbresTags> optionalTbresTags = tagsDao.findOne(new QuerySpecification(queryParam));
        if (optionalTbresTags.isPresent()) {
            throw new BusinessException("当前资源已存在名为：" + tbresTags.getName() + "的标签");
        }
        // The creation time is always set on the server, replacing any value the caller supplied.
        tbresTags.setCreateTime(new Date());
        tagsDao.save(tbresTags);
    }

    /**
     * 删除标签
     *
     * @param ids   the ids
     * @param resId the res id
     */
    @Override
    public void removeResTagsByIdsOrResId(String ids, String resId) {

        // A non-blank resId takes priority. The service must exist, and then all of its tags are
        // deleted while ids is ignored.
        if (StringUtils.isNotBlank(resId)) {
            Optional<TbCustomService> tbCustomServiceOptional = serviceDao.findById(resId);
            if (!tbCustomServiceOptional.isPresent()) {
                throw new BusinessException("资源不存在");
            }
            tagsDao.deleteByResid(resId);
        } else {
            // Without a resId, ids is split on commas and those tags are deleted. Here ids must be
            // non-null.
            tagsDao.deleteByIds(ids.split(","));
        }
    }
}
