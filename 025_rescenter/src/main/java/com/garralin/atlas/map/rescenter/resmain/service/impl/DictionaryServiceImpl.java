/*
 * Serves a fixed set of code-to-label lookup tables plus two live ones built on each call. A
 * static block fills one map per category and stores each under a string key in the shared
 * dictionary map, nesting three status tables under statusType. getDictionary copies that map,
 * then adds resource classifications from resourcesClassifyService under "classes" and catalog
 * entries from catalogService under "catalog".
 */
package com.garralin.atlas.map.rescenter.resmain.service.impl;

import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.dto.TbresResourcesClassify;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalog;
import com.garralin.atlas.map.rescenter.rescatalog.service.ICatalogService;
import com.garralin.atlas.map.rescenter.resmain.service.IDictionaryService;
import com.garralin.atlas.map.rescenter.resmain.service.IResourcesClassifyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/*
字典服务
 */
@Service
@Transactional
public class DictionaryServiceImpl implements IDictionaryService {

    /**
     * Shared by all callers and all instances; getDictionary copies this map on every call, adds
     * "classes" and "catalog" to the copy and returns the copy.
     */
    private final static Map<String, Object> dictionary = new HashMap<>();

    /**
     * Injected by field, while resourcesClassifyService comes through the constructor; both must
     * be present before getDictionary runs.
     */
    @Autowired
    private ICatalogService catalogService;

    static {
        /*
        资源订单类型
         */
        Map<Integer, String> ordersType = new HashMap<>();
        /*
        订单资源类型
         */
        Map<Integer, String> resourceType = new HashMap<>();
        /*
        数据来源
         */
        Map<Integer, String> dataSource = new HashMap<>();
        /*
        服务来源
         */
        Map<Integer, String> serviceSource = new HashMap<>();
        /*
        服务类型
         */
        Map<Integer, String> serviceType = new HashMap<>();
        /*
        数据类型
         */
        Map<Integer, String> dataType = new HashMap<>();
        /*
        数据库类型
         */
        Map<Integer, String> dbType = new HashMap<>();
        /*
        素材类型
         */
        Map<Integer, String> materialSort = new HashMap<>();
        /*
        审核状态
         */
        Map<Integer, String> approvalStatus = new HashMap<>();
        /*
        数据密级标识
         */
        Map<Integer, String> secClass = new HashMap<>();
        /*
        可预览
         */
        Map<Integer, String> previewAble = new HashMap<>();
        /*
        授权范围
         */
        Map<Integer, String> authType = new HashMap<>();
        /*
        分割方式
         */
        Map<Integer, String> sepType = new HashMap<>();
        /*
        编码方式
         */
        Map<Integer, String> encodingType = new HashMap<>();
        /*
        发布状态
         */
        Map<Integer, String> publishStatus = new HashMap<>();
        /*
        状态类型
         */
        Map<String, Object> statusType = new HashMap<>();
        /*
        上传状态
         */
        Map<Integer, String> upload = new HashMap<>();
        /*
        空间化状态
         */
        Map<Integer, String> spatialization = new HashMap<>();
        /*
        缓存状态
         */
        Map<Integer, String> cache = new HashMap<>();
        /*
        发布范围
         */
        Map<Integer, String> pubRang = new HashMap<>();
        /*
        坐标系
         */
        Map<Integer, String> sridType = new HashMap<>();

        /*
        资源来源
         */
        Map<Integer, String> resSource = new HashMap<>();

        // Keys are the integer codes stored on records and values are the labels shown to users;
        // in ordersType the code 0 stands for all types rather than a single one.
        ordersType.put(0, "全部");
        ordersType.put(1, "数据");
        ordersType.put(2, "服务");

        resourceType.put(1, "数据");
        resourceType.put(2, "服务");

        resSource.put(0, "本地注册");
        resSource.put(1, "用户发布");
        resSource.put(2, "外部注册");

        dataSource.put(0, "本地上传");
        dataSource.put(1, "外部注册");
        dataSource.put(2, "资源中心");

        serviceSource.put(0, "在线定制");
        serviceSource.put(1, "外部注册");
        serviceSource.put(2, "资源中心");
        serviceSource.put(3, "系统公开");

        // Service codes run from 2001 to 2005 here; the remaining three entries take their codes
        // from ResourcesTypeConstants, so a clash with a literal key would let the later put
        // replace the earlier label.
        serviceType.put(2001, "WMTS");
        serviceType.put(2002, "WMS");
        serviceType.put(2003, "MapServer");
        serviceType.put(2004, "VTS");
        serviceType.put(2005, "专题图服务");
        serviceType.put(ResourcesTypeConstants.WFS_SERVICE, "WFS");
        serviceType.put(ResourcesTypeConstants.REST_SERVICE, "REST");
        serviceType.put(ResourcesTypeConstants.URL_SERVICE, "URL");

        // Data type codes use the 1001 range, beside service codes at 2001 and material codes at
        // 3001.
        dataType.put(1001, "矢量数据");
        dataType.put(1002, "文件数据");
        dataType.put(1003, "矢量瓦片数据");
        dataType.put(1004, "行政区划数据");

        // Two codes, 999 and 2, share the same label, so a reverse lookup by label cannot tell
        // them apart.
        publishStatus.put(999, "未共享");
        publishStatus.put(0, "审核中");
        publishStatus.put(1, "已共享");
        publishStatus.put(2, "未共享");

        upload.put(0, "上传中");
        upload.put(1, "上传完成");
        upload.put(2, "上传失败");

        spatialization.put(0, "空间化中");
        spatialization.put(1, "空间化完成");
        spatialization.put(2, "空间化失败");

        cache.put(0, "缓存中");
        cache.put(1, "缓存完成");
        cache.put(2, "缓存失败");

        // statusType holds maps rather than strings, which is why it is typed Map<String, Object>;
        // a caller reads statusType, then upload, then key 1 to get the upload-complete label.
        statusType.put("upload", upload);
        statusType.put("spatialization", spatialization);
        statusType.put("cache", cache);

        // Database codes are sparse: code 2 has no entry, so a lookup for it returns null.
        dbType.put(1, "Highgo");
        dbType.put(3, "Oracle");
        dbType.put(4, "MySQL");

        materialSort.put(3001, "符号");
        materialSort.put(3002, "纹理");
        materialSort.put(3003, "水印");

        approvalStatus.put(0, "审核中");
        approvalStatus.put(1, "审核通过");
        approvalStatus.put(2, "退回");

        secClass.put(0, "公开");
        secClass.put(1, "内部");
        secClass.put(2, "秘密");
        secClass.put(3, "机密");
        secClass.put(4, "绝密");

        pubRang.put(0, "不公开");
        pubRang.put(1, "指定政府部门");
        pubRang.put(2, "所有政府部门");
        pubRang.put(3, "社会公众");

        previewAble.put(0, "否");
        previewAble.put(1, "是");

        // authType likewise has no entry for code 1.
        authType.put(0, "全部公开");
        authType.put(2, "内部授权");

        sepType.put(1, "逗号(英文)");
        sepType.put(2, "空格");
        sepType.put(3, "tab键");

        encodingType.put(0, "UTF-8");
        encodingType.put(1, "GBK");

        // Keys are EPSG codes, such as 4326 for WGS 84 and 3857 for Web Mercator.
        sridType.put(4326, "wgs84");
        sridType.put(4490, "cgcs2000");
        sridType.put(3857, "Web Mercator");
        sridType.put(4610, "xian80");
        sridType.put(4214, "beijing1954");

        // Each table is registered under its string key, and this block is the only place the
        // shared map is written.
        dictionary.put("ordersType", ordersType);
        dictionary.put("resourceType", resourceType);
        dictionary.put("dataSource", dataSource);
        dictionary.put("serviceType", serviceType);
        dictionary.put("dataType", dataType);
        dictionary.put("dbType", dbType);
        dictionary.put("materialSort", materialSort);
        dictionary.put("approvalStatus", approvalStatus);
        dictionary.put("secClass", secClass);
        dictionary.put("previewAble", previewAble);
        dictionary.put("authType", authType);
        dictionary.put("sepType", sepType);
        dictionary.put("encodingType", encodingType);
        dictionary.put("sridType", sridType);
        dictionary.put("publishStatus", publishStatus);
        dictionary.put("serviceSource", serviceSource);
        dictionary.put("statusType", statusType);
        dictionary.put("pubRang", pubRang);
        dictionary.put("resSource", resSource);
    }

    final
    IResourcesClassifyService resourcesClassifyService;

    public DictionaryServiceImpl(IResourcesClassifyService resourcesClassifyService) {
        this.resourcesClassifyService = resourcesClassifyService;
    }

    @Override
    public Map<String, Object> getDictionary() throws Exception {
        // 资源分类
        Page<TbresResourcesClassify> classifyPage = (Page<TbresResourcesClassify>) resourcesClassifyService.list(0, 99999, null);
        // Page 0 with size 99999 fetches the classifications in a single page; the cast on the
        // line above assumes list returns a Page.
        List<TbresResourcesClassify> classifyTree = classifyPage.getContent();
        // Collectors.toMap throws IllegalStateException when two classifications share a type, and
        // NullPointerException when a name is null.
        Map<Integer, String> classifyMap = classifyTree.stream().collect(Collectors.toMap(classify -> classify.getType(), classify -> classify.getName()));
        // The copy is shallow: the nested tables are the same objects as in the static map, so a
        // caller that edits one changes it for every later call.
        Map<String, Object> result = new HashMap<>(dictionary);
        result.put("classes", classifyMap);
        // 目录
        List<TbresCatalog> catalogs = catalogService.getCatalog(true);
        Map<String, String> catalogMap = new HashMap<>();
        // Catalogs map name to id, the reverse of the code-to-label tables; when two catalogs
        // share a name, the later one in the list wins.
        catalogs.stream().forEach(catalog -> catalogMap.put(catalog.getName(), catalog.getId()));
        result.put("catalog", catalogMap);
        return result;
    }
}
