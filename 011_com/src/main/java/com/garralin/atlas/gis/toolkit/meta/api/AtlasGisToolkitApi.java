/*
 * Serves metadata reads over AtlasDataStore connections: feature-class names of a dataset,
 * GeoTools feature types, and helpers that turn a SimpleFeatureType into an envelope, geometry
 * dimension, spatial reference or field list. Lookups go through a shared Caffeine cache keyed by
 * the string getCacheKey builds; on a miss the loader probes HDFS reachability and calls
 * createAtlasDataStore, which parses the URL query, may perform a Kerberos login and connects the
 * store. Stores leaving the cache are closed by releaseAtlasDataStore, so callers do not close
 * stores they get from the cache.
 */
package com.garralin.atlas.gis.toolkit.meta.api;

import com.garralin.atlas.data.common.data.AtlasDataHub;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.common.data.AtlasDataStore;
import com.garralin.atlas.data.common.data.AtlasDataStore$;
import com.garralin.atlas.data.common.storage.AtlasDataParams;
import com.garralin.atlas.data.common.storage.AtlasDataParams$;
import com.garralin.atlas.data.common.storage.AtlasStorageInfo$;
import com.garralin.atlas.data.vector.common.feature.sft.deencode.SimpleFeatureTypes;
import com.garralin.atlas.data.vector.common.feature.sft.package$;
import com.garralin.atlas.gis.toolkit.meta.bean.FeatureField;
import com.garralin.atlas.gis.toolkit.meta.bean.Fields;
import com.garralin.atlas.gis.toolkit.meta.bean.SpatialRef;
import com.garralin.atlas.gis.toolkit.meta.common.Converters;
import com.garralin.atlas.gis.toolkit.meta.common.SocketUtils;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.github.benmanes.caffeine.cache.RemovalCause;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.geotools.feature.FeatureTypes;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Option;

/**
 * 用于向外部提供交互的API接口, AtlasDataStore缓存
 * Notes: atlasDataStore仅用元数据读取和构建,一次性读取, 不用于持久连接
 *
 */
public class AtlasGisToolkitApi {
    /**
     * Timeout and retry count handed to SocketUtils.connectIpAndPort when the cache loader probes
     * an HDFS host.
     */
    private final static Integer HDFS_TIMEOUT = 10000;
    private final static Integer HDFS_RETRY = 3;
    /**
     * Query-parameter names recognised in a connection URL; only config.path is forwarded to the
     * store, while principal and keytab are used only for the Kerberos login.
     */
    private final static String CONFIG_PATH = "config.path";
    private final static String PRINCIPAL = "principal";
    private final static String KEYTAB = "keytab";
    /**
     * Hadoop config files read from the config.path directory during login; file names are
     * compared after lower-casing.
     */
    private final static List<String> HDFS_CONF_FILES = Arrays.asList(
            "core-site.xml",
            "hdfs-site.xml");

    private static Logger log = LoggerFactory.getLogger(AtlasGisToolkitApi.class);

    /**
     * Shared with AtlasHbaseDataApi through getDataStoreCache; stores in it stay open until
     * removed, when releaseAtlasDataStore closes them.
     */
    private static LoadingCache<String, AtlasDataStore> DATA_STORE_CACHE;

    static {
        DATA_STORE_CACHE = Caffeine.newBuilder()
                .maximumSize(20) //设置20个连接池
                .expireAfterAccess(60, TimeUnit.MINUTES) //保留60分钟
                .removalListener(AtlasGisToolkitApi::releaseAtlasDataStore)
                .build(key -> {//构建实现, key表示format:URL
                    String format = StringUtils.substringBefore(key, ":");
                    String url = StringUtils.substringAfter(key, ":");

                    //测试端口是否连接通
                    if (StringUtils.startsWith(url, "hdfs")) {
                        // Only the part before the query is parsed here, so a query such as
                        // ?config.path=f:\conf does not affect the host and port lookup.
                        URI hdfsUri = new URI(StringUtils.substringBeforeLast(url, "?"));
                        // Only URIs with an explicit port are probed; without one getPort()
                        // returns -1 and the probe is skipped.
                        if (hdfsUri.getPort() > 0) {
                            SocketUtils.connectIpAndPort(
                                    hdfsUri.getHost(), hdfsUri.getPort(),
                                    HDFS_TIMEOUT, HDFS_RETRY);
                        }
                    }

                    // The URL still carries the dataset segment and any query, which
                    // createAtlasDataStore splits off and parses.
                    return AtlasGisToolkitApi.createAtlasDataStore(format, url);
                });
    }

    /**
     * Protected, so AtlasHbaseDataApi in the same package can share the cached stores.
     */
    protected static LoadingCache<String, AtlasDataStore> getDataStoreCache() {
        return DATA_STORE_CACHE;
    }

    /**
     * 取得该数据集下所有要素类名称
     *
     * @param dataStoreFormat
     * @param rawUrl          数据连接 不包含namespace
     * @param dataSetName     要素集名称
     * @return
     */
    public static String[] getFeatureClassNames(String dataStoreFormat,
                                                String rawUrl,
                                                String dataSetName) {
        // The returned store belongs to the cache and is not closed here.
        AtlasDataStore atlasDataStore = DATA_STORE_CACHE.get(getCacheKey(dataStoreFormat, rawUrl, dataSetName));

        return atlasDataStore.getAllDataSetNames(dataSetName);
    }

    /**
     * 取得要素类的元信息, 返回GeoTools 标准的SimpleFeatureType对象。
     *
     * @param dataStoreFormat
     * @param rawUrl          数据连接 不包含namespace
     * @param dataSetName     要素集名称
     * @param featureClassName 要素类名称
     * @return
     */
    public static SimpleFeatureType getSimpleFeatureType(String dataStoreFormat, String rawUrl, String dataSetName, String featureClassName) {
        return getSimpleFeatureType(dataStoreFormat, rawUrl, dataSetName, featureClassName, true);
    }

    /**
     * 取得要素类的元信息, 返回GeoTools 标准的SimpleFeatureType对象。
     *
     * @param dataStoreFormat
     * @param rawUrl          数据连接 不包含namespace
     * @param dataSetName     要素集名称
     * @param featureClassName 要素类名称
     * @param gainBoundary 是否获取边界
     * @return
     */
    public static SimpleFeatureType getSimpleFeatureType(String dataStoreFormat,
                                                         String rawUrl,
                                                         String dataSetName,
                                                         String featureClassName,
                                                         boolean gainBoundary) {
        // A cache miss here opens and connects the store, which can include an HDFS probe and a
        // Kerberos login.
        AtlasDataStore atlasDataStore = DATA_STORE_CACHE.get(getCacheKey(dataStoreFormat, rawUrl, dataSetName));
        AtlasDataName atlasDataName = AtlasDataName.apply(dataSetName, featureClassName);
        // Checked only when the JVM runs with assertions enabled.
        assert atlasDataStore != null;

        // The same AtlasDataName is passed as both name arguments, and STORAGE_BOUNDARY carries
        // gainBoundary as "true" or "false" in an anonymous HashMap that is converted to a Scala
        // map.
        return (SimpleFeatureType) atlasDataStore.getSchema(atlasDataName, atlasDataName, Converters.getScalaMap(new HashMap<String, String>() {
            {
                put(AtlasStorageInfo$.MODULE$.STORAGE_BOUNDARY(), String.valueOf(gainBoundary));
            }
        }));
    }

    /**
     * 取得外接矩形
     *
     * @param sft
     * @return
     */
    public static Envelope getEnvelope(SimpleFeatureType sft) {
        // Reads the range geometry through the RichSimpleFeatureType extension and returns that
        // geometry's bounding box, or null when the type has no range.
        Option<Geometry> geometryOption = package$.MODULE$
                .RichSimpleFeatureType(sft).getRange();

        if (geometryOption.isDefined()) {
            return geometryOption.get().getEnvelopeInternal();
        } else {
            return null;
        }
    }


    /**
     * 返回几何维度, 0:point, 1:linestring, 2:polygon, -1:mixed
     *
     * @param sft
     * @return
     */
    public static Byte getGeometryType(SimpleFeatureType sft) {
        // The user-data value must be a String holding a byte number; a missing key yields -1
        // (mixed), while a non-numeric string makes parseByte throw NumberFormatException.
        return Byte.parseByte((String) sft.getUserData().getOrDefault("atlas.sft.geometry.dimension", "-1"));
    }

    /**
     * 取得坐标系信息
     *
     * @param sft
     * @return
     */
    public static SpatialRef getCoordinateReferenceSystem(SimpleFeatureType sft) {
        // Returns null when the type has no CRS; otherwise pairs the SRID found for the CRS with
        // its single-line WKT and the CRS name code.
        if (sft.getCoordinateReferenceSystem() != null) {
            CoordinateReferenceSystem crs = sft.getCoordinateReferenceSystem();
            int srid = com.garralin.atlas.data.vector.common.crs.package$.MODULE$
                    .FIND_SRID(crs);
            return new SpatialRef(srid,
                    com.garralin.atlas.data.vector.common.crs.package$.MODULE$
                            .RichCRS(crs).toLineWKT(),
                    crs.getName().getCode());
        } else {
            return null;
        }
    }

    /**
     * 取得要素字段集合
     *
     * @param sft
     * @return
     */
    public static FeatureField[] getFeatureFields(SimpleFeatureType sft) {
        // One field per attribute in descriptor order; the alias repeats the local name, scale and
        // default value stay null, and the field type is mapped from the attribute's Java binding
        // class by Fields.getFieldType.
        FeatureField[] featureFields = new FeatureField[sft.getAttributeCount()];
        for (int i = 0; i < sft.getAttributeCount(); i++) {
            AttributeDescriptor ad = sft.getDescriptor(i);
            FeatureField featureField = new FeatureField();
            featureField.setName(ad.getLocalName());
            featureField.setAliasName(ad.getLocalName());
            featureField.setFieldType(Fields.getFieldType(ad.getType().getBinding()));
            featureField.setScale(null);
            featureField.setNullable(ad.isNillable());
            featureField.setLength(FeatureTypes.getFieldLength(ad));
            featureField.setDefaultValue(null);

            featureFields[i] = featureField;
        }

        return featureFields;
    }

    protected static String getCacheKey(String dataStoreFormat, String url, String dataSetName) {
        String path = StringUtils.substringBeforeLast(url, "?");
        String dataSourceUrl = dataStoreFormat + ":" + path;
        char delimiter = '/';
        if (StringUtils.contains(path, "\\")) {
            delimiter = '\\';
        }

        return dataSourceUrl + delimiter + dataSetName
                + (StringUtils.contains(url, "?") ? "?" + StringUtils.substringAfterLast(url, "?") : "");
    }


    /**
     * 连接方式: format:url?storageParam=value&storageParam2=value2
     * 如 gwvector:hdfs://ip:port/test/xxx,gwvector:hdfs://ip:port/test/xxx?config.path=f:\conf\abc
     * 其中? 后面走URL请求方式
     *
     * @param dataStoreFormat 数据格式
     * @param rawUrl,         数据连接地址
     * @return 返回AtlasDataStore连接
     */
    protected static AtlasDataStore createAtlasDataStore(String dataStoreFormat,
                                                       String rawUrl) {
        // The split is at the last '?'; without one, url is the whole string and query is empty.
        String url = StringUtils.substringBeforeLast(rawUrl, "?");
        String query = StringUtils.substringAfterLast(rawUrl, "?");

        if (StringUtils.contains(url, "\\")) {
            url = url + "\\*";
        } else {
            url = url + "/*";
        }

        //获取URL参数, 目前添加了CONFIG_PATH
        Map<String, String> paramMap = new HashMap<>();
        // Each '&'-separated pair is split at its first '='; the value is URL-decoded as UTF-8,
        // and a pair without '=' maps to an empty value. A repeated key makes Collectors.toMap
        // throw IllegalStateException.
        if (StringUtils.isNotEmpty(query)) {
            paramMap = Arrays.stream(StringUtils.split(query, "&"))
                    .collect(Collectors.toMap(k -> StringUtils.substringBefore(k, "="),
                            v -> {
                                try {
                                    return URLDecoder.decode(StringUtils.substringAfter(v, "="), StandardCharsets.UTF_8.toString());
                                } catch (UnsupportedEncodingException e) {
                                    throw new RuntimeException(e);
                                }
                            }));
        }


        // Runs before the store is built, so any Kerberos login is already in place when
        // connection() is called below.
        krbLogin(paramMap, url);


        Map<String,String> javaDataStoreParams = new HashMap<>();
        // The store parameters carry only the format; the same map is used both to build
        // AtlasDataParams and to obtain the store from AtlasDataHub.
        javaDataStoreParams.put(AtlasDataStore$.MODULE$.DATA_STORE_FORMAT(),dataStoreFormat);
        scala.collection.immutable.Map<String,String> dataStoreParams = Converters.getScalaMap(javaDataStoreParams);

        Map<String,String> javaLoadDataParams = new HashMap<>();
        javaLoadDataParams.put(AtlasDataParams$.MODULE$.ATLAS_DATA_URL(), url);
        // Of the query pairs, only config.path reaches the store, as STORAGE_CONF_DIR.
        if(paramMap.containsKey(CONFIG_PATH)){
            javaLoadDataParams.put(AtlasStorageInfo$.MODULE$.STORAGE_CONF_DIR(),paramMap.get(CONFIG_PATH));
        }
        AtlasDataParams atlasDataParams = AtlasDataParams.apply(dataStoreParams);
        // Only the second element of the pair returned by extractUrlParams is kept, and the
        // connection parameters are then drawn from it.
        scala.collection.immutable.Map<String,String> loadParams = (scala.collection.immutable.Map<String,String>) atlasDataParams.extractUrlParams(Converters.getScalaMap(javaLoadDataParams))._2;

        AtlasDataStore atlasDataStore = AtlasDataHub.getAtlasDataStore(Converters.getScalaMap(javaDataStoreParams));

        scala.collection.immutable.Map<String,String> connectParams = atlasDataParams.extractConnectParams(loadParams);
        // The store is returned already connected; closing it is left to the caller or, for cached
        // stores, to the removal listener.
        atlasDataStore.connection(connectParams);
        return atlasDataStore;
    }

    /**
     * kerberos 认证
     * @param paramMap
     * @param url
     */
    private static void krbLogin(Map<String, String> paramMap,String url){
        //存在principal和keytab,并且用户没有初始化, 进行kerberos登录
        if (paramMap.containsKey(PRINCIPAL) &&
                paramMap.containsKey(KEYTAB) &&
                !UserGroupInformation.isInitialized()) {
            // Once UserGroupInformation has been initialized, whether by an earlier login here or
            // elsewhere, later calls skip this block even with a different principal or keytab.
            Configuration conf =  new Configuration();

            boolean isContainHdfs = false;
            if(paramMap.containsKey(CONFIG_PATH)) {
                File configDirFile = new File(paramMap.get(CONFIG_PATH));
                if(configDirFile.isDirectory()){
                    // Only core-site.xml and hdfs-site.xml inside the config.path directory are
                    // read; a missing path or one that is not a directory loads nothing.
                    File[] subFiles = configDirFile.listFiles((dir, name) -> {
                        return HDFS_CONF_FILES.contains(name.toLowerCase());
                    });

                    if(subFiles != null && subFiles.length > 0){
                        List<String> configPaths = Arrays.stream(subFiles)
                                .map(File::getAbsolutePath)
                                .collect(Collectors.toList());
                        if(configPaths.size() > 0){
                            for (String configPath : configPaths) {
                                try {
                                    // Finding core-site.xml suppresses the hard-coded Kerberos
                                    // settings below; a file that cannot be opened is logged and
                                    // skipped while the others still load.
                                    if(StringUtils.equalsIgnoreCase("core-site.xml",new File(configPath).getName())){
                                        isContainHdfs = true;
                                    }
                                    conf.addResource(Files.newInputStream(Paths.get(configPath)));
                                } catch (IOException e) {
                                    log.warn("无法加载配置文件:" + ExceptionUtils.getRootCauseMessage(e));
                                }
                            }
                        }
                    }
                }
            }
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }

            String hdfsString = "hdfs://" + uri.getHost();
            if(uri.getPort() > 0){
                hdfsString = hdfsString + ":" + uri.getPort();
            }

            conf.set("fs.defaultFS",hdfsString);
            // Without core-site.xml, Kerberos authentication and integrity transfer protection are
            // set here instead.
            if(!isContainHdfs){
                //说明没有配置core文件
                conf.set("hadoop.security.authentication","kerberos");
                conf.set("dfs.data.transfer.protection","integrity");
            }
            // The configuration is installed before loginUserFromKeytab, which reads it; a login
            // failure is rethrown unchecked and aborts store creation.
            UserGroupInformation.setConfiguration(conf);
            try {
                UserGroupInformation.loginUserFromKeytab(paramMap.get(PRINCIPAL),paramMap.get(KEYTAB));
                log.info("登录kerberos, principal:" + paramMap.get(PRINCIPAL) + ", keytab:" + paramMap.get(KEYTAB));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 连接释放函数
     * @param key
     * @param atlasDataStore
     */
    private static void releaseAtlasDataStore(String key, AtlasDataStore atlasDataStore, RemovalCause removalCause) {
        // Called by the cache whenever an entry leaves it, whatever the cause; errors from close
        // are logged rather than thrown.
        log.info("释放连接:"+key);
        try {
            if(atlasDataStore != null) {
                atlasDataStore.close();
            }
        } catch (Exception ioException) {
            log.error(ExceptionUtils.getStackTrace(ioException));
        }
    }

    /**
     * Command-line check: the arguments are format, URL and dataset name; it prints the dataset's
     * feature-class names and the encoded type of the first one, so it needs at least one feature
     * class.
     */
    public static void main(String[] args) {

        //1.取得数据集下要素集名称
        String dataStoreFormat = args[0];
        String hdfsPath = args[1];
        String dataSetName = args[2];

        //2.进行验证
        String[] featureClassName = getFeatureClassNames(dataStoreFormat, hdfsPath, dataSetName);
        System.out.println("FeatureClassNames:"+
                Arrays.stream(featureClassName).collect(Collectors.joining(",")));

        //3.进行验证
        SimpleFeatureType simpleFeatureType = getSimpleFeatureType(dataStoreFormat, hdfsPath, dataSetName,featureClassName[0]);
        System.out.println("FeatureClassType:" + SimpleFeatureTypes.encodeType(simpleFeatureType,true));
    }
}
