/*
 * Manages map resource records and their place in a catalog tree. It registers and validates
 * resources, pages and filters them through SQL built by createQueryParam, and moves them on and
 * off catalog nodes, keeping each node's resource count in step up the parent chain through
 * computNode2ResNum, while updatePutOffResByStatus decides which resources fall back to
 * unpublished. A second path exports new resources as a JSON file plus a PostgreSQL COPY dump,
 * zipped on a background thread. It imports such a package by calling decompressionRsFile first,
 * then rsRecover for the dump and otherRecover for the JSON. decompressionRsFile leaves the
 * upload's base name in an instance field that otherRecover later writes into the push log, and
 * rsRecover reports completion only through the static recoverFlag.
 */
package com.garralin.atlas.map.rescenter.resmain.service.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.bean.ResourcesMetaBean;
import com.garralin.atlas.map.base.bean.access.VectorTileDataAccessBean;
import com.garralin.atlas.map.base.bean.query.BaseResourcesQueryBean;
import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.base.context.SpringContextHolder;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.base.utils.BeanCopyUtil;
import com.garralin.atlas.map.base.utils.GeometryUtils;
import com.garralin.atlas.map.base.utils.RegionCodeUtils;
import com.garralin.atlas.map.base.utils.ResourcesTypeManager;
import com.garralin.atlas.map.base.utils.ZipUtils;
import com.garralin.atlas.map.dao.TbCustomServiceDao;
import com.garralin.atlas.map.dao.TbresCustomCatalogNodeDao;
import com.garralin.atlas.map.dao.TbresResourcesClassifyDao;
import com.garralin.atlas.map.dao.TbresResourcesDao;
import com.garralin.atlas.map.dao.TbresResourcesPushLogDao;
import com.garralin.atlas.map.data.dao.TbDataServiceDao;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.datasource.bean.DataSourceType;
import com.garralin.atlas.map.datasource.bean.query.DataSourceAccessBean;
import com.garralin.atlas.map.datasource.dao.TbDsDatastoreDao;
import com.garralin.atlas.map.datasource.dto.TbdsDatastore;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.dto.TbresResources;
import com.garralin.atlas.map.dto.TbresResourcesClassify;
import com.garralin.atlas.map.dto.TbresResourcesPushLog;
import com.garralin.atlas.map.rescenter.custom.dao.TbresFavoriteDao;
import com.garralin.atlas.map.rescenter.custom.dao.TbresUsageApplyDao;
import com.garralin.atlas.map.rescenter.custom.dto.TbresUsageApply;
import com.garralin.atlas.map.rescenter.custom.service.ICustomCatalogNodeService;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogResourcesRelDao;
import com.garralin.atlas.map.rescenter.rescatalog.dao.VTbresResourcesNodeDao;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogResourcesRel;
import com.garralin.atlas.map.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.atlas.map.rescenter.resmain.bean.ResExtraMetaBean;
import com.garralin.atlas.map.rescenter.resmain.bean.meta.BaseFieldBean;
import com.garralin.atlas.map.rescenter.resmain.bean.meta.BaseSpatialMetaBean;
import com.garralin.atlas.map.rescenter.resmain.context.ResourceContext;
import com.garralin.atlas.map.rescenter.resmain.service.IBaseResourceService;
import com.garralin.atlas.map.rescenter.resmain.service.IResourceThumbService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTWriter;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring runs each public method in a transaction bound to the calling thread. The threads started
 * by getResourcesFileName and rsRecover take their own connections from the pool and work outside
 * that transaction, possibly after the calling method has returned.
 */
@Service
@Transactional
public class BaseResourceServiceImpl implements IBaseResourceService {

    private static final Logger logger = LoggerFactory.getLogger(BaseResourceServiceImpl.class);

    /**
     * 资源恢复标志
     * 0表示未恢复
     * 1表示资源表数据恢复完成
     */
    public static int recoverFlag = 0;
    /**
     * 导入文件名称存放在内存
     */
    private String importFileName = "";
    /**
     * Markers passed as the method argument of computNode2ResNum: PUTON_METHOD adds to node
     * counts, and any other string, including PUTOFF_METHOD, subtracts.
     */
    public static final String PUTON_METHOD = "PUTAWAY";
    public static final String PUTOFF_METHOD = "SOLD_OUT";
    /**
     * Amount subtracted from a bound node and each of its ancestors when unregister removes one
     * resource-to-node relation.
     */
    static final Integer RES_NUM_ONE = 1;
    static final String SORT_UPDATETIME = "f_update_time";
    static final String SORT_VISITNUM = "f_visit_num";
    static final String SORT_DOWNLOADNUM = "f_download_num";

    /**
     * Step added to a visit counter on each preview; a null counter is set to this value, so the
     * first preview yields 1.
     */
    static final Integer PREVIEW_NUM = 1;

    /**
     * Values of the source argument of previewService: PREVIEW_SOURCE_RESOURCE means the id is a
     * resource id whose sourceId names the service, and PREVIEW_SOURCE_WORK means the id is
     * already a service id.
     */
    static final Integer PREVIEW_SOURCE_RESOURCE = 2;

    static final Integer PREVIEW_SOURCE_WORK = 1;

    private final JdbcTemplate jdbcTemplate;
    private final TbresResourcesDao tbresResourcesDao;
    private final TbresCatalogResourcesRelDao relDao;
    private final TbresResourcesClassifyDao classifyDao;
    private final TbresResourcesPushLogDao resPushDao;
    private final TbresCatalogNodeDao tbresCatalogNodeDao;
    /**
     * relDao and tbresCatalogResourcesRelDao have the same type; this class uses one for deletes
     * and node lookups and the other for restore and per-resource queries.
     */
    private final TbresCatalogResourcesRelDao tbresCatalogResourcesRelDao;
    private final VTbresResourcesNodeDao resourcesNodeDao;
    private final TbresUsageApplyDao usageApplyDao;
    private final TbresCustomCatalogNodeDao catalogNodeDao;
    private final TbDsDatastoreDao datastoreDao;
    private final TbCustomServiceDao serviceDao;
    /**
     * Unlike the other collaborators, this one is set by field injection after construction, so it
     * cannot be used inside the constructor.
     */
    @Autowired
    private ICatalogNodeService catalogNodeService;
    private final IResourceThumbService resourceThumbService;
    private final ICustomCatalogNodeService customCatalogNodeService;
    final TbresFavoriteDao favoriteDao;
    private final TbDataServiceDao dataServiceDao;

    public BaseResourceServiceImpl(JdbcTemplate jdbcTemplate, TbresResourcesDao tbresResourcesDao,
                                   TbresCatalogResourcesRelDao relDao, IResourceThumbService resourceThumbService, TbresResourcesClassifyDao classifyDao, TbresResourcesPushLogDao resPushDao, TbresCatalogNodeDao tbresCatalogNodeDao,
                                   TbresCatalogResourcesRelDao tbresCatalogResourcesRelDao, VTbresResourcesNodeDao resourcesNodeDao, TbresUsageApplyDao usageApplyDao, TbresCustomCatalogNodeDao catalogNodeDao,
                                   TbDsDatastoreDao datastoreDao, TbCustomServiceDao serviceDao, ICustomCatalogNodeService customCatalogNodeService, TbresFavoriteDao favoriteDao, TbDataServiceDao dataServiceDao) {
        this.jdbcTemplate = jdbcTemplate;
        this.tbresResourcesDao = tbresResourcesDao;
        this.relDao = relDao;
        this.resourceThumbService = resourceThumbService;
        this.classifyDao = classifyDao;
        this.resPushDao = resPushDao;
        this.tbresCatalogNodeDao = tbresCatalogNodeDao;
        this.tbresCatalogResourcesRelDao = tbresCatalogResourcesRelDao;
        this.resourcesNodeDao = resourcesNodeDao;
        this.usageApplyDao = usageApplyDao;
        this.catalogNodeDao = catalogNodeDao;
        this.datastoreDao = datastoreDao;
        this.serviceDao = serviceDao;
        this.customCatalogNodeService = customCatalogNodeService;
        this.favoriteDao = favoriteDao;
        this.dataServiceDao = dataServiceDao;
    }

    /**
     * Pages resources from v_tbres_resources_node with two nested queries. An inner query selects
     * only the vids of the requested page, ordered by name when a name filter is set and by update
     * time otherwise. An outer query loads the full columns for those vids from
     * v_tbres_resources_apply_count. The result map holds the page under data and the unpaged
     * total under count.
     */
    @Override
    public Map<String, Object> list(BaseResourcesQueryBean filter, String ctxPath, Long userid) throws Exception {
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        String name = filter.getName();
        Boolean needWkt = filter.getNeedWkt();
        Boolean isRecursion = filter.getIsRecursion();
        Map<String, Object> map = new HashMap<>();
        StringBuffer baseSql = new StringBuffer();
        List<Object> paras = new ArrayList<>();

        // The where clause starts here so that every condition createQueryParam appends can begin
        // with and.
        baseSql.append("select vid,f_update_time,f_name from v_tbres_resources_node t where f_is_del = " + TbresResources.EXIST);

        // A null isRecursion counts as false, which restricts the query to the single node given
        // in the filter.
        createQueryParam(filter, baseSql, paras, isRecursion == null ? false : isRecursion);

        StringBuffer sqlStr = new StringBuffer();

        sqlStr.append("select vid from (");
        sqlStr.append(baseSql);
        sqlStr.append(") o");
        if (StringUtils.isNotEmpty(name)) {
            sqlStr.append(" order by f_name");
        } else {
            sqlStr.append(" order by f_update_time desc");
        }
        sqlStr.append(" limit ?");
        sqlStr.append(" offset ?");

        // Limit and offset must be the last two parameters, because the count query below drops
        // exactly two from the end. pageIndex is zero-based: rows 10 and pageIndex 2 give limit 10
        // offset 20, that is rows 21 to 30.
        paras.add(rows);
        paras.add(rows * pageIndex);

        String fields = "vid,f_name,f_type,f_userid,f_source_id,f_access,f_meta_data,f_update_time,f_create_time," +
                "f_period_time,f_ins_code,f_auth_type,f_preview_able,f_status,f_apply_count,f_region_code,f_source";
        if (needWkt != null && needWkt) {
            fields += ",st_astext(f_geom) as f_wkt";
        }

        // The page limit lives in the subquery, so the outer query needs none of its own and only
        // re-sorts the page by update time.
        String sql = "select " + fields + " from v_tbres_resources_apply_count" +
                " where vid in (" + sqlStr.toString() + ") order by f_update_time desc";

        StringBuffer countSql = new StringBuffer();
        countSql.append("select count(*) from (");
        countSql.append(baseSql);
        countSql.append(") o");
        Object[] array = new Object[paras.size()];
        Object[] parasArr = paras.toArray(array);

        // Reuses the filter parameters without the trailing limit and offset, since countSql wraps
        // baseSql without paging; the Long result is unboxed into count.
        long count = jdbcTemplate.queryForObject(countSql.toString(), Arrays.copyOfRange(array,
                0, array.length - 2), Long.class);

        long time = System.currentTimeMillis();

        // parasArr holds the same values as array, so the count and the page query see the filter
        // parameters in the order createQueryParam added them.
        List<ResourcesMetaBean> result = jdbcTemplate.query(sql, parasArr, new RowMapper<ResourcesMetaBean>() {
            @Override
            public ResourcesMetaBean mapRow(ResultSet rs, int i) throws SQLException {
                ResourcesMetaBean res = new ResourcesMetaBean();
                res.setId(rs.getString("vid"));
                res.setName(rs.getString("f_name"));
                res.setType(rs.getInt("f_type"));
                res.setUserid(rs.getLong("f_userid"));
                res.setSourceId(rs.getString("f_source_id"));
                res.setAccess(rs.getString("f_access"));
                res.setMetaData(rs.getString("f_meta_data"));
                res.setUpdateTime(rs.getDate("f_update_time"));
                res.setCreateTime(rs.getDate("f_create_time"));
                res.setPeriodTime(rs.getDate("f_period_time"));
                res.setInsCode(rs.getString("f_ins_code"));
                res.setAuthType(rs.getInt("f_auth_type"));
                res.setPreviewAble(rs.getInt("f_preview_able"));
                res.setStatus(rs.getInt("f_status"));
                res.setApplyCount(rs.getInt("f_apply_count"));
                res.setRegionCode(rs.getString("f_region_code"));
                res.setSource(rs.getInt("f_source"));
                if (needWkt != null && needWkt) {
                    res.setWkt(rs.getString("f_wkt"));
                }
                // Every row of one call shares the same time value, so thumbnail URLs differ from
                // call to call but not between rows.
                res.setThumb("/atlas-map/resources/thumb/thumb.do?id=" + res.getId() + "&time=" + time);
                // Rows whose top category is a service and whose second category is not a URL
                // service keep their access JSON as stored. For all other rows, if the access JSON
                // has a user key, user and password are blanked before the bean is returned.
                if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType())) &&
                        !ResourcesTypeConstants.URL_SERVICE.equals(ResourcesTypeManager.getSecondCategory(res.getType()))) {
                    //服务被过滤掉的条件
                } else {
                    JSONObject jAccess = JSON.parseObject(res.getAccess());
                    if (jAccess.containsKey("user")) {
                        jAccess.put("user", "");
                        jAccess.put("password", "");
                        res.setAccess(jAccess.toJSONString());
                    }
                }
                return res;
            }
        });

        List<String> resIdsList = result.stream().map(res -> res.getId()).collect(Collectors.toList());

        // Region names come from a second query keyed by resource id, with one placeholder per id
        // on the page; three rows give in (?,?,?). Ids with no matching region code keep no region
        // string.
        if (result != null && result.size() > 0) {
            String holder = resIdsList.stream().map(id -> "?").collect(Collectors.joining(","));
            String regionSql = "SELECT a.f_id as id, b.f_whole_name as name FROM tbres_resources a,tbmap_custom_region b" +
                    "  WHERE a.f_region_code = b.f_code and a.f_id in (" + holder + ")";

            Map<String, String> regionMap = new HashMap<>();
            // The row mapper is used only to fill regionMap; the empty maps it returns are
            // discarded.
            jdbcTemplate.query(regionSql, resIdsList.toArray(), (rs, rowNum) -> {
                regionMap.put(rs.getString("id"), rs.getString("name"));
                return new HashMap<>();
            });

            for (int i = 0; i < result.size(); i++) {
                ResourcesMetaBean bean = result.get(i);
                String regionStr = regionMap.get(bean.getId());
                if (StringUtils.isNotEmpty(regionStr)) {
                    bean.setRegionStr(regionStr);
                }
            }
        }

        map.put("data", result);
        map.put("count", count);
        return map;
    }

    /**
     * Loads a resource by id whatever its status or delete flag, and throws a BusinessException
     * when none exists.
     */
    @Override
    public TbresResources detail(String id) {
        Optional<TbresResources> optional = tbresResourcesDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("资源不存在");
        }
        return optional.get();
    }

    /**
     * Builds a view bean from the resource held in the context. Unless ignoreAuth is true, a
     * caller who is not the owner only sees a resource that is published and not deleted;
     * otherwise the not-found BusinessException is raised. The thumbnail falls back to the default
     * image as a JPEG data URI, the apply count is reset to 0, and the region name and formatted
     * WKT are added when present.
     */
    @Override
    public ResourcesMetaBean detail(ResourceContext ctx, Boolean withApply, Boolean useTransmit, Boolean ignoreAuth, String ctxPath, Long userid) throws URISyntaxException {
        TbresResources res = ctx.getRes();
        //权限判断
        if (!ignoreAuth) {
            if (!res.getUserid().equals(userid)) {
                if (!ObjectUtils.equals(res.getStatus(), TbresResources.PUBLISHED) || ObjectUtils.equals(res.getIsDel(), TbresResources.DELETED)) {
                    throw new BusinessException("该资源不存在");
                }
            }
        }
        ResourcesMetaBean resBean = new ResourcesMetaBean();
        String id = res.getId();
        BeanCopyUtil.copyBean(res, resBean);
        // An IOException while reading the default image leaves the thumb empty and only prints
        // the stack trace.
        if (StringUtils.isEmpty(resBean.getThumb())) {
            try {
                byte[] thumb = resourceThumbService.getDefaultThumb();
                String base64 = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(thumb);
                resBean.setThumb(base64);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        resBean.setApplyCount(0);
        String regionCode = resBean.getRegionCode();
        if (StringUtils.isNotEmpty(regionCode)) {
            String sql = "SELECT f_whole_name FROM tbmap_custom_region " +
                    " WHERE f_code = ? " +
                    " ORDER BY f_code LIMIT 1";
            // queryForObject expects exactly one row. LIMIT 1 keeps duplicate codes from failing
            // the call, while a code with no region row makes Spring throw
            // EmptyResultDataAccessException.
            String name = jdbcTemplate.queryForObject(sql, new Object[]{regionCode}, String.class);
            if (StringUtils.isNotEmpty(name)) {
                resBean.setRegionStr(name);
            }
        }

        //处理wkt
        Geometry geom = res.getGeom();
        if(geom != null){
            WKTWriter wktWriter = new WKTWriter();
            // writeFormatted produces indented multi-line WKT, unlike the single-line st_astext
            // output used by the list queries.
            String wkt = wktWriter.writeFormatted(geom);
            resBean.setWkt(wkt);
        }

        return resBean;
    }

    /**
     * Detaches every resource from the given nodes, then unpublishes those no longer bound to any
     * published node.
     */
    @Override
    public void putoffByNodeIds(List<String> nodeIds, Long userid) {
        List<Map<String, Object>> resAndNodeIds = new ArrayList<>();
        // The resource ids are read before the relations are deleted; after deleteByNodeId this
        // query would find nothing to unpublish.
        if (nodeIds != null && !nodeIds.isEmpty()) {
            String holder = nodeIds.stream().map(id -> "?").collect(Collectors.joining(","));
            String resAndNodeSql = "select f_res_id,f_node_id from tbres_catalog_resources_rel where f_node_id in (" + holder + ") ";
            resAndNodeIds = jdbcTemplate.queryForList(resAndNodeSql, nodeIds.toArray());
        }

        relDao.deleteByNodeId(nodeIds);

        if (resAndNodeIds != null && resAndNodeIds.size() > 0) {
            List<String> resIdList = resAndNodeIds.stream().map(res -> (String) res.get("f_res_id")).collect(Collectors.toList());

            // The list may hold the same resource id once for each node it was bound to.
            updatePutOffResByStatus(resIdList);
        }
    }

    /**
     * Pages the export and import push log newest first, with pageIndex zero-based as in list. The
     * total comes from a separate count(*) whose single row is read through its num alias.
     */
    @Override
    public Map<String, Object> getResExportLog(int pageIndex, int rows) {
        List<Object> params = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        String sql = "select * from tbres_resources_push_log ORDER BY f_operation_time desc limit ? offset ?";
        params.add(rows);
        params.add(rows * pageIndex);

        List<TbresResourcesPushLog> result = jdbcTemplate.query(sql, params.toArray(), new RowMapper<TbresResourcesPushLog>() {
            @Override
            public TbresResourcesPushLog mapRow(ResultSet rs, int i) throws SQLException {
                TbresResourcesPushLog res = new TbresResourcesPushLog();
                res.setId(rs.getString("f_id"));
                res.setFileName(rs.getString("f_file_name"));
                res.setOperation(rs.getString("f_operation"));
                res.setOperationTime(rs.getDate("f_operation_time"));
                return res;
            }
        });

        String countSql = "select count(*) as num from tbres_resources_push_log";
        List<Map<String, Object>> countList = jdbcTemplate.queryForList(countSql);

        map.put("data", result);
        map.put("count", countList.get(0).get("num"));
        return map;
    }


    /**
     * Creates or updates a resource from JSON. The owner defaults to -1 when userid is null,
     * creation and update time are both set to now, the delete flag defaults to
     * TbresResources.EXIST, and the status is isPublish when given and otherwise the status in the
     * JSON. After validation, spatial fields are derived only when the JSON has no id; time
     * metadata and the secret flag are then normalised before saving.
     */
    @Override
    public TbresResources register(String json, Integer isPublish, String nodeId, Long userid) throws Exception {
        if (userid == null) {
            userid = -1L;
        }
        TbresResources res = JSON.parseObject(json, TbresResources.class);
        Date now = new Date();
        res.setCreateTime(now);
        res.setUpdateTime(now);
        res.setUserid(userid);
        //设置是否删除
        Integer isDel = res.getIsDel() == null ? TbresResources.EXIST : res.getIsDel();
        res.setIsDel(isDel);
        isPublish = isPublish == null ? res.getStatus() : isPublish;
        res.setStatus(isPublish);

        // Throws before anything is saved when a vector data source cannot be reached or its
        // geometry or spatial reference does not match the metadata; it may also rewrite access
        // and metaData.
        checkResourcesValid(res);
        String resId = res.getId();

        // Resources that arrive with an id keep whatever geometry the JSON supplied;
        // buildSpatialInfo runs only for new ones.
        if (StringUtils.isEmpty(resId)) {
            //构造空间信息
            buildSpatialInfo(res);
        }

        //处理涉密标识和时间类型元数据
        handleMetaData(res);

        //保存资源
        TbresResources newres = tbresResourcesDao.save(res);
        //绑定资源节点关系
        if (!StringUtils.isEmpty(nodeId)) {
            // Binds the resource using the id returned by save, which for a new resource is the
            // generated one.
            catalogNodeService.bindResNode(nodeId, newres.getId(), null, false);
        }
        // Applies only to newly created resources. An external resource whose simplified geometry
        // has more than 1000 coordinates is simplified in the database with tolerance 0.001, in
        // the units of its coordinate system, which are degrees for SRID 4326. The entity returned
        // here still carries the geometry as it was before that SQL update.
        if (!StringUtils.isNotEmpty(resId)) {
            //外部来源且坐标点过多时简化空间范围
            if (TbresResources.SOURCE_EXTERNAL.equals(newres.getSource()) && newres.getSgeom() != null && newres.getSgeom().getCoordinates().length > 1000) {
                String sql = "update tbres_resources set f_sgeom = st_simplify(f_sgeom, 0.001) where f_id = ?";
                jdbcTemplate.update(sql, newres.getId());
            }
        }

        return newres;
    }

    /**
     * Soft-deletes every resource in the context, then subtracts one from each node the resource
     * is bound to and from all that node's ancestors, and finally removes those relations. The
     * relations must be read before deleteByResIds runs, or the counts would not be adjusted. A
     * null or empty list does nothing.
     */
    @Override
    public void unregister(ResourceContext ctx) {
        //软删除
        List<TbresResources> resList = ctx.getResList();
        if (resList != null && !resList.isEmpty()) {
            tbresResourcesDao.unregister(resList.stream().map(res -> res.getId()).collect(Collectors.toList()));
            //获取当前删除资源绑定的目录节点
            List<String> resIdList = resList.stream().map(res -> res.getId()).collect(Collectors.toList());
            // Issues one query per resource id, using the QuerySpecification filter string format
            // Q_field_type_op=value.
            for (String resId : resIdList) {
                List<String> filterList = new ArrayList<>();
                filterList.add("Q_resId_S_EQ=" + resId);
                String filterParam = StringUtils.join(filterList, ";");
                List<TbresCatalogResourcesRel> resourcesRelList = tbresCatalogResourcesRelDao.findAll(
                        new QuerySpecification(filterParam));
                //更新对应节点的资源数
                for (TbresCatalogResourcesRel resourcesRel : resourcesRelList) {
                    // A relation that points to an absent node makes get() throw
                    // NoSuchElementException, which ends the method.
                    TbresCatalogNode node = tbresCatalogNodeDao.findById(resourcesRel.getNodeId()).get();

                    computNode2ResNum(node, RES_NUM_ONE, PUTOFF_METHOD);
                }
            }
            //删除目录与资源的关联关系
            relDao.deleteByResIds(resIdList);

        }
    }

    /**
     * Registers each element of a JSON array through register with the same status, node and user.
     * A parse failure, or the first element that fails, ends in a BusinessException, so the
     * elements after it are not registered. The return value is always an empty string.
     */
    @Override
    public String multRegister(String json, Integer published, String nodeId, Long userid) throws Exception {
        JSONArray jsonArray = null;

        try {
            jsonArray = JSON.parseArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("数据解析失败");
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            try {
                register(jsonArray.getJSONObject(i).toJSONString(), published, nodeId, userid);
            } catch (Exception e) {
                e.printStackTrace();
                throw new BusinessException("资源注册失败");
            }
        }

        return "";
    }

    /**
     * Publishes the given resources and binds them to a node. Ids already on the node are left out
     * of the count update and the new relations. With ids a, b and c, and a node already holding b
     * and x, the node and each ancestor gain 2, relations are created for a and c, and 2 is
     * returned, the number of resources the node held before.
     */
    @Override
    public int puton(String nodeId, String resIds, Long userid) {
        // resIds is a JSON array string of ids; the parsed list is later modified in place by
        // removeAll.
        List<String> resIdList = JSON.parseArray(resIds, String.class);
        String filterParam = "Q_status_N_EQ=" + TbresResources.UN_PUBLISHED;
        filterParam += ";Q_id_S_IN=" + StringUtils.join(resIdList, ",");
        List<TbresResources> data = tbresResourcesDao.findAll(new QuerySpecification(filterParam));
        TbresCatalogNode catalogNode = tbresCatalogNodeDao.findById(nodeId).orElse(null);
        //更新资源状态为已发布
        tbresResourcesDao.updateStatus(TbresResources.PUBLISHED, resIdList);

        Date now = new Date(System.currentTimeMillis());
        List<TbresCatalogResourcesRel> relList = new ArrayList<>();

        //获取当前节点上已有的资源
        List<String> resIdsOnNode = relDao.getResIdsByNodeId(nodeId);

        //判断是否有重复的资源id
        int size = resIdsOnNode.size();
        // After this line resIdList holds only ids not yet bound to the node, which both the count
        // update and the new relations use.
        resIdList.removeAll(resIdsOnNode);
        //更新节点及上级节点的资源数
        computNode2ResNum(catalogNode, resIdList.size(), PUTON_METHOD);

        for (String resId : resIdList) {
            // Each relation is built with a null id and takes the node's catalog id.
            relList.add(new TbresCatalogResourcesRel(null, nodeId, resId, now, catalogNode.getCatalogId()));
        }
        relDao.saveAll(relList);
        return size;
    }

    /**
     * Adds num to the node's resource count for PUTON_METHOD and subtracts it for any other
     * method, saves the node, then repeats for the parent found by pid until a lookup returns
     * nothing. With a three-level chain and num 2, each of the three nodes changes by 2, with one
     * save per level.
     */
    @Override
    public void computNode2ResNum(TbresCatalogNode catalogNode, Integer num, String method) {
        if (method.equals(PUTON_METHOD)) {
            catalogNode.setResNum(catalogNode.getResNum() + num);
        } else {
            catalogNode.setResNum(catalogNode.getResNum() - num);
        }

        // pid is read before saving. The save result is not used, so the next level is looked up
        // by id from the database.
        String pid = catalogNode.getPid();
        tbresCatalogNodeDao.save(catalogNode);

        //找到上级节点更新资源数
        Optional<TbresCatalogNode> optional = tbresCatalogNodeDao.findById(pid);
        if (optional.isPresent()) {
            computNode2ResNum(optional.get(), num, method);
        }
    }

    /**
     * Removes the given resources from one node and subtracts the number of relations actually
     * deleted from that node and its ancestors. It then unpublishes those resources not bound to
     * any other published node. The node must exist, since the Optional is unwrapped with get().
     */
    @Override
    public void putoff(HttpServletRequest request, String nodeId, String resIds, Long userid) {
        List<String> resIdList = JSON.parseArray(resIds, String.class);

        //去掉目录与资源的关系
        int removed = relDao.delete(nodeId, resIdList);

        //更改每次树上资源数量
        computNode2ResNum(tbresCatalogNodeDao.findById(nodeId).get(), removed, PUTOFF_METHOD);

        // Runs after the relations are deleted, so only other nodes count as keeping a resource
        // published.
        updatePutOffResByStatus(resIdList);
    }

    /**
     * Rewrites the time-typed metadata of every resource to epoch milliseconds. The classify of
     * each resource's type lists its metadata fields, and entries of type 3 are converted.
     * Resources without a classify or without field definitions are skipped, and for the rest the
     * whole metadata is written back even when nothing changed.
     */
    @Override
    public void updateTime() {
        String sql = "select f_id,f_type,f_meta_data from tbres_resources";
        List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql);
        for (Map map : maps) {
            String id = map.get("f_id").toString();
            // f_type is cast to Long, so the column must come back from JDBC as a bigint; any
            // other type fails the cast.
            Integer type = ((Long) map.get("f_type")).intValue();
            String md = map.get("f_meta_data").toString();
            JSONObject metaData = JSON.parseObject(md);
            TbresResourcesClassify classify = classifyDao.findByType(type);
            if (classify == null) {
                continue;
            }
            List<ResExtraMetaBean> resExtraMetaBeans = JSON.parseArray(classify.getMetaData(), ResExtraMetaBean.class);
            if (resExtraMetaBeans == null || resExtraMetaBeans.isEmpty()) {
                continue;
            }
            String time = null;
            try {
                // The format is chosen by a marker character: a value containing T uses the
                // date-time pattern, one containing - uses year-month-day, and one containing /
                // uses day/month/year. The T check comes first because date-time strings also
                // contain -. Values with none of these markers, such as numbers already converted,
                // are left as they are.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat format3 = new SimpleDateFormat("dd/MM/yyyy");
                for (ResExtraMetaBean bean : resExtraMetaBeans) {
                    if (bean.getType() != null && bean.getType().intValue() == 3) {
                        time = metaData.getString(bean.getName());
                        if (StringUtils.isNotEmpty(time) && time.contains("T")) {
                            metaData.put(bean.getName(), format1.parse(time).getTime());
                            continue;
                        }
                        if (StringUtils.isNotEmpty(time) && time.contains("-")) {
                            metaData.put(bean.getName(), format2.parse(time).getTime());
                            continue;
                        }
                        if (StringUtils.isNotEmpty(time) && time.contains("/")) {
                            metaData.put(bean.getName(), format3.parse(time).getTime());
                            continue;
                        }
                    }
                }
                tbresResourcesDao.updateMetaData(id, metaData.toJSONString());
            } catch (Exception e) {
                // A parse failure in any field stops the whole run with a BusinessException naming
                // the value that failed.
                logger.error(e.getMessage());
                throw new BusinessException("时间类型元数据格式错误：" + time);
            }

        }
    }

    /**
     * Starts an export of the resources created since the last export and returns its file name at
     * once. The start time is endTime in ./config/rsExport.properties, or a fixed initial value
     * when that file does not exist. The JSON part is written before returning; the COPY dump,
     * zip, properties update and push log entry run on a background thread. The returned name may
     * therefore refer to a zip that does not exist yet, and failures on that thread never reach
     * the caller.
     */
    @Override
    public String getResourcesFileName() {
        JSONObject obj = new JSONObject();
        Properties pps = new Properties();
        String uuid = null;
        try {
            File file = new File("./config/rsExport.properties");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            if (!file.exists()) {
                date = sdf.parse("2020-07-00 00:00:00");
            } else {
                try (InputStream ppsIn = new FileInputStream(file.getCanonicalPath())) {
                    pps.load(ppsIn);
                }
                // endTime must match the yyyy-MM-dd HH:mm:ss pattern that updateRsExportPps
                // writes.
                date = sdf.parse(pps.getProperty("endTime"));
            }
            String fileNamePrefix = sdf1.format(date);
            Date date1 = date;

            // The Date is inserted as text through Date.toString, the same way getResourcesData
            // builds its COPY query, so the JSON and the dump use the same condition.
            String sql = "select f_id,f_type,f_create_time from tbres_resources where f_create_time>='" + date + "' ORDER BY f_create_time asc";
            List<Map<String, Object>> rsList = jdbcTemplate.queryForList(sql);

            // Each helper builds an IN list from the rows before it. An empty rsList makes the
            // placeholder trimming throw, and the export fails with a BusinessException.
            obj.put("rsc", getResourcesClassifyList(rsList));
            List<Map<String, Object>> relList = getCatalogResourcesRelList(rsList);
            obj.put("catalogResourcesRel", relList);
            obj.put("catalogNode", getCatalogNodeList(relList));
            // rs.json is written now; the thread later zips this file together with the dump.
            File rsJsonFile = writeJsonToFile(obj.toJSONString());
            // Rows are ordered by f_create_time ascending, so the last row holds the newest
            // creation time, which is used for the file name and later as the next endTime.
            Object suffixObj = rsList.get(rsList.size() - 1).get("f_create_time");
            // String.valueOf of a JDBC timestamp ends in a fraction such as .0, and removing the
            // last two characters leaves yyyy-MM-dd HH:mm:ss for sdf. The file name is the start
            // time and this time, each as yyyyMMddHHmmss, joined by a hyphen.
            String suffixTime = String.valueOf(suffixObj).substring(0, String.valueOf(suffixObj).length() - 2);
            Date suffixDate = sdf.parse(suffixTime);
            String fileNameSuffix = sdf1.format(suffixDate);
            String fileName = fileNamePrefix + "-" + fileNameSuffix;
            uuid = fileName;
            // The thread uses rsList, date1, fileName and rsJsonFile after this method has
            // returned, so they must stay unchanged here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String prefixPathName = System.getProperty("java.io.tmpdir") + File.separator;
                        File rsFile = getResourcesData(prefixPathName, date1);
                        File[] files = {rsJsonFile, rsFile};
                        // The archive is written under a .zip.tmp name and renamed afterwards, so
                        // a file with the final .zip name appears only once compression has
                        // finished.
                        String targetPath = prefixPathName + fileName + ".zip.tmp";
                        ZipUtils.compress(files, targetPath);
                        File file = new File(targetPath);
                        File newFile = new File(prefixPathName + fileName + ".zip");
                        // endTime advances only after the archive exists; if zipping fails, the
                        // next export starts from the same time.
                        file.renameTo(newFile);

                        //修改配置文件中最后下载时间
                        updateRsExportPps(rsList.get(rsList.size() - 1).get("f_create_time"));

                        //下载日志存入数据库
                        respushLog(1, new Date(), fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This is thrown inside the worker thread, so it only ends that thread.
                        throw new BusinessException("写入或压缩文件失败");
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
        return uuid;
    }

    /**
     * Loads every catalog-resource relation of the exported resources. Ids are quoted and joined,
     * so ids a and b give 'a','b' once the trailing comma is cut; with an empty list there is
     * nothing to cut and substring throws.
     */
    private List<Map<String, Object>> getCatalogResourcesRelList(List<Map<String, Object>> rList) {
        StringBuilder placeHolder = new StringBuilder();
        for (Map<String, Object> map : rList) {
            Object obj = map.get("f_id");
            placeHolder.append("'").append(obj).append("',");
        }
        placeHolder = new StringBuilder(placeHolder.substring(0, placeHolder.length() - 1));
        String sql = "select * from tbres_catalog_resources_rel where f_res_id in (" + placeHolder + ")";
        List<Map<String, Object>> relList = jdbcTemplate.queryForList(sql);
        return relList;
    }

    /**
     * Loads the nodes bound to the exported relations plus all their descendants. The recursive
     * CTE starts from the bound node ids and keeps adding rows whose f_pid is a node already
     * found, and distinct removes repeats.
     */
    private List<Map<String, Object>> getCatalogNodeList(List<Map<String, Object>> relList) {
        StringBuilder placeHolder = new StringBuilder();
        // The HashSet only removes rows that are equal as whole maps, so the same node id can
        // still appear twice, which the IN list tolerates.
        Set<Map<String, Object>> relSet = new HashSet<>(relList);
        for (Map<String, Object> cMap : relSet) {
            Object obj = cMap.get("f_node_id");
            placeHolder.append("'").append(obj).append("',");
        }
        placeHolder = new StringBuilder(placeHolder.substring(0, placeHolder.length() - 1));
        String sql = "SELECT * from tbres_catalog_node where f_id in (with RECURSIVE cte as(" +
                "select a.f_id,a.f_pid from tbres_catalog_node a where f_id in (" + placeHolder + ") union all " +
                "select k.f_id,k.f_pid from tbres_catalog_node k inner join cte c on c.f_id = k.f_pid)" +
                "select distinct f_id from cte)";
        List<Map<String, Object>> cnList = jdbcTemplate.queryForList(sql);
        return cnList;
    }

    /**
     * Replaces the properties file with a single line endTime = <time>, cutting the last two
     * characters of the timestamp text as getResourcesFileName does. The next export reads it back
     * with the yyyy-MM-dd HH:mm:ss pattern, and Properties.load accepts the spaces around =.
     */
    private void updateRsExportPps(Object time) {
        OutputStreamWriter osw = null;
        String endTime = "endTime = " + String.valueOf(time).substring(0, String.valueOf(time).length() - 2);
        try {
            File file = new File("./config/rsExport.properties");
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            osw = new OutputStreamWriter(new FileOutputStream(file.getCanonicalPath()), StandardCharsets.UTF_8);
            osw.write(endTime);
            osw.flush();
        } catch (Exception e) {
            throw new BusinessException("修改配置文件最后下载时间失败");
        } finally {
            try {
                osw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the JSON to rs.json in the system temp directory, replacing any earlier file, so
     * every export uses this one path.
     */
    private File writeJsonToFile(String jsonString) {
        File file = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            String tempDir = System.getProperty("java.io.tmpdir");
            String jsonPath = tempDir + File.separator + "rs.json";
            file = new File(jsonPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            osw = new OutputStreamWriter(new FileOutputStream(jsonPath), StandardCharsets.UTF_8);
            bw = new BufferedWriter(osw);
            bw.write(jsonString);
            bw.flush();
        } catch (Exception e) {
            throw new BusinessException("写入json文件失败");
        } finally {
            try {
                osw.close();
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return file;
    }

    /**
     * Loads the classify rows for every type among the exported resources. Types are numeric and
     * joined without quotes, so types 101 and 205 give in (101,205); repeated types simply repeat
     * inside the IN list.
     */
    private List<Map<String, Object>> getResourcesClassifyList(List<Map<String, Object>> cList) {
        StringBuilder placeHolder = new StringBuilder();
        Set<Map<String, Object>> cSet = new HashSet<>(cList);
        for (Map<String, Object> cMap : cSet) {
            Object obj = cMap.get("f_type");
            placeHolder.append(obj).append(",");
        }
        placeHolder = new StringBuilder(placeHolder.substring(0, placeHolder.length() - 1));
        String sql = "select * from tbres_resources_classify where f_type in (" + placeHolder + ")";
        return jdbcTemplate.queryForList(sql);
    }

    /**
     * Dumps the exported resource rows into rs.txt under prefixPathName with PostgreSQL COPY TO
     * STDOUT as comma-delimited text written in UTF-8. The connection comes from the Druid pool
     * bean named dataSource and is unwrapped to the driver's BaseConnection, which CopyManager
     * requires. The writer, the stream and the connection are closed in that order.
     */
    private File getResourcesData(String prefixPathName, Date date) {
        String filePath = prefixPathName + "rs.txt";
        DruidDataSource dataSource = (DruidDataSource) SpringContextHolder.getBean("dataSource");
        Connection con = null;
        OutputStream out = null;
        Writer writer = null;
        try {
            con = dataSource.getConnection();
            CopyManager cm = new CopyManager(con.unwrap(BaseConnection.class));

            StringBuffer sb = new StringBuffer();
            // The command becomes copy (select ... ) TO STDOUT WITH DELIMITER ',', the same format
            // rsRecover reads back with COPY FROM STDIN.
            String sql = "select * from tbres_resources where f_create_time>='" + date + "' ORDER BY f_create_time asc";
            sb.append("copy (");
            sb.append(sql);
            sb.append(" ) TO STDOUT ");
            sb.append("WITH DELIMITER '");
            sb.append(",");
            sb.append("'");
            String copySql = sb.toString();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);

            // copyOut streams the query result into writer; the row count it returns is not used.
            long rCount = cm.copyOut(copySql, writer);
            return file;
        } catch (Exception e) {
            logger.error("导出tbres_resources数据异常", e);
            throw new BusinessException(e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logger.error("关闭连接异常", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("关闭连接异常", e);
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    logger.error("关闭连接异常", e);
                }
            }
        }
    }

    /**
     * 在后台线程中将上传的资源数据恢复到资源表
     */
    @Override
    public void rsRecover(File rsFile) {
        // Recovery runs on its own thread and connection, and the caller returns at once. Steps:
        // clone the table layout into import_tbres_resources, COPY the file into it, delete main
        // rows with the same ids, COPY the same file again into the main table, then drop the
        // clone in finally. The clone has a fixed name, so recoveries have to run one at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DruidDataSource dataSource = (DruidDataSource) SpringContextHolder.getBean("dataSource");
                Connection con = null;
                InputStream in = null;
                Statement stat = null;
                try {
                    con = dataSource.getConnection();
                    CopyManager cm = new CopyManager(con.unwrap(BaseConnection.class));

                    //创建临时表
                    String cSql = "create table import_tbres_resources as select * from tbres_resources limit 0;";
                    // limit 0 copies the column layout of tbres_resources without any rows, so the
                    // file's columns line up with both tables.
                    stat = con.createStatement();
                    stat.executeUpdate(cSql);
                    logger.info("创建临时表成功");

                    //将上传数据导入临时表
                    StringBuffer sb1 = new StringBuffer();
                    sb1.append("copy ");
                    sb1.append("import_tbres_resources");
                    sb1.append(" from STDIN  ");
                    sb1.append("WITH DELIMITER '");
                    sb1.append(",");
                    sb1.append("'");
                    in = new FileInputStream(rsFile);
                    // The temp table only serves to learn the ids in the file, so that existing
                    // rows with those ids are removed before the main COPY adds the file's rows.
                    cm.copyIn(sb1.toString(), in);

                    //删除主表中与临时表id相同的数据
                    String deleteIdSql = "delete from tbres_resources where f_id in (select f_id from import_tbres_resources)";
                    stat.executeUpdate(deleteIdSql);
                    logger.info("删除相同数据成功");

                    StringBuffer sb = new StringBuffer();
                    sb.append("copy ");
                    sb.append("tbres_resources");
                    sb.append(" from STDIN  ");
                    sb.append("WITH DELIMITER '");
                    sb.append(",");
                    sb.append("'");

                    logger.info("开始写入资源表");
                    long time1 = System.currentTimeMillis();
                    // The first COPY consumed the stream, so the file is reopened for the second
                    // pass.
                    in.close();
                    in = new FileInputStream(rsFile);
                    cm.copyIn(sb.toString(), in);
                    // Set only after both COPY steps succeed; a failure leaves the flag at its
                    // previous value, and nothing in this class resets it.
                    recoverFlag = 1;
                    logger.info("数据写入成功,用时：" + (System.currentTimeMillis() - time1) + "毫秒");

                } catch (Exception e) {
                    logger.error("导入数据异常", e);
                    throw new BusinessException(e.getMessage());
                } finally {
                    // The temp table is dropped through the same statement before it is closed.
                    // This happens on success and on failure, as long as the statement was
                    // created.
                    if (stat != null) {
                        try {
                            String dSql = "drop table import_tbres_resources";
                            stat.executeUpdate(dSql);
                            stat.close();
                        } catch (SQLException e) {
                            logger.error("关闭连接异常", e);
                        }
                    }
                    if (con != null) {
                        try {
                            con.close();
                        } catch (SQLException e) {
                            logger.error("关闭连接异常", e);
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            logger.error("关闭连接异常", e);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Saves the uploaded zip to a temp file, extracts it into a new folder <tmpdir>/rsData/<random
     * UUID> and returns that folder's path; the temp upload is deleted whether or not extraction
     * succeeds. It also stores the upload's base name in importFileName for the push log entry
     * that otherRecover writes, so it has to run before otherRecover on the same service instance.
     */
    @Override
    public String decompressionRsFile(MultipartFile file) {
        File rsFile = null;
        String rsFolder = System.getProperty("java.io.tmpdir") + File.separator + "rsData" + File.separator + UUID.randomUUID();
        try {
            //资源导入恢复时保存的文件名称
            String rsFileName = file.getOriginalFilename();
            // The base name stops at the first dot, so a.b.zip gives a. A name without a dot makes
            // substring throw, which ends in the BusinessException below.
            importFileName = rsFileName.substring(0, rsFileName.indexOf("."));

            //临时文件
            String prefix = rsFileName.substring(rsFileName.lastIndexOf("."));
            // The suffix keeps the upload's extension, such as .zip; the prefix is the text of a
            // new Random object.
            rsFile = File.createTempFile(new Random().toString(), prefix);
            file.transferTo(rsFile);

            // Entry names are decoded as GB18030, so archives written with that encoding keep
            // their non-ASCII file names.
            ZipFile zipFile = new ZipFile(rsFile, "GB18030");
            String rsFolderPath = new File(rsFolder).getCanonicalPath() + File.separator;

            //循环对每一个文件或目录进行解压缩操作
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entries whose canonical path does not start with the target folder plus a
                // separator, such as ../x, are skipped instead of being written outside that
                // folder.
                File fileFolder = new File(rsFolder, entry.getName());
                //跳过解压路径不在目标目录内的条目
                if (!fileFolder.getCanonicalPath().startsWith(rsFolderPath)) {
                    continue;
                }
                // Directory entries only create folders. For file entries the parent folder is
                // created first, because archives need not list directories before their files.
                if (entry.isDirectory()) {  //如果是目录，就在本地对应的创建该目录
                    fileFolder.mkdirs();
                } else {    //如果是文件，就把文件拷贝到本地对应的目录当中
                    File parent = fileFolder.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    try (InputStream entryIn = zipFile.getInputStream(entry);
                         OutputStream entryOut = new FileOutputStream(fileFolder)) {
                        IOUtils.copy(entryIn, entryOut);
                    }
                }
            }
            zipFile.close();

        } catch (Exception e) {
            throw new BusinessException("上传文件解压失败");
        } finally {
            //删除临时文件
            if (rsFile != null) {
                rsFile.delete();
            }
        }
        return rsFolder;
    }

    /**
     * Restores the classify, catalog relation and catalog node rows from the exported JSON file,
     * then logs an import entry named after importFileName. The file is read as UTF-8 one
     * character at a time. Any read failure, and any restore failure, each become a single
     * BusinessException.
     */
    @Override
    public void otherRecover(File otherFile) {
        String jsonStr = "";
        try {
            FileReader fileReader = new FileReader(otherFile);
            Reader reader = new InputStreamReader(new FileInputStream(otherFile),StandardCharsets.UTF_8);
            int ch = 0;
            StringBuilder sb = new StringBuilder();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            fileReader.close();
            reader.close();
            jsonStr = sb.toString();
        } catch (Exception e) {
            throw new BusinessException("json文件转换失败");
        }
        try {
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            // Each array is restored by its own helper, which stops at the first failing row with
            // its own BusinessException; the generic one below replaces it.
            recoverResourcesClassify(jsonObject.getJSONArray("rsc"));
            recoverCatalogResourcesRel(jsonObject.getJSONArray("catalogResourcesRel"));
            recoverCatalogNode(jsonObject.getJSONArray("catalogNode"));
            // importFileName is whatever the last decompressionRsFile call on this instance
            // stored, or the empty initial value if none has run.
            respushLog(0, new Date(), importFileName);
        } catch (Exception e) {
            throw new BusinessException("其他文件恢复失败");
        }
    }

    /**
     * Pages resources for the portal list. Both pagination values are required, and the filter SQL
     * comes from createQueryParam against v_tbres_resources_node with deleted rows excluded. For a
     * logged-in user each row then gets the status of the user's usage application, and some rows
     * are dropped according to the requested auth type. count is taken before that filtering, so
     * it can exceed the number of rows returned.
     */
    @Override
    public Map<String, Object> getResList(BaseResourcesQueryBean filter, Long userid) {
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        Boolean needWkt = filter.getNeedWkt();
        Boolean isRecursion = filter.getIsRecursion();
        Map<String, Object> map = new HashMap<>();
        if (rows == null || pageIndex == null) {
            throw new BusinessException("分页参数不能为空");
        }

        List<Object> params = new ArrayList<>();

        // Starts the where clause so that the clauses createQueryParam appends, each beginning
        // with and, stay valid.
        StringBuffer paramUrl = new StringBuffer("where f_is_del <> " + TbresResources.DELETED);
        try {
            // Any failure while building the conditions, such as loading child nodes, becomes a
            // generic BusinessException.
            createQueryParam(filter, paramUrl, params, isRecursion == null ? false : isRecursion);
        } catch (Exception e) {
            throw new BusinessException("获取资源失败");
        }

        String fields = "vid,f_name,f_type,f_userid,f_source_id,f_access,f_meta_data,f_update_time,f_create_time," +
                "f_period_time,f_ins_code,f_auth_type,f_preview_able,f_status,f_apply_count,f_region_code,f_source,f_is_secret," +
                "f_whole_name,f_visit_num,f_download_num,f_thumb,f_favorite";
        if (needWkt != null && needWkt) {
            fields += ",st_astext(f_geom) as f_wkt";
        }
        String fieldSortParam = fieldSort(filter);
        // Rows sort by the chosen column descending and then by vid, so rows with equal values
        // keep a fixed order across pages. Limit and offset stay the last two parameters for the
        // count query below.
        String querySql = "select " + fields + " from v_tbres_resources_node t " + paramUrl.toString() + " order by " + fieldSortParam + " desc, vid desc " +
                "limit ?  offset ? ";
        params.add(rows);
        params.add(rows * pageIndex);
        Long time = System.currentTimeMillis();
        List<ResourcesMetaBean> result = jdbcTemplate.query(querySql, params.toArray(), new RowMapper<ResourcesMetaBean>() {
            @Override
            public ResourcesMetaBean mapRow(ResultSet rs, int i) throws SQLException {
                ResourcesMetaBean res = new ResourcesMetaBean();
                res.setId(rs.getString("vid"));
                res.setName(rs.getString("f_name"));
                res.setType(rs.getInt("f_type"));
                res.setUserid(rs.getLong("f_userid"));
                res.setSourceId(rs.getString("f_source_id"));
                res.setAccess(rs.getString("f_access"));
                res.setMetaData(rs.getString("f_meta_data"));
                res.setUpdateTime(rs.getDate("f_update_time"));
                res.setCreateTime(rs.getDate("f_create_time"));
                res.setPeriodTime(rs.getDate("f_period_time"));
                res.setInsCode(rs.getString("f_ins_code"));
                res.setAuthType(rs.getInt("f_auth_type"));
                res.setPreviewAble(rs.getInt("f_preview_able"));
                res.setStatus(rs.getInt("f_status"));
                res.setApplyCount(rs.getInt("f_apply_count"));
                res.setRegionCode(rs.getString("f_region_code"));
                res.setSource(rs.getInt("f_source"));
                res.setIsSecret(rs.getBoolean("f_is_secret"));
                // isMine uses null-safe equality. A null userid never matches, because the owner
                // is read with getLong and so is never null.
                res.setIsMine(ObjectUtils.equals(userid, res.getUserid()));
                res.setVisitNum(rs.getInt("f_visit_num"));
                res.setDownloadNum(rs.getInt("f_download_num"));
                res.setRegionStr(rs.getString("f_whole_name"));
                res.setThumb(rs.getString("f_thumb"));
                res.setFavorite(rs.getInt("f_favorite"));
                //设置查询默认状态
                res.setApplyStatus(999);

                if (needWkt != null && needWkt) {
                    res.setWkt(rs.getString("f_wkt"));
                }
                // Access credentials are blanked for every row here, without the service-type
                // exception that list applies.
                JSONObject jAccess = JSON.parseObject(res.getAccess());
                if (jAccess.containsKey("user")) {
                    jAccess.put("user", "");
                    jAccess.put("password", "");
                    res.setAccess(jAccess.toJSONString());
                }

                return res;
            }
        });

        String countSql = "select count(*) from (select vid from v_tbres_resources_node t " + paramUrl.toString() + ")o ";
        // Drops the trailing limit and offset so the count uses only the filter parameters.
        Long count = jdbcTemplate.queryForObject(countSql, Arrays.copyOfRange(params.toArray(), 0, params.size() - 2), Long.class);

        List<ResourcesMetaBean> newResult = new ArrayList<>();
        // Runs one usage-application query per row, filtered by user, resource and isDel 0. The
        // first record found sets applyStatus; rows without one, and all rows when userid is null,
        // keep the default 999.
        if (userid != null && !result.isEmpty()) {
            for (ResourcesMetaBean metaBean : result) {
                String resId = metaBean.getId();
                List<String> applyFilterList = new ArrayList<>();
                applyFilterList.add("Q_userid_N_EQ=" + userid);
                applyFilterList.add("Q_resId_S_EQ=" + resId);
                applyFilterList.add("Q_isDel_N_EQ=0");
                String applyFilterParam = StringUtils.join(applyFilterList, ";");
                List<TbresUsageApply> usageApply = usageApplyDao.findAll(
                        new QuerySpecification(applyFilterParam));

                if (!usageApply.isEmpty() && usageApply.size() > 0) {

                    Integer status = usageApply.get(0).getStatus();
                    metaBean.setApplyStatus(status);

                    //申请审核通过状态下该资源变为无需申请
                    if (status.equals(TbresUsageApply.PASS_STATUS) && ObjectUtils.equals(filter.getAuthType(), TbresUsageApply.REJECT_STATUS)) {
                        // A row for which the user has an approved application is removed when the
                        // filter's authType equals REJECT_STATUS.
                        newResult.add(metaBean);
                    }
                } else {
                    // A row with no application is removed when the filter's authType equals
                    // PASS_STATUS and the resource's own authType equals REJECT_STATUS.
                    if (usageApply.isEmpty() && ObjectUtils.equals(filter.getAuthType(), TbresUsageApply.PASS_STATUS) && metaBean.getAuthType().equals(TbresUsageApply.REJECT_STATUS)) {
                        newResult.add(metaBean);
                    }
                }
            }
        }
        //去除审核通过但authType字段为通过资源
        result.removeAll(newResult);
        // The rows in newResult are the same objects taken from result, so removeAll drops them
        // whether or not the bean overrides equals.
        map.put("data", result);
        map.put("count", count);
        return map;
    }

    /**
     * Same lookup as detail(String), with a different not-found message.
     */
    @Override
    public TbresResources resDetail(String id) {
        Optional<TbresResources> resourcesOptional = tbresResourcesDao.findById(id);
        if (!resourcesOptional.isPresent()) {
            throw new BusinessException("没有该服务");
        }
        return resourcesOptional.get();
    }

    /**
     * Lists the column name, type name and size of the table behind a data service, read from the
     * source database's JDBC metadata. With source 2 the id is a resource id and its sourceId is
     * used as the data service id; any other value uses id as the data service id directly.
     */
    @Override
    public List<BaseFieldBean> getFieldInformation(String id, Integer source) {
        if (source == null) {
            throw new BusinessException("来源字段不能为空");
        }
        String dbId = id;
        if (source.intValue() == 2){
            TbresResources res = tbresResourcesDao.findById(id).orElse(null);
            if (res == null) {
                throw new BusinessException("该资源不存在");
            }
            dbId = res.getSourceId();
        }
        TbDataServiceEntity dbService = dataServiceDao.findById(dbId).orElse(null);
        if (dbService == null) {
            throw new BusinessException("源数据不存在");
        }
        String tableName = dbService.getTableName();
        if (StringUtils.isEmpty(tableName)) {
            throw new BusinessException("表名为空！");
        }
        // A schema-qualified name keeps only the part after the first dot, so public.roads becomes
        // roads.
        if (tableName.contains(".")) {
            tableName = tableName.split("\\.")[1];
        }
        String dataSourceId = dbService.getDataSourceId();
        TbdsDatastore datastore = datastoreDao.findById(dataSourceId).orElse(null);
        if (datastore == null) {
            throw new BusinessException("datastore不存在");
        }
        DataSourceAccessBean access = new DataSourceAccessBean();
        access.setAddress(datastore.getUrl());
        access.setType(datastore.getDatasourcetype());
        access.setUser(datastore.getUser());
        access.setPassword(datastore.getPassword());
        // The JDBC URL is the prefix for the datastore's type followed by its stored address.
        String url = DataSourceType.getPrefix(datastore.getDatasourcetype()) + access.getAddress();
        Connection conn = null;
        List<BaseFieldBean> fieldBeanList = new ArrayList<>();
        try {
            conn = DataSourceManager.getConnection(url, access.getUser(), access.getPassword());
            // A null dao aborts with a BusinessException before any metadata is read; the dao is
            // not used after this check.
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            if (dao == null) {
                throw new BusinessException("数据库连接异常");
            }
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // The schema pattern % matches every schema, so same-named tables in several schemas
            // all contribute columns. The table name is itself a pattern, in which _ and % act as
            // wildcards.
            ResultSet rsColimns = dbMetaData.getColumns(null, "%", tableName, "%");
            while (rsColimns.next()) {
                BaseFieldBean fieldBean = new BaseFieldBean();
                fieldBean.setFieldName(rsColimns.getString("COLUMN_NAME"));
                fieldBean.setFieldType(rsColimns.getString("TYPE_NAME"));
                fieldBean.setFieldLength(rsColimns.getString("COLUMN_SIZE"));
                fieldBeanList.add(fieldBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return fieldBeanList;
    }

    /**
     * Counts a preview and returns the service's new visit count. For a resource source, the
     * resource's own visit count is raised and its sourceId names the service. For a work source
     * the service id is given, and the first resource registered for it, if any, is counted too.
     * The service's count starts at 1 when null.
     */
    @Override
    public Integer previewService(String id, Integer source) {
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("id不能为空");
        }
        if (source == null) {
            throw new BusinessException("预览来源不能为空");
        }
        String serviceId = id;
        if (source == PREVIEW_SOURCE_RESOURCE){
            //来源为资源，取资源对应的服务id
            TbresResources resources = tbresResourcesDao.findById(id).orElse(null);
            if (resources == null) {
                throw new BusinessException("资源不存在");
            }
            String sourceId = resources.getSourceId();
            if(StringUtils.isEmpty(sourceId)){
                throw new BusinessException("来源为空");
            }
            serviceId = sourceId;
            this.rescenterPreviewNum(resources);
        }else if (source == PREVIEW_SOURCE_WORK){
            List<TbresResources> resList = tbresResourcesDao.queryByServiceId(serviceId);
            if (resList != null && !resList.isEmpty()) {
                TbresResources tbresResources = resList.get(0);
                this.rescenterPreviewNum(tbresResources);
            }
        }
        // Both sources end here with a service id; an unknown service raises the same message as
        // an unknown resource.
        TbCustomService service = serviceDao.findById(serviceId).orElse(null);
        if(service == null){
            throw new BusinessException("资源不存在");
        }
        Integer serviceVisitNum = service.getVisitNum();
        if(serviceVisitNum == null){
            service.setVisitNum(PREVIEW_NUM);
        }else{
            service.setVisitNum(serviceVisitNum + PREVIEW_NUM);
        }
        serviceDao.save(service);
        return service.getVisitNum();
    }

    /**
     * Raises the resource's visit count by PREVIEW_NUM, treating null as 0, and saves the
     * resource.
     */
    private void rescenterPreviewNum(TbresResources resources){
        Integer resourceVisitNum = resources.getVisitNum();
        if (resourceVisitNum == null){
            resources.setVisitNum(PREVIEW_NUM);
        }else {
            resources.setVisitNum(resourceVisitNum+PREVIEW_NUM);
        }
        tbresResourcesDao.save(resources);
    }

    /**
     * Maps the sort option to a column name that goes directly into the ORDER BY text. Only these
     * three fixed names can be returned, and any other value, including null, sorts by download
     * count.
     */
    private String fieldSort(BaseResourcesQueryBean filter){
        String sortMethod = filter.getSort();
        if("updateTime".equals(sortMethod)){
            return "f_update_time";
        }else if("visitNum".equals(sortMethod)){
            return "f_visit_num";
        }else{
           return "f_download_num";
        }
    }

    /**
     * Translates the filter into QuerySpecification strings of the form Q_field_type_op=value and
     * appends them to filterList. A node filter expands to the node and all its children from
     * catalogNodeService, and a time filter needs both start and end.
     */
    private void createQueryParam(List<String> filterList, BaseResourcesQueryBean filter) {
        String nodeId = filter.getNodeId();
        Integer resType = filter.getType();
        String resName = filter.getName();
        Long startTime = filter.getStartTime();
        Long endTime = filter.getEndTime();

        if (StringUtils.isNotEmpty(nodeId)) {
            //条件有目录节点，则递归获取所有子节点的id，查询的结果需要把子节点id也包含进去
            List<Map<String, Object>> nodes = new ArrayList<>();
            try {
                nodes = catalogNodeService.getChildrenByNode(nodeId, false);
            } catch (Exception e) {
                throw new BusinessException("获取子节点资源失败");
            }
            // Children are read from the id key of each map, and the node itself is added last so
            // that a node without children still matches.
            List<String> ids = nodes.stream().map(node -> (String) node.get("id")).collect(Collectors.toList());
            ids.add(nodeId);
            filterList.add("Q_nodeId_S_IN=" + StringUtils.join(ids, ","));
        }

        if (resType != null) {
            //条件存在资源类型，分三种情况，按三级、二级或一级类目搜索
            if (resType > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
                //三级类目
                filterList.add("Q_type_N_EQ=" + resType);
            } else {
                // Category ranges scale the code by 1000 per level, with both ends inclusive. A
                // type t on the second-level branch gives t*1000 to (t+1)*1000, so t 101 gives
                // 101000 to 102000; on the first-level branch t 1 gives 1000000 to 2000000.
                if (resType > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
                    //二级类目
                    filterList.add("Q_type_N_GE=" + resType * 1000);
                    filterList.add("Q_type_N_LE=" + (resType + 1) * 1000);
                } else {
                    //一级类目
                    filterList.add("Q_type_N_GE=" + resType * 1000 * 1000);
                    filterList.add("Q_type_N_LE=" + (resType + 1) * 1000 * 1000);
                }
            }
        }

        if (StringUtils.isNotEmpty(resName)) {
            //名称不为空，则按照名称进行模糊查询，这里无论查询资源表还是资源目录关系表，都有name字段，所以无需区分
            filterList.add("Q_name_S_LK=" + resName);
        }

        // Times are passed as epoch milliseconds joined by &&, which the BTW operator takes as its
        // two bounds.
        if (startTime != null && endTime != null) {
            //起始时间和结束时间都不为空，则根据创建时间进行搜索
            filterList.add("Q_createTime_D_BTW=" + startTime + "&&" + endTime);
        }
    }

    /**
     * 恢复分类数据
     */
    private void recoverResourcesClassify(JSONArray rscArr) {
        // One entity object is reused for every row, with its fields overwritten before each save.
        // When save returns an id other than the exported f_id, updateId is called with the
        // returned id and the exported one. A row with a null f_id fails at equals and aborts the
        // whole restore with the message below.
        TbresResourcesClassify trc = new TbresResourcesClassify();
        try {
            for (Object item : rscArr) {
                JSONObject jItem = (JSONObject) item;
                trc.setId(jItem.getString("f_id"));
                trc.setName(jItem.getString("f_name"));
                trc.setParentType(jItem.getInteger("f_parent_type"));
                trc.setMetaData(jItem.getString("f_meta_data"));
                trc.setCreateTime(jItem.getDate("f_create_time"));
                trc.setType(jItem.getInteger("f_type"));
                trc.setUpdateTime(jItem.getDate("f_update_time"));
                trc.setDescription(jItem.getString("f_description"));
                String id = classifyDao.save(trc).getId();
                if (!trc.getId().equals(id)) {
                    classifyDao.updateId(id, trc.getId());
                }
            }
        } catch (Exception e) {
            throw new BusinessException("恢复tbres_resources_classify数据失败");
        }

    }

    /**
     * 恢复服务目录资源关系表数据
     */
    private void recoverCatalogResourcesRel(JSONArray catalogArr) {
        // Catalog relations follow the same save-then-updateId pattern as
        // recoverResourcesClassify, with one reused entity.
        TbresCatalogResourcesRel tcr = new TbresCatalogResourcesRel();
        try {
            for (Object item : catalogArr) {
                JSONObject jItem = (JSONObject) item;
                tcr.setId(jItem.getString("f_id"));
                tcr.setNodeId(jItem.getString("f_node_id"));
                tcr.setResId(jItem.getString("f_res_id"));
                tcr.setCreateTime(jItem.getDate("f_create_time"));
                String id = tbresCatalogResourcesRelDao.save(tcr).getId();
                if (!tcr.getId().equals(id)) {
                    tbresCatalogResourcesRelDao.updateId(id, tcr.getId());
                }
            }
        } catch (Exception e) {
            throw new BusinessException("恢复tbres_catalog_resources_rel数据失败");
        }

    }

    /**
     * 恢复服务目录节点表数据
     */
    private void recoverCatalogNode(JSONArray cnArr) {
        // Catalog nodes follow the same pattern; the rows are what getCatalogNodeList exported,
        // meaning the bound nodes and all their descendants.
        TbresCatalogNode tcn = new TbresCatalogNode();
        try {
            for (Object item : cnArr) {
                JSONObject jItem = (JSONObject) item;
                tcn.setId(jItem.getString("f_id"));
                tcn.setPid(jItem.getString("f_pid"));
                tcn.setName(jItem.getString("f_name"));
                tcn.setKeyword(jItem.getString("f_keyword"));
                tcn.setUpdateTime(jItem.getDate("f_update_time"));
                tcn.setCreateTime(jItem.getDate("f_create_time"));
                tcn.setLevel(jItem.getInteger("f_level"));
                tcn.setStatus(jItem.getInteger("f_status"));
                tcn.setSort(jItem.getInteger("f_sort"));
                tcn.setMetaData(jItem.getString("f_meta_data"));
                tcn.setIsDel(jItem.getInteger("f_is_del"));
                tcn.setCatalogId(jItem.getString("f_catalog_id"));
                String id = tbresCatalogNodeDao.save(tcn).getId();
                if (!tcn.getId().equals(id)) {
                    tbresCatalogNodeDao.updateId(id, tcn.getId());
                }
            }
        } catch (Exception e) {
            throw new BusinessException("恢复tbres_catalog_node数据失败");
        }

    }

    /**
     * 验证注册参数
     */
    private void checkResourcesValid(TbresResources res) throws Exception {
        // Only vector data, judged by the second category of the type, is checked; every other
        // type passes unchanged.
        int type = ResourcesTypeManager.getSecondCategory(res.getType());

        if (ObjectUtils.equals(type, ResourcesTypeConstants.VECTOR_DATA)) {
            checkVectorDataValid(res);
        } else if (ObjectUtils.equals(type, ResourcesTypeConstants.FILE_DATA)) {
            //文件数据暂不校验
        }
    }

    /**
     * Connects to the database named in the access JSON and checks the table, or the view when one
     * is set. It reads the geometry column, type and SRID, then reconciles the SRID with the one
     * in the metadata. On success it writes the detected geometry field and type into both access
     * and metaData; the connection is closed in finally.
     */
    private void checkVectorDataValid(TbresResources res) throws Exception {
        VectorTileDataAccessBean access = JSON.parseObject(res.getAccess(), VectorTileDataAccessBean.class);
        String address = access.getAddress();

        // An address that does not start with jdbc gets the bean's JDBC prefix; an empty address
        // is passed on as is.
        if (StringUtils.isNotEmpty(address) && !address.startsWith("jdbc")) {
            address = access.getJdbcPrefix() + address;
        }
        access.setAddress(address);
        Connection conn = DataSourceManager.getConnection(address, access.getUser(), access.getPassword());
        conn.setAutoCommit(false);
        String viewName = access.getViewName();
        String tableName = access.getTableName();
        if (StringUtils.isNotEmpty(viewName)) {
            tableName = viewName;
        }
        try {
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            // exists is called only for its effect and its return value is ignored, so it stops
            // registration only if it throws.
            dao.exists(tableName);
            GeometryInfo geoInfo = dao.getGeometryInfo(tableName, access.getGeometryField());
            if (geoInfo == null) {
                throw new BusinessException("表" + tableName + "缺少空间字段" + access.getGeometryField());
            }
            String geoField = geoInfo.getGeometryFieldName();
            Integer srid = geoInfo.getSrid();
            String geoType = geoInfo.getType().name();
            access.setGeometryField(geoField);
            access.setGeometryType(geoType);
            res.setAccess(JSON.toJSONString(access));
            if (StringUtils.isEmpty(geoField)) {
                throw new BusinessException("不是有效的空间数据集");
            }
            BaseSpatialMetaBean spatial = JSON.parseObject(res.getMetaData(), BaseSpatialMetaBean.class);
            // Examples of the SRID rules: actual 4326 with metadata 4326 passes; actual 0 with
            // metadata 4326 takes 4326 from the metadata; actual 3857 with metadata 4326 throws.
            // Metadata without an srid keeps the actual value, which must then be above 0.
            if (!ObjectUtils.equals(srid, spatial.getSrid())) {
                //空间参考不一致，需要处理srid为自定义的场景
                if (spatial.getSrid() != null) {
                    //自定义投影系
                    if (srid != 0) {
                        //数据集设置具体空间参考值的情况
                        throw new BusinessException("实际空间参考" + srid + "与指定空间参考" + spatial.getSrid() + "不一致");
                    }
                    srid = spatial.getSrid();
                }
            }
            if (srid == null || srid <= 0) {
                throw new BusinessException("缺少空间参考");
            }
            // metaData is parsed again as a plain JSON object, so the two detected values are
            // added without dropping keys that BaseSpatialMetaBean does not map.
            JSONObject meta = JSON.parseObject(res.getMetaData());
            meta.put("geometryType", geoType);
            meta.put("geometryField", geoField);
            res.setMetaData(meta.toJSONString());
        } finally {
            conn.close();
        }
    }

    /**
     * Requires a classify for the resource's type and throws if there is none. It sets isSecret
     * when any key equal to secclass, ignoring case, has a value containing 密. It then converts
     * time-typed fields, the classify entries of type 3, to epoch milliseconds.
     */
    private void handleMetaData(TbresResources res) {
        JSONObject metaData = JSON.parseObject(res.getMetaData());
        TbresResourcesClassify classify = classifyDao.findByType(res.getType());
        if (classify == null) {
            throw new BusinessException("资源分类不存在");
        }
        //校验是否涉密
        boolean isSecret = false;
        // A null metaData is iterated as an empty set, so isSecret ends up false and the method
        // returns at the next check.
        for (String key : metaData == null ? new HashSet<String>() : metaData.keySet()) {
            if (!"secclass".equalsIgnoreCase(key)) {
                continue;
            }
            String seclass = (String) metaData.get(key);
            if (seclass != null && seclass.contains("密")) {
                isSecret = true;
                break;
            }
        }
        res.setIsSecret(isSecret);

        List<ResExtraMetaBean> resExtraMetaBeans = JSON.parseArray(classify.getMetaData(), ResExtraMetaBean.class);
        if (resExtraMetaBeans == null || resExtraMetaBeans.isEmpty() || metaData == null) {
            return;
        }
        String time = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            for (ResExtraMetaBean bean : resExtraMetaBeans) {
                if (bean.getType() != null && bean.getType().intValue() == 3) {
                    time = metaData.getString(bean.getName());
                    // Only the full yyyy-MM-dd'T'HH:mm:ss form parses; a value with - but no time
                    // part fails and is reported with the message below.
                    if (StringUtils.isNotEmpty(time) && time.contains("-")) {
                        metaData.put(bean.getName(), format.parse(time).getTime());
                        continue;
                    }
                    // A non-empty value without - must already be a whole number of milliseconds.
                    // Long.parseLong rejects anything else, and a value that passes stays
                    // unchanged.
                    if (StringUtils.isNotEmpty(time)) {
                        Long.parseLong(time);
                    }
                }
            }
            res.setMetaData(metaData.toJSONString());
        } catch (Exception e) {
            throw new BusinessException("时间类型元数据格式错误：" + time);
        }
    }

    /**
     * 根据元数据和范围wkt构造空间信息
     */
    private void buildSpatialInfo(TbresResources res) {
        // Derives geom and sgeom, both with SRID 4326, from the first of three sources that
        // applies: the resource's WKT, the geometry of its region code in tbmap_custom_region, or
        // the xmin/xmax/ymin/ymax box in metaData. When none applies, no geometry is set.
        String metaData = res.getMetaData();
        JSONObject obj = StringUtils.isEmpty(metaData) ? new JSONObject() : JSONObject.parseObject(metaData);

        String wkt = res.getWkt();
        if (StringUtils.isNotEmpty(wkt)) {
            //wkt存在，可以直接构造空间范围
            if (wkt.contains(";")) {
                // An EWKT-style value such as SRID=4326;POINT(1 2) keeps only the part after the
                // semicolon.
                wkt = wkt.split(";")[1];
            }

            res.setMetaData(obj.toJSONString());
            Geometry geom = GeometryUtils.getGeometryFromWkt(wkt);
            if (geom == null) {
                logger.error("解析wkt失败" + wkt);
                res.setWkt(null);
                // An unparsable WKT is logged and cleared, and the method runs again. The WKT is
                // now empty, so the second call goes straight to the region or box branch and
                // recurses no further.
                buildSpatialInfo(res);
            } else {
                //验证空间拓扑范围的有效性
                if (!geom.isValid()) {
                    throw new BusinessException("资源范围拓扑错误");
                }
                geom.setSRID(4326);
                res.setGeom(geom);
                res.setSgeom(geom);
            }
        } else {
            if (StringUtils.isNotEmpty(res.getRegionCode())) {
                //有行政区划信息，则从行政区划中取得行政区划的wkt信息
                String sql = "select st_astext(sgeom) as wkt from tbmap_custom_region where f_code = ?";
                // queryForObject needs the region code to exist; an unknown code throws before any
                // geometry is set.
                String result = jdbcTemplate.queryForObject(sql, new Object[]{res.getRegionCode()}, String.class);
                Geometry geom = GeometryUtils.getGeometryFromWkt(result);
                geom.setSRID(4326);
                res.setGeom(geom);
                res.setSgeom(geom);
                res.setMetaData(obj.toJSONString());
            } else {
                //判断是否是矩形，是矩形要构造矩形空间范围
                if (obj.getDouble("xmin") != null) {
                    double xmin = obj.getDouble("xmin");
                    double xmax = obj.getDouble("xmax");
                    double ymin = obj.getDouble("ymin");
                    double ymax = obj.getDouble("ymax");
                    // The box becomes a closed five-point ring. xmin 0, ymin 0, xmax 2 and ymax 1
                    // give POLYGON((0.0 0.0,0.0 1.0,2.0 1.0,2.0 0.0,0.0 0.0)), with doubles
                    // printed with a decimal part.
                    StringBuilder builder = new StringBuilder("POLYGON((");
                    builder.append(xmin + " " + ymin + ",");
                    builder.append(xmin + " " + ymax + ",");
                    builder.append(xmax + " " + ymax + ",");
                    builder.append(xmax + " " + ymin + ",");
                    builder.append(xmin + " " + ymin + "))");
                    Geometry geom = GeometryUtils.getGeometryFromWkt(builder.toString());
                    geom.setSRID(4326);
                    res.setGeom(geom);
                    res.setSgeom(geom);
                }
            }
        }
    }

    /**
     * Appends and-prefixed conditions to baseSql and their values to paras in the same order, so
     * placeholders and parameters stay aligned. Callers add limit and offset afterwards and rely
     * on them being last.
     */
    private void createQueryParam(BaseResourcesQueryBean filter, StringBuffer baseSql, List<Object> paras, boolean isRecursion) throws Exception {
        String resId = filter.getResId();
        Integer type = filter.getType();
        String name = filter.getName();
        String nodeId = filter.getNodeId();
        String regionCode = filter.getRegionCode();
        Long startTime = filter.getStartTime();
        Long endTime = filter.getEndTime();
        String catalogId = filter.getCatalogId();
        String wkt = filter.getWkt();
        Integer favorite = filter.getFavorite();
        Integer authType = filter.getAuthType();

        // A search for a lone underscore is escaped, so LIKE matches a literal underscore instead
        // of any single character.
        if("_".equals(name)){
            name = "\\_";
        }

        // Types above MIN_THIRD_CATEGORY match exactly, and lower ones match a range with
        // exclusive ends. On the second-level branch a type t gives f_type > t*1000 and <
        // (t+1)*1000; on the first-level branch the factor is 1000*1000.
        if (type != null) {
            if (type > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
                baseSql.append(" and t.f_type = ?");
                paras.add(type);
            } else {
                baseSql.append(" and t.f_type > ?");
                baseSql.append(" and t.f_type < ?");
                if (type > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
                    paras.add(type * 1000);
                    paras.add((type + 1) * 1000);
                } else {
                    paras.add(type * 1000 * 1000);
                    paras.add((type + 1) * 1000 * 1000);
                }
            }
        }

        if (resId != null && StringUtils.isNotEmpty(resId)) {
            baseSql.append(" and t.vid = ?");
            paras.add(resId);
        }

        if (StringUtils.isNotEmpty(regionCode)) {
            //按行政区划编码前缀匹配
            baseSql.append(" and t.f_region_code like ?");
            // Region codes match by prefix: the code is reduced by RegionCodeUtils.getIdentifyCode
            // and followed by %.
            paras.add(RegionCodeUtils.getIdentifyCode(regionCode) + "%");
        }

        if (StringUtils.isNotEmpty(name)) {
            baseSql.append(" and t.f_name like ?");
            paras.add("%" + name + "%");
        }

        // With recursion, the node condition covers the given node and its children. With no node
        // given, it covers the nodes of the catalog named by catalogId, or
        // catalogNodeService.getUsingNodes() when there is no catalogId. An empty node list falls
        // back to any resource bound to some node.
        if (isRecursion) {
            //递归查询，不按照目录搜索的资源都要找到
            if (StringUtils.isNotEmpty(nodeId)) {
                //条件有目录节点，则递归获取所有子节点的id，查询的结果需要把子节点id也包含进去
                List<Map<String, Object>> nodes = catalogNodeService.getChildrenByNode(nodeId, false);
                List<String> ids = nodes.stream().map(node -> (String) node.get("id")).collect(Collectors.toList());
                ids.add(nodeId);
                String holder = ids.stream().map(id -> "?").collect(Collectors.joining(","));
                baseSql.append(" and t.f_node_id in (" + holder + ")");
                paras.addAll(ids);
            } else {
                //查询当前目录下所有节点
                List<String> ids = null;
                if (StringUtils.isEmpty(catalogId)) {
                    ids = catalogNodeService.getUsingNodes();
                } else {
                    ids = catalogNodeService.getNodesByCatalogId(catalogId);
                }
                if (ids != null && !ids.isEmpty()) {
                    String holder = ids.stream().map(id -> "?").collect(Collectors.joining(","));
                    baseSql.append(" and t.f_node_id in (" + holder + ")");
                    paras.addAll(ids);
                } else {
                    baseSql.append(" and t.f_node_id is not null");
                }
            }
        } else {
            // Without recursion only the single node matches. A null nodeId makes the comparison
            // f_node_id = NULL, which SQL never treats as true, so no rows come back.
            baseSql.append(" and t.f_node_id = ? ");
            paras.add(nodeId);
        }

        // startTime bounds the creation time and endTime the update time. Both bounds are
        // exclusive, and each applies on its own.
        if (startTime != null) {
            baseSql.append(" and t.f_create_time > ?");
            paras.add(new Date(startTime));
        }
        if (endTime != null) {
            baseSql.append(" and t.f_update_time < ?");
            paras.add(new Date(endTime));
        }

        if (StringUtils.isNotEmpty(wkt)) {
            // The search shape is read as WKT in SRID 4326 and tested for intersection with the
            // simplified geometry f_sgeom.
            baseSql.append(" and st_intersects(st_geomfromtext(?, 4326), t.f_sgeom) ");
            paras.add(wkt);
        }

        // favorite 0 keeps rows with no favorite value, 1 keeps rows whose value is 1, and any
        // other number adds no condition.
        if (favorite != null) {
            if (favorite == 0) {
                //不包含已收藏的
                baseSql.append(" and t.f_favorite is null ");
            } else if (favorite == 1) {
                //只包含已收藏的
                baseSql.append(" and t.f_favorite = ? ");
                paras.add(favorite);
            }
        }
        // authType narrows the query only when it is 2; other values add no condition here.
        if(authType != null && authType.equals(2)){
            baseSql.append(" and t.f_auth_type = ? ");
            paras.add(authType);
        }
    }

    //下架资源中存在在其它目录下上架的资源，资源状态保持不变
    private void updatePutOffResByStatus(List<String> resIdList) {
        // Ids still bound to a published node are removed from the caller's list in place, so
        // after this call resIdList holds only the ids that were unpublished.
        List<String> publishResIds = relDao.findPublishByResIds(resIdList);
        if (publishResIds != null && publishResIds.size() > 0) {
            resIdList.removeAll(publishResIds);
        }
        //其余资源更改为未发布状态
        if (resIdList.size() > 0) {
            // Nothing is updated when every id is still published elsewhere.
            tbresResourcesDao.updateStatus(TbresResources.UN_PUBLISHED, resIdList);
        }
    }

    /**
     * Stores a push log entry with a random UUID as its id. Type 1 records an export and any other
     * value an import, and the operation label is appended to the file name.
     */
    private void respushLog(int type, Date operationTime, String fileName) {
        TbresResourcesPushLog tr = new TbresResourcesPushLog();
        tr.setId(UUID.randomUUID().toString());
        tr.setOperationTime(operationTime);
        String operationType = "资源导入";
        if (type == 1) {
            operationType = "资源导出";
        }
        tr.setOperation(operationType);
        tr.setFileName(fileName + operationType);
        resPushDao.save(tr);
    }


}
