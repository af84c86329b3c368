/*
 * Reads GIS metadata from Atlas data stores: feature-class names, schemas and values derived from
 * a schema. Connected stores are kept in a static Caffeine cache keyed by format, URL, data-set
 * name and query, so repeated calls for the same data set reuse one connection. getCacheKey builds
 * the key; the loader splits it back into format and URL, probes HDFS hosts and calls
 * createAtlasDataStore; the removal listener closes each store that leaves the cache. The static
 * SimpleFeatureType helpers read only the type's own metadata and never touch a store.
 * createAtlasDataStore can also be called directly, and that caller then owns the returned store.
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
import com.garralin.atlas.gis.toolkit.meta.common.KrbUtils;
import com.garralin.atlas.gis.toolkit.meta.common.SocketUtils;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.github.benmanes.caffeine.cache.RemovalCause;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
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
 * 访问ATLAS的GIS元数据工具API
 */
public class AtlasGisToolkitApi {

    /**
     * Timeout and retry count passed to SocketUtils.connectIpAndPort when the cache loader probes
     * an HDFS host.
     */
    private static final Integer HDFS_TIMEOUT = 10000;
    private static final Integer HDFS_RETRY = 3;

    private static Logger log = LoggerFactory.getLogger(AtlasGisToolkitApi.class);

    /**
     * Holds at most 20 connected stores, each dropped after 60 minutes without access. The removal
     * listener closes a store on any removal, so callers that take stores from this cache leave
     * closing to it.
     */
    private static LoadingCache<String, AtlasDataStore> DATA_STORE_CACHE = Caffeine.newBuilder()
            .maximumSize(20)
            .expireAfterAccess(60, TimeUnit.MINUTES)
            .removalListener(AtlasGisToolkitApi::releaseAtlasDataStore)
            .build(key -> {
                String format = StringUtils.substringBefore(key, ":");
                String url = StringUtils.substringAfter(key, ":");

                if (StringUtils.startsWith(url,"hdfs")) {

                    // Only the part before the query is parsed. When the URI names a port, the
                    // host is probed before any store is created. A URI without a port gives
                    // getPort -1 and skips the probe.
                    URI hdfsUri = new URI(StringUtils.substringBefore(url, "?"));
                    if (hdfsUri.getPort() > 0) {
                        SocketUtils.connectIpAndPort(hdfsUri.getHost(), hdfsUri.getPort(), HDFS_TIMEOUT, HDFS_RETRY);
                    }
                }

                return createAtlasDataStore(format, url);
            });

    protected static LoadingCache<String, AtlasDataStore> getDataStoreCache() {
        return DATA_STORE_CACHE;
    }

    /**
     * 分页获取要素类名称
     *
     * @param dataStoreFormat 数据存储格式
     * @param rawUrl          数据存储路径
     */
    public static String[] getFeatureClassNames(String dataStoreFormat, String rawUrl, String dataSetName,
                                                Integer page, Integer size, String keyword) {
        // Filters by keyword, ignoring case, before paging, so page numbers count within the
        // filtered list. A blank keyword keeps all names.
        String[] featureClassNames = getFeatureClassNames(dataStoreFormat, rawUrl, dataSetName);
        if (StringUtils.isNotBlank(keyword)) {
            featureClassNames = Arrays.stream(featureClassNames)
                    .filter(s -> StringUtils.containsIgnoreCase(s, keyword))
                    .toArray(String[]::new);
        }
        // Pages are 1-based. Example with 25 names and size 10: page 2 starts at 10 and returns
        // names 10 to 19; page 3 starts at 20 and returns the 5 remaining names; page 4 starts at
        // 30. A null page or size fails on unboxing.
        int startIndex = (page - 1) * size;
        // When the start lies past the end, an empty page is returned.
        if (startIndex <= featureClassNames.length - 1) {
            featureClassNames = ArrayUtils.subarray(featureClassNames, startIndex, startIndex + size);
        } else {
            featureClassNames = ArrayUtils.EMPTY_STRING_ARRAY;
        }
        return featureClassNames;
    }

    /**
     * 获取要素类名称
     *
     * @param dataStoreFormat 数据存储格式
     * @param rawUrl          数据存储路径
     */
    public static String[] getFeatureClassNames(String dataStoreFormat, String rawUrl, String dataSetName) {
        // The first call for a key loads and connects the store through the cache. A loader
        // failure, such as a failed HDFS probe, is thrown from this get.
        AtlasDataStore atlasDataStore = DATA_STORE_CACHE.get(getCacheKey(dataStoreFormat, rawUrl, dataSetName));
        return atlasDataStore.getAllDataSetNames(dataSetName);
    }

    /**
     * 获取数据类型
     *
     * @param dataStoreFormat  数据存储格式
     * @param rawUrl           数据存储路径
     * @param dataSetName      数据集名称
     * @param featureClassName 要素类名称
     */
    public static SimpleFeatureType getSimpleFeatureType(String dataStoreFormat, String rawUrl,
                                                         String dataSetName, String featureClassName) {
        // Requests the boundary by default.
        return getSimpleFeatureType(dataStoreFormat, rawUrl, dataSetName, featureClassName, true);
    }

    /**
     * 获取数据类型
     *
     * @param dataStoreFormat  数据存储格式
     * @param rawUrl           数据存储路径
     * @param dataSetName      数据集名称
     * @param featureClassName 要素类名称
     */
    public static SimpleFeatureType getSimpleFeatureType(String dataStoreFormat, String rawUrl,
                                                         String dataSetName, String featureClassName, boolean gainBoundary) {
        AtlasDataStore atlasDataStore = DATA_STORE_CACHE.get(getCacheKey(dataStoreFormat, rawUrl, dataSetName));
        AtlasDataName atlasDataName = AtlasDataName.apply(dataSetName, featureClassName);
        assert atlasDataStore != null;
        // The same data name is passed for both name arguments. The boundary flag travels as the
        // text true or false under the STORAGE_BOUNDARY key.
        return (SimpleFeatureType) atlasDataStore.getSchema(atlasDataName, atlasDataName,
                Converters.getScalaMap(new HashMap<String, String>() {{
                    put(AtlasStorageInfo$.MODULE$.STORAGE_BOUNDARY(), String.valueOf(gainBoundary));
                }}));
    }

    /**
     * Returns the envelope of the range geometry stored in the type's metadata, or null when the
     * type has no range.
     */
    public static Envelope getEnvelope(SimpleFeatureType sft) {
        Option<Geometry> geometryOption = package$.MODULE$.RichSimpleFeatureType(sft).getRange();
        if (geometryOption.isDefined()) {
            return geometryOption.get().getEnvelopeInternal();
        }
        return null;
    }

    public static Long getCount(SimpleFeatureType sft) {
        // The Scala Option holds a boxed value, so it is mapped to a Java Long. Null means the
        // metadata has no count.
        Option<Long> countOpt = package$.MODULE$.RichSimpleFeatureType(sft).getCount().map(v -> ((Long) v).longValue());
        if (countOpt.isDefined()) {
            return countOpt.get();
        }
        return null;
    }

    public static Byte getGeometryType(SimpleFeatureType sft) {
        // Reads the dimension from user data as text, and a missing entry yields -1. A non-numeric
        // value or one outside byte range throws NumberFormatException; a non-String value throws
        // ClassCastException.
        return Byte.parseByte((String) sft.getUserData().getOrDefault("atlas.sft.geometry.dimension", "-1"));
    }

    public static SpatialRef getCoordinateReferenceSystem(SimpleFeatureType sft) {
        if (sft.getCoordinateReferenceSystem() != null) {
            CoordinateReferenceSystem crs = sft.getCoordinateReferenceSystem();
            // The SRID comes from FIND_SRID, the WKT from the single-line form and the name from
            // the CRS identifier code. A type without a CRS returns null.
            int srid = com.garralin.atlas.data.vector.common.crs.package$.MODULE$.FIND_SRID(crs);
            return new SpatialRef(srid, com.garralin.atlas.data.vector.common.crs.package$.MODULE$.RichCRS(crs).toLineWKT(), crs.getName().getCode());
        }
        return null;
    }

    public static FeatureField[] getFeatureFields(SimpleFeatureType sft) {
        // Builds one field per attribute, in schema order. The alias repeats the local name, and
        // scale and default value are left null.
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
        String nUrl = url;
        String nParams = "";
        //分割URL和参数
        if (StringUtils.contains(url, "?")) {
            int index = url.indexOf("?");
            nUrl = StringUtils.substring(url, 0, index);
            nParams = StringUtils.substring(url, index);
        }
        String dataSourceUrl = dataStoreFormat + ":" + nUrl;
        char delimiter = '/';
        if (StringUtils.contains(nUrl, "\\")) {
            delimiter = '\\';
        }
        return dataSourceUrl + delimiter + dataSetName + nParams;
    }

    protected static AtlasDataStore createAtlasDataStore(String dataStoreFormat, String rawUrl) {

        // url 和 参数分开
        String url = StringUtils.substringBeforeLast(rawUrl, "?");
        // Splits at the last question mark. Without one, the whole text is the URL and the query
        // is empty.
        String query = StringUtils.substringAfterLast(rawUrl, "?");

        if (StringUtils.lastIndexOf(url, "\\") > StringUtils.lastIndexOf(url, "/")) {
            url = url + "\\*";
        } else {
            url = url + "/*";
        }

        Map<String, String> paramMap = new HashMap<>();
        if (StringUtils.isNotEmpty(query)) {
            // Each &-separated pair is split at its first equals sign, and its value is
            // URL-decoded as UTF-8. A token without = maps to an empty value and empty tokens are
            // skipped. A repeated key makes toMap throw IllegalStateException.
            paramMap = Arrays.stream(StringUtils.split(query, "&"))
                    .collect(Collectors.toMap(k -> StringUtils.substringBefore(k, "="), v -> {
                        try {
                            return URLDecoder.decode(StringUtils.substringAfter(v, "="), StandardCharsets.UTF_8.toString());
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                    }));
        }

        // hdfs路径登录时带上url
        if (url.startsWith("hdfs")) {
            KrbUtils.krbLogin(paramMap, url);
        } else {
            KrbUtils.krbLogin(paramMap);
        }

        Map<String, String> javaDataStoreParams = new HashMap<>();
        javaDataStoreParams.put(AtlasDataStore$.MODULE$.DATA_STORE_FORMAT(), dataStoreFormat);
        scala.collection.immutable.Map<String, String> dataStoreParams = Converters.getScalaMap(javaDataStoreParams);

        Map<String, String> javaLoadDataParams = new HashMap<>();
        javaLoadDataParams.put(AtlasDataParams$.MODULE$.ATLAS_DATA_URL(), url);

        // A configuration directory found in the query is passed on as the storage conf dir; a
        // blank one is not set.
        String configDir = KrbUtils.getConfigDir(paramMap);
        if (StringUtils.isNotBlank(configDir)) {
            javaLoadDataParams.put(AtlasStorageInfo$.MODULE$.STORAGE_CONF_DIR(), configDir);
        }
        AtlasDataParams atlasDataParams = AtlasDataParams.apply(dataStoreParams);

        // The URL parameters are split out of the load parameters and the second element of that
        // pair is kept. Connect parameters are then taken from it and applied to the store chosen
        // by format, which is returned already connected.
        scala.collection.immutable.Map<String, String> loadParams = (scala.collection.immutable.Map<String, String>) atlasDataParams.extractUrlParams(Converters.getScalaMap(javaLoadDataParams))._2;
        AtlasDataStore atlasDataStore = AtlasDataHub.getAtlasDataStore(Converters.getScalaMap(javaDataStoreParams));
        scala.collection.immutable.Map<String, String> connectParams = atlasDataParams.extractConnectParams(loadParams);
        atlasDataStore.connection(connectParams);
        return atlasDataStore;
    }

    /**
     * Runs on every removal from the cache: it logs the key and closes the store. A close failure
     * is logged with its stack trace and not rethrown.
     */
    private static void releaseAtlasDataStore(String key, AtlasDataStore atlasDataStore, RemovalCause removalCause) {
        log.info("释放连接:" + key);
        try {
            if (atlasDataStore != null) {
                atlasDataStore.close();
            }
        } catch (Exception ioException) {
            log.error(ExceptionUtils.getStackTrace(ioException));
        }
    }

    /**
     * Takes format, path and data-set name as arguments. Prints every feature-class name and the
     * encoded type of the first one, failing with ArrayIndexOutOfBoundsException when there is no
     * name.
     */
    public static void main(String[] args) {

        String dataStoreFormat = args[0];
        String hdfsPath = args[1];
        String dataSetName = args[2];
        String[] featureClassName = getFeatureClassNames(dataStoreFormat, hdfsPath, dataSetName);

        System.out.println("FeatureClassNames:" + Arrays.stream(featureClassName).collect(Collectors.joining(",")));

        SimpleFeatureType simpleFeatureType = getSimpleFeatureType(dataStoreFormat, hdfsPath, dataSetName, featureClassName[0]);
        System.out.println("FeatureClassType:" + SimpleFeatureTypes.encodeType(simpleFeatureType, true));
    }

}
