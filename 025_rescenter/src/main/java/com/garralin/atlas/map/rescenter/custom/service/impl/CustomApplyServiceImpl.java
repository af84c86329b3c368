/*
 * Manages applications to use resources: users file one application per requested resource, then
 * resubmit or delete their own, while publishers page through the applications for their resources
 * and review them singly or in batches. Requests arrive as JSON or comma-separated id strings; the
 * JSON is parsed into TbresUsageApply, and each referenced record is looked up before it is
 * written. Listings are built as semicolon-joined filter strings for QuerySpecification and read
 * from VTbresResourcesApply with paging and sorting. Each public call made through the Spring
 * proxy runs in one transaction, so a failure partway through a batch undoes the rows that call
 * already wrote. A private helper shows how one resource is turned into a saved TbCustomService
 * record.
 */
package com.garralin.atlas.map.rescenter.custom.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.atlas.map.base.bean.access.ServiceAccessBean;
import com.garralin.atlas.map.base.constants.ConfigConstants;
import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.base.utils.BeanCopyUtil;
import com.garralin.atlas.map.base.utils.ResourcesTypeManager;
import com.garralin.atlas.map.base.utils.ServerNameUtils;
import com.garralin.atlas.map.base.utils.ZoomUtils;
import com.garralin.atlas.map.bean.ServiceMetaBean;
import com.garralin.atlas.map.dao.TbCustomServiceDao;
import com.garralin.atlas.map.dao.TbresResourcesDao;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.dto.TbresResources;
import com.garralin.atlas.map.rescenter.custom.dao.TbresUsageApplyDao;
import com.garralin.atlas.map.rescenter.custom.dao.VTbresResourcesApplyDao;
import com.garralin.atlas.map.rescenter.custom.dto.TbresUsageApply;
import com.garralin.atlas.map.rescenter.custom.dto.VTbresResourcesApply;
import com.garralin.atlas.map.rescenter.custom.query.ApplyAuthQueryBean;
import com.garralin.atlas.map.rescenter.custom.service.ICustomApplyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * BusinessException is thrown from methods with no throws clause, so it is unchecked, and under
 * Spring's default rule it rolls back the class-level transaction.
 */
@Service
@Transactional
public class CustomApplyServiceImpl implements ICustomApplyService {

    /**
     * resourcesApplyDao is used only for the paged reads in applyAndAuthList, and customServiceDao
     * only in registerCustomService; usageApplyDao does all the writes to applications.
     */
    final TbresUsageApplyDao usageApplyDao;
    final TbCustomServiceDao customServiceDao;
    final TbresResourcesDao resourcesDao;
    final VTbresResourcesApplyDao resourcesApplyDao;

    public CustomApplyServiceImpl(TbresUsageApplyDao usageApplyDao, TbCustomServiceDao customServiceDao, TbresResourcesDao resourcesDao,
                                  VTbresResourcesApplyDao resourcesApplyDao) {
        this.usageApplyDao = usageApplyDao;
        this.customServiceDao = customServiceDao;
        this.resourcesDao = resourcesDao;
        this.resourcesApplyDao = resourcesApplyDao;
    }

    /**
     * With no id in the JSON, one unreviewed application is created per comma-separated resId;
     * with an id, that existing application is resubmitted. Example: resId "r1,r2" and no id saves
     * two rows that share reason, source and applyTime, each taking its publisher and resType from
     * its own resource.
     */
    @Override
    public void resApply(String applyInfo, Long userid) {
        TbresUsageApply usageApply = JSON.parseObject(applyInfo, TbresUsageApply.class);
        // parseObject can yield null, for example for the text null; that case is rejected here
        // before any field is read.
        if (usageApply == null) throw new BusinessException("Json转换失败！");
        String resIds = usageApply.getResId();
        // resId is required even for a resubmission, although only the creation branch below uses
        // it.
        if (StringUtils.isBlank(resIds)) throw new BusinessException("资源id不能为空！");
        // String.split drops trailing empty parts, so "r1,r2," yields two ids, but an empty middle
        // part, as in "r1,,r2", is kept and looked up.
        String[] resIdArr = resIds.split(",");
        Integer source = usageApply.getSource();
        String reason = usageApply.getReason();
        // One timestamp is shared, so every application created by this call carries the same
        // applyTime.
        Date currentTime = new Date();

        // isEmpty, unlike isBlank above, treats a whitespace-only id as present and sends it to
        // the resubmission branch, where its lookup decides.
        if(StringUtils.isEmpty(usageApply.getId())) {
            for (String resId : resIdArr) {
                Optional<TbresResources> resOptional = resourcesDao.findById(resId);
                // A missing resource aborts the whole call, and the transaction discards
                // applications already saved for earlier ids.
                if (!resOptional.isPresent()) throw new BusinessException("申请的资源不存在");
                TbresUsageApply newApply = new TbresUsageApply();
                TbresResources res = resOptional.get();
                // The resource owner becomes the publisher, the user matched by applyAndAuthList
                // when apply is false.
                Long publishUserId = res.getUserid();

                newApply.setUserid(userid);
                newApply.setStatus(TbresUsageApply.NOT_REVIEW_STATUS);  //默认未审核
                newApply.setApplyTime(currentTime);
                newApply.setPublisher(publishUserId);
                newApply.setResId(resId);
                newApply.setResType(res.getType());
                newApply.setReason(reason);
                newApply.setSource(source);
                usageApplyDao.save(newApply);
            }
        }else{
            // On resubmission only reason, msg and status change; resId, source and applyTime from
            // the JSON are ignored.
            Optional<TbresUsageApply> applyOptional = usageApplyDao.findById(usageApply.getId());
            if (!applyOptional.isPresent()) {
                throw new BusinessException("申请单不存在！");
            }
            TbresUsageApply existApply = applyOptional.get();
            // userid is compared with equals, so it must be non-null; an application owned by
            // another user cannot be edited.
            if (!userid.equals(existApply.getUserid())) {
                throw new BusinessException("没有权限操作该申请");
            }
            existApply.setReason(reason);
            // Clearing msg together with resetting status drops the previous review reply so the
            // application reads as unreviewed again.
            existApply.setMsg("");
            existApply.setStatus(TbresUsageApply.NOT_REVIEW_STATUS);
            usageApplyDao.save(existApply);
        }
    }

    /**
     * 获取申请记录列表
     * @param queryBean apply true：申请人员进来 false：授权人员进来
     * @return
     */
    @Override
    public Page<VTbresResourcesApply> applyAndAuthList(ApplyAuthQueryBean queryBean, Long userid) {
        // Each filter is a Q_... entry; they are joined with semicolons for QuerySpecification,
        // and the page is sorted by applyTime.
        Integer pageIndex = queryBean.getPageIndex();
        Integer rows = queryBean.getRows();

        // Pages start at 0; PageRequest.of also rejects a negative page or a size below one with
        // IllegalArgumentException.
        if (pageIndex == null || rows == null) {
            throw new BusinessException("分页参数不能为空");
        }
        List<String> filterList = new ArrayList<>();
        Boolean apply = queryBean.getApply();//true:申请进来的人，false:授权进来的人
        // apply is unboxed, so null throws NullPointerException. Applicants see their own rows
        // except the ones they deleted logically; publishers see every row naming them as
        // publisher, deleted or not.
        if(apply){
            filterList.add("Q_userId_N_EQ="+userid);
            filterList.add("Q_isDel_N_EQ="+VTbresResourcesApply.UNDELETED);
        }else{
            filterList.add("Q_publisher_N_EQ="+userid);
        }
        String resName = queryBean.getResName();
        Long applyStartTime = queryBean.getApplyStartTime();
        Long applyEndTime = queryBean.getApplyEndTime();
        Long approveStartTime = queryBean.getApproveStartTime();
        Long approveEndTime = queryBean.getApproveEndTime();
        Integer queryType = queryBean.getQueryType();
        Integer status = queryBean.getStatus();
        String querySort = queryBean.getQuerySort(); //排序方式

        if (queryType != null) {
            // queryType picks a band of resType codes: 2 gives 2000000 through 3000000, both
            // bounds included.
            filterList.add("Q_resType_N_GE=" + queryType * 1000 * 1000);
            filterList.add("Q_resType_N_LE=" + (queryType + 1) * 1000 * 1000);
        }
        if (status != null) {
            filterList.add("Q_status_N_EQ=" + status);
        }
        if (StringUtils.isNotEmpty(resName)) {
            filterList.add("Q_resName_S_LK=" + resName);
        }
        // A time range applies only when both ends are given; the bounds are joined as start&&end,
        // e.g. 1000&&2000.
        if (applyStartTime != null && applyEndTime != null) {
            filterList.add("Q_applyTime_D_BTW=" + applyStartTime+"&&"+applyEndTime);
        }
        if (approveStartTime != null && approveEndTime != null) {
            filterList.add("Q_approveTime_D_BTW=" + approveStartTime+"&&"+approveEndTime);
        }

        // Newest first by default; a querySort other than asc or desc, in any case, keeps DESC.
        Sort.Direction sort = Sort.Direction.DESC; //排序方式
        if (StringUtils.isNotEmpty(querySort)) {
            if ("desc".equalsIgnoreCase(querySort)) {
                sort = Sort.Direction.DESC;
            } else if ("asc".equalsIgnoreCase(querySort)) {
                sort = Sort.Direction.ASC;
            }
        }
        // Never empty, because both branches above add a user filter.
        String filterParam = StringUtils.join(filterList, ";");
        Page<VTbresResourcesApply> applyPages = resourcesApplyDao.findAll(new QuerySpecification(filterParam), PageRequest.of(pageIndex, rows, Sort.by(sort, "applyTime")));
        return applyPages;
    }

    /**
     * 删除申请，如果申请已被审核且不是管理员删除，则只做逻辑删除，否则真正删除
     * @param id
     * @param userid
     */
    @Override
    public void deleteApply(String id, Long userid, Boolean adminDelete) {
        // Only the applicant may delete, even when adminDelete is true.
        Optional<TbresUsageApply> applyOptional = usageApplyDao.findById(id);
        if(!applyOptional.isPresent()){
            throw new BusinessException("申请单不存在！");
        }else{
            //判断用户是否有权限操作该申请单，目前是只有申请人能删除
           TbresUsageApply usageApply = applyOptional.get();
           Long originalUserid = usageApply.getUserid();
           if(!userid.equals(originalUserid)){
               throw new BusinessException("没有权限操作该申请");
           }

           // 获取到申请单，判断是否被审核，没被审核直接删除
            Integer status = usageApply.getStatus();
            // Status 0 or adminDelete true removes the row; any other status without adminDelete
            // only sets isDel. Example: status 1 with false marks the row deleted, status 1 with
            // true deletes it. A null status throws here, and so does a null adminDelete when
            // status is not 0.
            if(status.intValue() != 0 && !adminDelete){
                //申请单已被操作，不能直接删除，逻辑删除
                usageApply.setIsDel(VTbresResourcesApply.DELETED);
                usageApplyDao.save(usageApply);
            }else{
                usageApplyDao.deleteById(id);
            }
        }
    }

    @Override
    public void batchDeleteApply(String ids, Long userid) {
        // A null ids throws NullPointerException. Each id is deleted as its applicant with
        // adminDelete false, so reviewed applications are only marked deleted, and any failure
        // undoes the deletions already made in this call.
        String[] idArr = ids.split(",");
        for (String id : idArr) {
            deleteApply(id, userid, false);
        }
    }

    @Override
    public void approveApply(ApplyAuthQueryBean queryBean) {
        // Overwrites status and msg with the bean's values, nulls included, and stamps approveTime
        // with the current time.
        Integer status = queryBean.getStatus();
        String id = queryBean.getId();
        String msg = queryBean.getMsg();
        Optional<TbresUsageApply> applyOptional = usageApplyDao.findById(id);
        if(applyOptional.isPresent()){
            TbresUsageApply usageApply = applyOptional.get();
            usageApply.setStatus(status);
            usageApply.setMsg(msg);
            usageApply.setApproveTime(new Date());
            usageApplyDao.save(usageApply);
        }else{
            throw new BusinessException("该申请不存在！");
        }
    }

    /**
     * 批量审核
     * @param ids
     * @param status
     * @param msg
     */
    @Override
    public void batchApproveApply(String ids, Integer status, String msg) {
        String[] idArr = ids.split(",");
        // One bean is reused for all ids, which works because approveApply reads its fields at
        // once and keeps no reference. Each id gets its own approveTime, and a missing id aborts
        // the batch and undoes the reviews already saved.
        ApplyAuthQueryBean queryBean = new ApplyAuthQueryBean();
        queryBean.setStatus(status);
        queryBean.setMsg(msg);
        for (String id : idArr) {
            queryBean.setId(id);
            approveApply(queryBean);
        }
    }

    /**
     * 注册服务（重要）
     *
     * @param resId   资源id
     * @param userid 用户id
     * @return
     */
    private TbCustomService registerCustomService(String resId, Long userid) throws Exception {
        // The metadata JSON is copied in first, then the resource's own fields and fixed values
        // overwrite it, and derived values are computed last from what is already set.
        Optional<TbresResources> resOptional = resourcesDao.findById(resId);
        if (!resOptional.isPresent()) {
            throw new BusinessException(resId + "不存在");
        } else {
            TbresResources res = resOptional.get();
            TbCustomService service = new TbCustomService();
            // access must parse to a non-null object, since access.getUrl() is read below without
            // a check.
            ServiceAccessBean access = JSON.parseObject(res.getAccess(), ServiceAccessBean.class);
            ServiceMetaBean meta = JSON.parseObject(res.getMetaData(), ServiceMetaBean.class);
            // copyBean runs before the setters, so any field that both fill ends with the setter's
            // value.
            BeanCopyUtil.copyBean(meta, service);
            service.setUrl(access.getUrl());
            service.setLabelmap(access.getLabelmap());
            // type holds the second-level category of the resource type, not the raw type code.
            service.setType(ResourcesTypeManager.getSecondCategory(res.getType()));//类型为二级目录
            Date now = new Date();
            service.setCreateTime(now);
            service.setUpdateTime(now);
            service.setDescription(res.getDescription());
            service.setSource(TbCustomService.APPLY); //服务来源为申请
            service.setName(res.getName());
            service.setThumb(res.getThumb());
            service.setStatus(TbCustomService.AVAILABLE);//数据可用性为可用

            service.setResId(res.getId());
            service.setUserid(userid); //用户id
            // Starts as a different-source service; only the vector tile check below can change
            // it.
            service.setIsSameSource(TbCustomService.DIFFERENT_SOURCE);//默认为不同源的自定义服务

            //获取serviceName
            service.setServiceName(ServerNameUtils.getServerName(service.getUrl(), ResourcesTypeManager.getSecondCategory(service.getType())));
            //获取缩放级别
            service.setZoom(ZoomUtils.getZoom(service.getXmin(), service.getYmax(), service.getXmax(), service.getYmin()));
            //获取服务中心
            String center = "POINT(" + meta.getCenterX() + " " + meta.getCenterY() + ")";
            // The center is written as a WKT-style point, x then y with a space between: centerX
            // 120.5 and centerY 30.2 give POINT(120.5 30.2).
            service.setCenter(center);
            // ObjectUtils.equals is null-safe, so a null type simply skips the same-source check.
            if (ObjectUtils.equals(service.getType(), ResourcesTypeConstants.VECTOR_TILE_SERVICE)) {
                if (checkIsSameSource(service)) {
                    service.setIsSameSource(TbCustomService.SAME_SOURCE);
                }
            }
            // Returns the entity handed back by save rather than the local object.
            return customServiceDao.save(service);
        }
    }

    /**
     * 判断是否为同源服务
     *
     * @param service
     * @return
     */
    private boolean checkIsSameSource(TbCustomService service) {
        // A service counts as same-source when its URL starts with the configured default map
        // server prefix; a null url throws NullPointerException.
        String url = service.getUrl();
        return url.startsWith(ConfigConstants.defaultMapServer);
    }
}
