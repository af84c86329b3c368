/*
 * Manages resource classifies stored in tbres_resources_classify, each filed under a parent type
 * code that falls in a data range or a service range. save enforces unique names per parent and
 * derives a child type code from the highest sibling code. delete skips classifies that still have
 * resources, and tree groups rows by parent into a two-level data/service hierarchy. Each classify
 * also holds extra-field metadata kept as a JSON array of ResExtraMetaBean: saveMeta stores JSON
 * after a parse check, uploadMeta converts XML into that JSON after checkXMLMeta applies field
 * rules, getMetaXMLEg builds a sample XML, and metaList reads the array back.
 */
package com.garralin.atlas.map.rescenter.resmain.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.dao.TbresResourcesClassifyDao;
import com.garralin.atlas.map.dto.TbresResourcesClassify;
import com.garralin.atlas.map.rescenter.resmain.bean.ClassifyItemBean;
import com.garralin.atlas.map.rescenter.resmain.bean.ResExtraMetaBean;
import com.garralin.atlas.map.rescenter.resmain.service.IResourcesClassifyService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 资源分类
 */
@Service
@Transactional
public class ResourcesClassifyServiceImpl implements IResourcesClassifyService {

    private final Logger logger = LoggerFactory.getLogger(ResourcesClassifyServiceImpl.class);

    /**
     * DAO for entity reads and writes; jdbcTemplate below runs the raw SQL for name counts, code
     * lookups and resource checks.
     */
    final TbresResourcesClassifyDao classifyDao;
    final JdbcTemplate jdbcTemplate;

    /**
     * Both collaborators arrive through constructor injection and are never reassigned.
     */
    public ResourcesClassifyServiceImpl(TbresResourcesClassifyDao classifyDao,
                                        JdbcTemplate jdbcTemplate) {
        this.classifyDao = classifyDao;
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public TbresResourcesClassify save(HttpServletRequest request, TbresResourcesClassify classify,
                                       Long userid) throws Exception {
        Integer parentType = classify.getParentType();
        String name = classify.getName();
        Date date = new Date(System.currentTimeMillis());

        // Rows with the classify's own id are excluded, so an update that keeps its name does not
        // collide with itself; a missing id is bound as an empty string instead of null.
        String nameCountSql = "select count(*) from tbres_resources_classify where f_parent_type = ? and f_name = ? and f_id <> ?";
        String id = StringUtils.isEmpty(classify.getId()) ? "" : classify.getId();
        Long count = jdbcTemplate.queryForObject(nameCountSql, new Object[]{parentType, name, id},
                Long.class);
        // The duplicate check runs before any lookup or write, so a rejected save changes nothing.
        if (count > 0) {
            throw new BusinessException("该分类下已存在同名三级分类");
        }


        // A new type code is generated when no id is present (insert) or the parent changes;
        // with an id the existing row is updated.
        TbresResourcesClassify storedClassify = StringUtils.isEmpty(classify.getId()) ? null : classifyDao.findById(classify.getId()).get();
        if (storedClassify == null || !storedClassify.getParentType().equals(parentType)) {
            classify.setCreateTime(date);
            // 查看当前分类的最大子分类code
            String sql = "select f_type from tbres_resources_classify " +
                    "where f_parent_type=? order by f_type desc limit 1 offset 0";

            // Reads only the single highest f_type among existing children of the parent, or
            // nothing when the parent has none.
            List<Integer> typeList = jdbcTemplate.query(sql, new Object[]{parentType},
                    new RowMapper<Integer>() {
                        @Override
                        public Integer mapRow(ResultSet rs, int i) throws SQLException {
                            return rs.getInt("f_type");
                        }
                    });

            // Example: parent 1001 with no children gets 1001 * 1000 + 1 = 1001001; if its highest
            // child is 1001005, the new code is 1001006.
            Integer maxType = null;
            if (typeList.isEmpty()) {
                maxType = parentType * 1000 + 1;
            } else {
                maxType = typeList.get(0) + 1;
            }

            classify.setType(maxType);
        }
        if (storedClassify != null) {
            // On an update name, parent type and description are copied onto the stored row, and
            // the new type code when the parent changed; the create time keeps its stored value.
            // Optional.get() above throws if the id is not found.
            storedClassify.setType(storedClassify.getParentType().equals(parentType) ? storedClassify.getType() : classify.getType());
            storedClassify.setName(classify.getName());
            storedClassify.setParentType(classify.getParentType());
            storedClassify.setDescription(classify.getDescription());

            classify = storedClassify;
        }
        // The update time is refreshed on both insert and update, and list sorts by it.
        classify.setUpdateTime(date);
        return classifyDao.save(classify);
    }

    @Override
    public String delete(HttpServletRequest request, List<String> ids, Long userid) throws Exception {
        // Returns early because the loop below would otherwise build an empty "in ()" clause.
        if (ids.isEmpty()) {
            return "没有要删除的数据";
        }

        // 删除分类下有资源的，不删除
        StringBuilder sql = new StringBuilder("select f_type_id from v_tbres_resources_classify " +
                "where f_is_del <> 1 and f_type_id in (");
        // Adds one placeholder per id, so three ids give "in (?,?,?)"; the values are bound from
        // ids.toArray() in the same order.
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");

        // Collects the ids among those requested that still have rows in the view whose f_is_del
        // is not 1.
        List<String> idsWithRes = jdbcTemplate.queryForList(sql.toString(), String.class, ids.toArray());

        int oldSize = ids.size();
        // removeAll changes the caller's list in place; afterwards ids holds only classifies with
        // no such resource rows.
        ids.removeAll(idsWithRes);

        int newSize = ids.size();
        if (newSize == 0) {
            throw new BusinessException("所要删除的分类下均包含资源");
        }

        classifyDao.delete(ids);

        // Example: for 5 requested ids of which 2 have resources, 3 are deleted and the message
        // reports 2 filtered.
        return oldSize == newSize ? "删除成功" : "删除成功，已过滤掉" + (oldSize - newSize) + "个包含资源的分类";
    }

    /**
     * 注意，返回的可能是个响应，也可能是个分页对象，取决于参数是否为空
     */
    @Override
    public Object list(Integer page, Integer rows, Integer pType) throws Exception {
        // Paging applies only when both page and rows are given. It returns a Page of the
        // classifies filtered by pType, or of all when pType is null. Otherwise a
        // BaseObjectResponse filtered by pType is returned, and a null pType is put into the
        // query string as "null".
        if (page != null && rows != null) {
            // PageRequest.of takes a zero-based page index; the most recently updated rows come
            // first.
            Page<TbresResourcesClassify> pages = classifyDao.findAll(pType == null ? null : new QuerySpecification("Q_parentType_N_EQ=" + pType), PageRequest.of(page, rows,
                    Sort.by(Sort.Direction.DESC, "updateTime")));
            return pages;
        } else {
            BaseObjectResponse response = new BaseObjectResponse();
            String param = "Q_parentType_N_EQ=" + pType;
            List<TbresResourcesClassify> list = classifyDao.findAll(new QuerySpecification(param),
                    Sort.by(Sort.Direction.DESC, "updateTime"));
            response.setData(list);
            return response;
        }
    }

    @Override
    public List<ClassifyItemBean> tree() throws Exception {
        // Loads every classify in ascending type order; the grouping loop below depends on that
        // order.
        List<TbresResourcesClassify> classifies = classifyDao.findAll(null,
                Sort.by(Sort.Direction.ASC, "type"));

        List<ClassifyItemBean> topList = new ArrayList<>();
        List<ClassifyItemBean> dataList = new ArrayList<>();
        List<ClassifyItemBean> serList = new ArrayList<>();
        topList.add(new ClassifyItemBean("数据", ResourcesTypeConstants.DATA_TYPE, null, dataList));
        topList.add(new ClassifyItemBean("服务", ResourcesTypeConstants.SERVICE_TYPE, null, serList));

        // Holds the parent code of the most recently opened group node; 0 means no group has been
        // opened yet.
        int tempPType = 0;
        for (TbresResourcesClassify classify : classifies) {
            int pType = classify.getParentType();

            // Parent codes 1001 to 1999 go under data and 2001 to 2999 under service; any other
            // parent code is skipped. A new group opens whenever the parent differs from the
            // previous row's, so siblings must be adjacent in type order, which the parent * 1000
            // + n codes from save provide. Example: types 1001001, 1001002, 1002001 give group
            // 1001 with two children, then group 1002 with one.
            if (pType > 1000 && pType < 2000) {
                if (tempPType != pType) {
                    String name = getResStr(ResourcesTypeConstants.DATA_TYPE, pType);
                    dataList.add(new ClassifyItemBean(name, pType, null, new ArrayList<>()));
                    tempPType = pType;
                }

                // The group opened last is the current one, so the child is appended to it.
                dataList.get(dataList.size() - 1).getChildren().add(new ClassifyItemBean(classify.getName(),
                        classify.getType(), classify.getId(), null));
            } else if (pType > 2000 && pType < 3000) {
                if (tempPType != pType) {
                    String name = getResStr(ResourcesTypeConstants.SERVICE_TYPE, pType);
                    serList.add(new ClassifyItemBean(name, pType, null, new ArrayList<>()));
                    tempPType = pType;
                }

                serList.get(serList.size() - 1).getChildren().add(new ClassifyItemBean(classify.getName(),
                        classify.getType(), classify.getId(), null));
            }
        }

        // Top nodes without groups are dropped.
        if (dataList.isEmpty()) {
            topList.remove(0);
        }

        if (serList.isEmpty()) {
            // If the data node was removed, the service node now sits at index 0, hence the size
            // check. When both lists are empty the result is an empty list.
            if (topList.size() == 1) {
                topList.remove(0);
            } else {
                topList.remove(1);
            }
        }

        return topList;
    }

    @Override
    public void saveMeta(HttpServletRequest request, String meta, String classifyId, Long userid) throws Exception {
        try {
            // 转换试试，看是否成功
            JSON.parseArray(meta, ResExtraMetaBean.class);
        } catch (Exception e) {
            throw new BusinessException("数据结构不符合规范");
        }

        classifyDao.updatMeta(meta, classifyId, new Date(System.currentTimeMillis()));
    }

    @Override
    public List<ResExtraMetaBean> metaList(String classifyId, Integer type) throws Exception {
        TbresResourcesClassify classify = null;

        if (!StringUtils.isEmpty(classifyId)) {
            // Optional.get throws NoSuchElementException for an unknown id.
            classify = classifyDao.findById(classifyId).get();
        } else {
            // Without an id, the first classify whose type code equals type is used; a null type
            // is written into the query string as "null".
            List<TbresResourcesClassify> classifyList = classifyDao.findAll(new QuerySpecification(
                    "Q_type_N_EQ=" + type));

            // No matching classify gives an empty list, while a classify without metadata gives
            // null below, so callers see two different empty results.
            if (classifyList.isEmpty()) {
                return new ArrayList<>();
            }

            classify = classifyList.get(0);
        }

        if (classify == null) {
            throw new BusinessException("未找到该分类");
        }

        String meta = classify.getMetaData();

        if (StringUtils.isEmpty(meta)) {
            return null;
        }

        // The stored meta is the JSON array that saveMeta and uploadMeta write.
        return JSON.parseArray(meta, ResExtraMetaBean.class);
    }

    /**
     * 根据父类型和类型获取类型名称
     */
    private String getResStr(int pType, int type) {
        // tree calls this with DATA_TYPE or SERVICE_TYPE first and a group's parent code second,
        // so type here is a parent code; any pair not listed falls through to 未知类型.
        if (pType == ResourcesTypeConstants.DATA_TYPE) {
            if (type == ResourcesTypeConstants.VECTOR_DATA) {
                return "矢量数据";
            } else if (type == ResourcesTypeConstants.FILE_DATA) {
                return "文件数据";
            } else if (type == ResourcesTypeConstants.VECTOR_TILE_DATA) {
                return "矢量瓦片数据";
            } else if (type == ResourcesTypeConstants.REGION_DATA) {
                return "行政区划数据";
            }
        } else if (pType == ResourcesTypeConstants.SERVICE_TYPE) {
            if (type == ResourcesTypeConstants.WMTS_SERVICE) {
                return "WMTS";
            } else if (type == ResourcesTypeConstants.WMS_SERVICE) {
                return "WMS";
            } else if (type == ResourcesTypeConstants.WFS_SERVICE) {
                return "WFS";
            } else if (type == ResourcesTypeConstants.MAPSERVER_SERVICE) {
                return "MapServer";
            } else if (type == ResourcesTypeConstants.VECTOR_TILE_SERVICE) {
                return "VTS";
            } else if (type == ResourcesTypeConstants.SPATIAL_SERVICE) {
                return "专题图服务";
            } else if (type == ResourcesTypeConstants.URL_SERVICE) {
                return "URL";
            } else if (type == ResourcesTypeConstants.REST_SERVICE) {
                return "REST";
            }
        }
        return "未知类型";
    }

    /**
     * xml格式：
     * <?xml version="1.0" encoding="UTF-8"?>
     * <metas>
     * <meta class="com.garralin.atlas.map.rescenter.resmain.bean.ResExtraMetaBean">
     * <name>integer</name>
     * <alias>整型</alias>
     * <size>10</size>
     * <type>0</type>
     * <precision>2</precision>
     * <notNull>true</notNull>
     * <description/>
     * </meta>
     * <meta>
     * <name>float</name>
     * <alias>浮点型</alias>
     * <size>10</size>
     * <type>1</type>
     * <precision>3</precision>
     * <notNull>false</notNull>
     * <description/>
     * </meta>
     * <meta>
     * <name>string</name>
     * <alias>字符串</alias>
     * <size>10</size>
     * <type>2</type>
     * <precision>2</precision>
     * <notNull>false</notNull>
     * <description/>
     * </meta>
     * <meta>
     * <name>date</name>
     * <alias>日期</alias>
     * <size>16</size>
     * <type>3</type>
     * <precision>2</precision>
     * <notNull>false</notNull>
     * <description/>
     * </meta>
     * <meta>
     * <name>boolean</name>
     * <alias>布尔</alias>
     * <size>5</size>
     * <type>4</type>
     * <precision>2</precision>
     * <notNull>false</notNull>
     * <description/>
     * </meta>
     * <meta>
     * <name>enum</name>
     * <alias>枚举</alias>
     * <size>16</size>
     * <type>5</type>
     * <precision>2</precision>
     * <notNull>false</notNull>
     * <description/>
     * <enums>枚举1;枚举2</enums>
     * </meta>
     * </metas>
     */
    @Override
    public void uploadMeta(HttpServletRequest request, String xml, String classifyId, Long userid) throws Exception {
        List<ResExtraMetaBean> list = null;

        try {
            // The XML is converted to JSON. A single meta element becomes an object rather than an
            // array, so it is wrapped into a list of one.
            org.json.JSONObject json = XML.toJSONObject(xml);

            // getJSONObject throws org.json.JSONException when there is no metas object, which the
            // catch below handles. org.json's XML conversion turns numeric and true/false text
            // into numbers and booleans, so fastjson can fill size, type and notNull.
            Object meta = json.getJSONObject("metas").get("meta");
            JSONArray jArr = meta instanceof JSONArray ? (JSONArray) meta : new JSONArray().put(meta);

            // The array is serialized again so fastjson can bind it to the bean list.
            list = JSON.parseArray(jArr.toString(), ResExtraMetaBean.class);

            checkXMLMeta(list);
        } catch (JSONException | org.json.JSONException e) {
            // Errors from either JSON library are logged with their cause and replaced by a
            // generic business error.
            logger.error("xml数据结构不正确", e);
            throw new BusinessException("数据结构不正确");
        }

        // Stored as a JSON string, so metaList reads XML uploads the same way it reads saveMeta
        // input.
        classifyDao.updatMeta(JSON.toJSONString(list), classifyId, new Date(System.currentTimeMillis()));
    }

    private void checkXMLMeta(List<ResExtraMetaBean> list) {
        // Names are collected as each one passes the first rule; repeated names are reported only
        // after every per-field check has passed.
        Set<String> nameSet = new HashSet<>();

        // Matching is exact and case-sensitive: "fileName" is rejected but "filename" is accepted.
        String[] keywords = {"xmax", "xmin", "ymax", "ymin", "srid", "size", "suffix", "fileName"};
        for (int i = 0; i < list.size(); i++) {
            // 1 检查 名称
            ResExtraMetaBean meta = list.get(i);
            String name = meta.getName();
            // Removing every ASCII letter must leave nothing, so "field1" or a Chinese name fails;
            // at most 20 characters.
            if (StringUtils.isEmpty(name) || name.length() > 20 || name.replaceAll("[a-zA-Z]",
                    "").length() > 0) {
                // Error messages number the fields from 1 (i + 1).
                throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：字段名称不得为空，且只能为英文，长度限制为20个字符！");
            }
            nameSet.add(name);

            // 2 检查名字为某个关键字
            for (String keyword : keywords) {
                if (keyword.equals(name)) {
                    throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：字段名称不得包含xmax、xmin、ymax、ymin、srid、size、suffix、fileName等关键字");
                }
            }

            // 3 检查别名
            String alias = meta.getAlias();
            if (StringUtils.isEmpty(alias) || alias.length() > 10) {
                throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：显示名称不得为空，且长度限制为10个字符！");
            }

            // 4 检查类型
            Integer type = meta.getType();
            // Allowed type codes are 0 to 5, and the size and enum rules below branch on them.
            if (type == null || type < 0 || type > 5) {
                throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：类型字段须为数字，且在0-5之间！");
            }

            // 5 检查长度
            Integer size = meta.getSize();
            // Types 0 and 1 need a size of 1 to 10 and type 2 needs 1 to 256; the other types may
            // omit size but cannot exceed 1024. Example: type 2 with size 300 is rejected, type 3
            // with no size is accepted.
            if (type == 0 || type == 1) {
                if (size == null || size < 1 || size > 10) {
                    throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：整型或浮点型的元数据长度限1-10！");
                }
            } else if (type == 2) {
                if (size == null || size < 1 || size > 256) {
                    throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：字符类型的元数据长度限1-30！");
                }
            } else {
                if (size != null && size > 1024) {
                    throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：元数据长度超限！");
                }
            }

            // 6 检查 是否必填 notNull
            Boolean notNull = meta.isNotNull();
            // notNull is a Boolean object, so a missing value arrives as null and is rejected.
            if (notNull == null) {
                throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：是否必填字段不能为空，且只能为true或false");
            }

            // 7 检查 枚举
            if (type == 5) {
                String enumStr = meta.getEnums();
                if (StringUtils.isEmpty(enumStr)) {
                    throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：枚举类型的元数据枚举须包含一个及以上的枚举值");
                } else {
                    String[] enums = enumStr.split(";");
                    for (String s : enums) {
                        if (StringUtils.isEmpty(s) || s.length() > 10 || s.replaceAll("[0-9a-zA-Z\\u4E00-\\u9FA5]",
                                "").length() > 0) {
                            throw new BusinessException("第" + (i + 1) + "个元数据不合符规范：枚举值不得为空，限制10个字符，且不得包含特殊字符");
                        }
                    }
                }
            }
        }

        // A set smaller than the list means a repeated name, for example two fields named "code";
        // comparison is case-sensitive.
        if (nameSet.size() < list.size()) {
            throw new BusinessException("元数据名称不允许重复");
        }
    }

    /**
     * 生成包含各类型元数据字段的XML示例
     */
    @Override
    public String getMetaXMLEg() throws Exception {
        // Builds one sample per type code 0 to 5; the enum sample carries two values separated by
        // ";".
        ResExtraMetaBean res1 = new ResExtraMetaBean("integer", "整型", 0, 10, 0, null,
                true, null, null);
        ResExtraMetaBean res2 = new ResExtraMetaBean("float", "浮点型", 1, 10, 3, null,
                false, null, null);
        ResExtraMetaBean res3 = new ResExtraMetaBean("string", "字符串", 2, 10, 0, null,
                false, null, null);
        ResExtraMetaBean res4 = new ResExtraMetaBean("date", "日期", 3, 16, 0, null,
                false, null, null);
        ResExtraMetaBean res5 = new ResExtraMetaBean("boolean", "布尔", 4, 5, 0, null,
                false, null, null);
        ResExtraMetaBean res6 = new ResExtraMetaBean("enum", "枚举", 5, 16, 0, null,
                false, null, "枚举1;枚举2");

        List<ResExtraMetaBean> list = new ArrayList<>();
        list.add(res1);
        list.add(res2);
        list.add(res3);
        list.add(res4);
        list.add(res5);
        list.add(res6);

        // NoNameCoder leaves element names unencoded, and the aliases rename the List and bean
        // elements to metas and meta.
        XStream xStream = new XStream(new Xpp3Driver(new NoNameCoder()));
        xStream.alias("metas", List.class);
        xStream.alias("meta", ResExtraMetaBean.class);

        return xStream.toXML(list);
    }

    @Override
    public TbresResourcesClassify getClassifyById(String id) throws Exception {
        // Optional.get throws NoSuchElementException when no classify has this id.
        return classifyDao.findById(id).get();
    }
}
