/*
 * Manages the resource catalog tree: each catalog holds nodes in tbres_catalog_node, linked by
 * f_pid, and resources attach to nodes through rows in tbres_catalog_resources_rel. Whole entities
 * are written through the DAOs, while targeted changes such as sort swaps, relation rows and tree
 * reads use raw SQL via JdbcTemplate. Most reads fetch flat id/pid rows and pass them to
 * TreeUtils, which builds nested children lists or subtree id lists. Rows with f_is_del = 1 are
 * filtered out of most queries, and sibling order lives in f_sort, which save appends to and sort
 * rewrites. Binding, moving and deleting nodes call IBaseResourceService to put resources off or
 * adjust per-node resource counts.
 */
package com.garralin.atlas.map.rescenter.rescatalog.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.config.RescenterConfig;
import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.rescenter.custom.dao.TbresUsageApplyDao;
import com.garralin.atlas.map.rescenter.custom.dto.TbresUsageApply;
import com.garralin.atlas.map.rescenter.rescatalog.bean.CatalogNodeQueryBean;
import com.garralin.atlas.map.rescenter.rescatalog.bean.NodeMetaData;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogDao;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogResourcesRelDao;
import com.garralin.atlas.map.rescenter.rescatalog.dao.VTbresCatalogNodeResourcesDao;
import com.garralin.atlas.map.rescenter.rescatalog.dao.VTbresResourcesNodeDao;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalog;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.atlas.map.rescenter.rescatalog.dto.VTbresCatalogNodeResources;
import com.garralin.atlas.map.rescenter.rescatalog.dto.VTbresResourcesNode;
import com.garralin.atlas.map.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.atlas.map.rescenter.rescatalog.utils.TreeUtils;
import com.garralin.atlas.map.rescenter.resmain.service.IBaseResourceService;
import com.garralin.atlas.map.rescenter.resmain.service.impl.BaseResourceServiceImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.XML;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level transaction makes the multi-statement methods commit or roll back as one unit
 * when they are called through the Spring proxy. This covers the paired updates in sort and the
 * relation update plus count changes in bindResNode.
 */
@Service
@Transactional
public class CatalogNodeServiceImpl implements ICatalogNodeService {

    /**
     * Injected on the field, unlike the constructor-injected fields below. It is used to put off
     * resources under deleted nodes and to raise or lower node resource counts when relations
     * change.
     */
    @Autowired
    private IBaseResourceService resService;


    private final TbresCatalogNodeDao nodeDao;

    private final TbresCatalogDao catalogDao;

    private final TbresCatalogResourcesRelDao catalogResourcesRelDao;

    private final VTbresCatalogNodeResourcesDao vtbresCatalogNodeResourcesDao;

    private final VTbresResourcesNodeDao vTbresResourcesNodeDao;

    private final TbresUsageApplyDao usageApplyDao;

    private final JdbcTemplate jdbcTemplate;

    /**
     * Supplies the default node id that geUsingNodeTree looks up as a catalog id.
     */
    private final  RescenterConfig rescenterConfig;

    public CatalogNodeServiceImpl(TbresCatalogNodeDao nodeDao, TbresCatalogDao catalogDao, TbresCatalogResourcesRelDao catalogResourcesRelDao, VTbresCatalogNodeResourcesDao vtbresCatalogNodeResourcesDao, VTbresResourcesNodeDao vTbresResourcesNodeDao, TbresUsageApplyDao usageApplyDao, JdbcTemplate jdbcTemplate, RescenterConfig rescenterConfig) {
        this.nodeDao = nodeDao;
        this.catalogDao = catalogDao;
        this.catalogResourcesRelDao = catalogResourcesRelDao;
        this.vtbresCatalogNodeResourcesDao = vtbresCatalogNodeResourcesDao;
        this.vTbresResourcesNodeDao = vTbresResourcesNodeDao;
        this.usageApplyDao = usageApplyDao;
        this.jdbcTemplate = jdbcTemplate;
        this.rescenterConfig = rescenterConfig;
    }

    /**
     * Codes passed as the type argument of sort. 0 moves the node to sort 1, 1 swaps it with the
     * previous sibling, 2 swaps it with the next sibling, and 3 moves it past the current maximum.
     */
    private final int SORT_STICK = 0;

    private final int SORT_TOP = 1;

    private final int SORT_BOTTOM = 2;

    private final int SORT_FOOTER = 3;

    @Override
    public void save(HttpServletRequest request, String json, Long userid) throws Exception {

        TbresCatalogNode node = JSON.parseObject(json,TbresCatalogNode.class);

        String pid =node.getPid();
        String id =node.getId();
        String name= node.getName();


        // Passing the node's own id in f_id <> ? lets a rename keep its current name. On create,
        // the id is bound as an empty string rather than null, so the parameter is always a
        // string.
        String sql = "select count(*) from tbres_catalog_node where f_pid = ? and f_name = ? and f_id <> ? and f_is_del <> 1";

        Long count = jdbcTemplate.queryForObject(sql,new String[]{pid,name,StringUtils.isEmpty(id)?"":id},Long.class);

        if(count>0)
            throw new BusinessException("该节点下已存在同名节点");


        if(StringUtils.isEmpty(id)){

            // A new node goes after its last live sibling, and COALESCE counts a null sort as 1.
            // Example: siblings with sorts 1, 2 and 5 give the new node sort 6. With no siblings,
            // the query returns no row and the catch below sets the sort to 1.
            String s = "select COALESCE(f_sort,1) from tbres_catalog_node where f_pid=? and f_is_del <> 1 order by f_sort desc limit 1";

            try{
                Integer maxSort = jdbcTemplate.queryForObject(s,new Object[]{pid},Integer.class);
                if(maxSort==null){
                    node.setSort(1);
                }else{
                    node.setSort(maxSort+1);
                }

            }catch (EmptyResultDataAccessException e){
                node.setSort(1);
            }

            // New nodes start as not deleted and with a resource count of 0; bindResNode later
            // keeps the count up to date through resService.
            node.setCreateTime(new Date());
            node.setUpdateTime(new Date());
            node.setIsDel(0);
            node.setResNum(0);

            nodeDao.save(node);

        }else{
            // The update path changes only name and keyword. Any pid, sort or status in the JSON
            // is ignored here.
            nodeDao.update(id,name,node.getKeyword());
        }

    }

    @Override
    public void deleteNode(HttpServletRequest request, String ids, Long userid) throws Exception {
        List<String> idArr = new ArrayList<>();

        try{
            idArr = JSON.parseArray(ids,String.class);
        }catch(Exception e){
            throw new BusinessException("解析请求参数失败");
        }

        if(idArr==null || idArr.isEmpty())
            throw new BusinessException("id不能为空");

        // Loads every node, including deleted ones, so TreeUtils can find all descendants of the
        // given ids. Their ids are then appended to idArr, which means deleteNodes and
        // putoffByNodeIds both act on whole subtrees.
        String sql = "select f_id as id,f_pid as pid from tbres_catalog_node";
        List<Map<String,Object>> list = jdbcTemplate.queryForList(sql);

        List<Map<String,Object>> nodeList = TreeUtils.getSubList(idArr,list);
        for (Map<String, Object> map : nodeList) {
            String id = (String) map.get("id");
            idArr.add(id);
        }


        nodeDao.deleteNodes(idArr);

        //下架关联的资源
        resService.putoffByNodeIds(idArr,userid);
    }

    @Override
    public void setStatus(HttpServletRequest request, String id, Integer status,Long userid) throws Exception {
        if(status==null || StringUtils.isEmpty(id))
            throw new BusinessException("请求参数不能为空");

        nodeDao.updateStatus(id,status);

    }

    @Override
    public void sort(HttpServletRequest request, Integer type, String id, Long userid) throws Exception {

        Optional<TbresCatalogNode> optional = nodeDao.findById(id);

        // Optional.get throws NoSuchElementException if no node has this id.
        TbresCatalogNode node = optional.get();

        Integer sort = node.getSort();
        String pId = node.getPid();

        // Every live sibling, including this node, is shifted up by one, and then this node is set
        // to 1. Example: sorts a=1, b=2, c=3 with c moved become a=2, b=3, c=1. Gaps in the sort
        // numbers are allowed.
        if(type==SORT_STICK){
            if(sort==1){
                throw new BusinessException("已置顶");
            }else{
                String sql = "update tbres_catalog_node set f_sort = COALESCE(f_sort,1) + 1 where f_pid=? and f_is_del <> 1";
                String sql1 = "update tbres_catalog_node set f_sort = 1 where f_id=?";

                jdbcTemplate.update(sql,new Object[]{pId});
                jdbcTemplate.update(sql1,new Object[]{id});
            }
        }else if (type == SORT_TOP){
            // Swaps sort values with the nearest sibling that has a lower sort. Example: a node at
            // 5 whose previous sibling is at 3 ends at 3, and the sibling ends at 5. queryForMap
            // throws EmptyResultDataAccessException when no lower sibling exists, and that becomes
            // the "already top" error.
            try{
                String s = "select f_sort , f_id from tbres_catalog_node where f_sort < ? and f_pid= ? and f_is_del <> 1 order by f_sort desc limit 1";
                Map<String,Object> rowSet = jdbcTemplate.queryForMap(s,new Object[]{sort,pId});

                String lastId = (String) rowSet.get("f_id");
                Integer lastSort = (Integer)rowSet.get("f_sort");

                String sql = "update tbres_catalog_node set f_sort= ? where f_id = ?";

                jdbcTemplate.update(sql,new Object[]{lastSort,id});
                jdbcTemplate.update(sql,new Object[]{sort,lastId});

            }catch (EmptyResultDataAccessException e){
                throw new BusinessException("已置顶");
            }

        }else if(type == SORT_BOTTOM){
            // Mirror of the case above: it swaps with the nearest sibling that has a higher sort.
            // When none exists, the empty result becomes the "already bottom" error.
            try{
                String s = "select f_sort,f_id from tbres_catalog_node where f_sort > ? and f_pid= ? and f_is_del <> 1 order by f_sort asc limit 1";

                Map<String,Object> rowSet = jdbcTemplate.queryForMap(s,new Object[]{sort,pId});


                String nextId = (String) rowSet.get("f_id");
                Integer nextSort = (Integer)rowSet.get("f_sort");

                String sql = "update tbres_catalog_node set f_sort = ? where f_id= ? ";

                jdbcTemplate.update(sql,new Object[]{sort,nextId});
                jdbcTemplate.update(sql,new Object[]{nextSort,id});

            }catch (EmptyResultDataAccessException e){
                throw new BusinessException("已置底");
            }

        }else if(type == SORT_FOOTER){
            // The node itself is one of its live siblings, so this query normally returns a row.
            // If the node already holds the maximum, it is rejected; otherwise it moves one past
            // it. Example: a max of 7 puts a node at 2 onto 8.
            String s = "select COALESCE(f_sort,1) from tbres_catalog_node where f_pid=? and f_is_del <> 1 order by f_sort desc limit 1";
            Integer max = jdbcTemplate.queryForObject(s,new Object[]{pId},Integer.class);
            max = max==null?1:max;
            if(max.equals(sort))
                throw new BusinessException("已置底");
            String sql = "update tbres_catalog_node set f_sort= ? where f_id= ?";
            jdbcTemplate.update(sql,new Object[]{max+1,id});
        }else {
            throw new BusinessException("排序类别不正确");
        }

    }

    @Override
    public List<TbresCatalogNode> getNodesByPid(String pid) throws Exception {

        String filterParam = new StringBuilder().append("Q_pid_S_EQ=").append(pid).append(";Q_isDel_N_NE=").append(1).toString();

        List<TbresCatalogNode> nodeList = nodeDao.findAll(new QuerySpecification(filterParam), Sort.by(Sort.Direction.ASC,"sort"));

        return nodeList;
    }

    @Override
    public Object getNodeList(CatalogNodeQueryBean queryBean, Long userid) {

        Integer page = queryBean.getPage();
        Integer rows = queryBean.getRows();
        Integer resType = queryBean.getResType();
        String key = queryBean.getKey();
        String catalogId = queryBean.getMenuId();
        String sortProperties = queryBean.getSort();


        if(page==null || rows==null )
            return null;

        StringBuilder param = new StringBuilder("Q_catalogId_S_EQ="+catalogId);

        if(StringUtils.isNotEmpty(key))
            param.append(";Q_name_S_LK=%"+key+"%");

        if(resType!=null){
            // Type codes are nested in bands of 1000. Above MIN_THIRD_CATEGORY the type must match
            // exactly. In the second band, resType 12 matches 12000 to 13000 inclusive. Below
            // that, resType 3 matches 3000000 to 4000000 inclusive.
            if(resType>ResourcesTypeConstants.MIN_THIRD_CATEGORY){
                param.append(";Q_type_N_EQ="+resType);
            }else if(resType>ResourcesTypeConstants.MIN_SECOND_CATEGORY){
                param.append(";Q_type_N_GE="+resType*1000);
                param.append(";Q_type_N_LE="+(resType+1)*1000);
            }else{
                param.append(";Q_type_N_GE="+resType*1000*1000);
                param.append(";Q_type_N_LE="+(resType+1)*1000*1000);
            }
        }

        // Results are sorted newest first by createTime. A caller-supplied property replaces that
        // field, but the order stays descending. PageRequest page numbers are zero-based.
        Sort sort=Sort.by(Sort.Direction.DESC, "createTime");
        if(StringUtils.isNotBlank(sortProperties))
            sort=Sort.by(Sort.Direction.DESC, sortProperties);

        Page<VTbresResourcesNode> pages=  vTbresResourcesNodeDao.findAll(new QuerySpecification(param), PageRequest.of(page,rows, sort));

        StringBuffer resIds=new StringBuffer();
        StringBuffer dataServiceIds = new StringBuffer();

        // Resources whose authType needs an application start with NEED_APPLY_STATUS, and their
        // ids are collected comma-joined for the usage-apply lookup below.
        for (VTbresResourcesNode resourcesNode : pages.getContent()) {
            if(resourcesNode.getAuthType().equals(VTbresResourcesNode.NEED_APPLY_TYPE)){
                resIds.append(resourcesNode.getId()+",");
                resourcesNode.setApplyStatus(VTbresResourcesNode.NEED_APPLY_STATUS);
            }

            if(resourcesNode.getType().toString().startsWith("100") && StringUtils.isNotBlank(resourcesNode.getSourceId())){
                dataServiceIds.append(resourcesNode.getSourceId()+",");
            }
        }


        // Finds this user's applications for the collected resource ids and copies each
        // application's status onto its resource in the page. The inner break stops at the first
        // matching resource. If a resource has several applications, the last one in the list
        // decides its status.
        String filterParam = "Q_resId_S_IN="+resIds+";Q_userid_N_EQ="+userid;

        List<TbresUsageApply> tbresUsageApplyList = usageApplyDao.findAll(new QuerySpecification(filterParam));

        for (TbresUsageApply usageApply : tbresUsageApplyList) {
            for (VTbresResourcesNode resourcesNode : pages.getContent()) {
                if(usageApply.getResId().equals(resourcesNode.getId())){
                    resourcesNode.setApplyStatus(usageApply.getStatus());
                    break;
                }
            }
        }

        // The returned Page holds the same entity objects whose applyStatus was just changed.
        return pages;
    }

    @Override
    public JSONArray getAllNodeTree() throws Exception {
        Iterable<TbresCatalog> menus = catalogDao.findAll();
        List<Map<String,Object>> nodeList = jdbcTemplate.queryForList("select f_id as id,f_pid as pid,f_level as level,f_name as name,f_res_num as resNum from tbres_catalog_node where f_is_del <> 1 and f_status = 1 order by f_sort");
        JSONArray arr = new JSONArray();


        for (TbresCatalog menu : menus) {

            List<Map<String,Object>> list = TreeUtils.getTreeList(menu.getId(),nodeList);
            JSONObject json = new JSONObject();

            json.put("id",menu.getId());
            json.put("name",menu.getName());
            json.put("level",0);
            json.put("children",list);
            arr.add(json);
        }

        return arr;
    }

    @Override
    public JSONArray getNodeTree(String menuId,Integer levels,Boolean onlyUsing) throws Exception {

        Optional<TbresCatalog> optional =catalogDao.findById(menuId);
        if(!optional.isPresent()){
            throw new BusinessException("The query directory does not exist");
        }

        TbresCatalog catalog = optional.get();

        StringBuffer sb = new StringBuffer();

        sb.append("select f_id as id,f_pid as pid,f_level as level,f_name as name,f_keyword as keyword,f_res_num as resNum from tbres_catalog_node where f_is_del <> 1 and f_catalog_id = ?");


        if(Boolean.TRUE.equals(onlyUsing)){
            sb.append(" and f_status=1");
        }

        if(levels!=null && levels>0){
            sb.append(" and f_level<="+levels);
        }

        // Rows are ordered by level and then sort, which is the order TreeUtils receives them in.
        sb.append(" order by f_level,f_sort ");

        List<Map<String,Object>> nodeList = jdbcTemplate.queryForList(sb.toString(),new Object[]{menuId});
        List<Map<String,Object>> list = TreeUtils.getTreeList(menuId,nodeList);
        JSONArray nodeArr = new JSONArray();
        JSONObject json = new JSONObject();

        json.put("id",catalog.getId());
        json.put("name",catalog.getName());
        json.put("level",0);
        json.put("children",list);
        nodeArr.add(json);

        return nodeArr;
    }

    @Override
    public String getMeta(String id) throws Exception {
        return nodeDao.getMeta(id);
    }

    @Override
    public void saveMeta(HttpServletRequest request, String id, String json, Long userid) throws Exception {

        if(StringUtils.isEmpty(json)){
            nodeDao.saveMeta("[]",id);
        }else{
            org.json.JSONObject meta=null;
            try{ meta = XML.toJSONObject(json);}
            catch (Exception e){
                e.printStackTrace();
                throw new BusinessException("解析数据失败,请检查结构是否正确");
            }

            if(!meta.has("meta"))
                throw new BusinessException("数据结构不正确，未包含meta标签");


            Object jArr = meta.get("meta");

            String jArrStr = "";

            // One meta element converts to a JSONObject and is wrapped in brackets. Repeated meta
            // elements convert to a JSONArray, so both cases parse as a list.
            if (jArr instanceof  org.json.JSONObject){
                jArrStr = "[" + jArr.toString() + "]";
            }else{
                jArrStr = jArr.toString();
            }

            List<NodeMetaData> list =  JSON.parseArray(jArrStr,NodeMetaData.class);

            // Null names sort as empty strings. Because List.sort is stable, entries with equal
            // names keep their input order.
            list.sort(new Comparator<NodeMetaData>() {
                @Override
                public int compare(NodeMetaData o1, NodeMetaData o2) {
                    return StringUtils.defaultString(o1.getName()).compareTo(StringUtils.defaultString(o2.getName()));
                }
            });

            List<NodeMetaData> newList = new ArrayList<>();

            // After sorting, duplicates sit next to each other. Keeping only the first of each run
            // and skipping empty names turns the names b, a, b, empty into a, b, and the first b
            // in input order wins.
            String tempName = "";
            for (NodeMetaData nodeMetaData : list) {
                String name = nodeMetaData.getName();
                if(StringUtils.isNotEmpty(name)){
                    if( !tempName.equals(name)){
                        newList.add(nodeMetaData);
                        tempName = name;
                    }
                }
            }

            nodeDao.saveMeta(JSON.toJSONString(newList),id);
        }

    }

    @Override
    public void bindResNode(String nodeId, String resId, String newNodeId, boolean msgPush) throws Exception {

        if(StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(resId))
            throw new BusinessException("参数不完整");

        //查询关联关系是否存在
        String querySql = "select count(*) from tbres_catalog_resources_rel where f_node_id=? and f_res_id=?";
        Long count = jdbcTemplate.queryForObject(querySql,new Object[]{nodeId,resId},Long.class);

        Long newCount = jdbcTemplate.queryForObject(querySql,new Object[]{newNodeId,resId},Long.class);
        if(newCount>0)
            throw new BusinessException("该节点下已包含该资源");

        // A move rewrites the relation row in place. It then lowers the old node's resource count
        // by 1 and raises the new node's count by 1, using the PUTOFF and PUTON methods. An
        // existing relation with no newNodeId changes nothing.
        if(count!=null && count>0){
            if(!StringUtils.isEmpty(newNodeId)){
                //如果是新节点id不为空，则更新原来的关联关系
                String updateSql = "update tbres_catalog_resources_rel set f_node_id=? where f_node_id=? and f_res_id=?";

                jdbcTemplate.update(updateSql,new Object[]{newNodeId,nodeId,resId});
                nodeDao.findById(nodeId).ifPresent(node -> resService.computNode2ResNum(node, 1, BaseResourceServiceImpl.PUTOFF_METHOD));
                nodeDao.findById(newNodeId).ifPresent(node -> resService.computNode2ResNum(node, 1, BaseResourceServiceImpl.PUTON_METHOD));
            }
        }else{
            // A move needs an existing relation, so a newNodeId here is rejected. Otherwise a
            // relation row with a random UUID id is inserted, and the node's count is raised by 1.
            if(!StringUtils.isEmpty(newNodeId))
                throw new BusinessException("节点与资源的关联关系不存在");

            String id = UUID.randomUUID().toString();
            String insertSql = "insert into tbres_catalog_resources_rel(f_id,f_node_id,f_res_id,f_create_time) values(?,?,?,?)";
            jdbcTemplate.update(insertSql,new Object[]{
                    id,
                    nodeId,
                    resId,
                    new Date(System.currentTimeMillis())
            });
            nodeDao.findById(nodeId).ifPresent(node -> resService.computNode2ResNum(node, 1, BaseResourceServiceImpl.PUTON_METHOD));
        }
    }

    @Override
    public void unBindResNode(String resId) throws Exception {
        String sql = "delete from tbres_catalog_resources_rel where f_res_id=?";
        jdbcTemplate.update(sql,new Object[]{resId});
    }

    @Override
    public List<Map<String,Object>> getMoveList(String nodeId) throws Exception {

        String sql = "select f_id as id, f_pid as pid, f_name as name, f_res_num as resNum from tbres_catalog_node where f_is_del <> 1 ";
        List<Map<String,Object>> nodeList = jdbcTemplate.queryForList(sql);

        return TreeUtils.getTreeListByNode(nodeList,nodeId);
    }

    @Override
    public List<Map<String, Object>> geUsingNodeTree() throws Exception {

        String defaultId = rescenterConfig.getDefaultNodeId();
        TbresCatalog catalog = catalogDao.findById(defaultId).get();

        String sql = "select f_id as id, f_pid as pid, f_name as name ,f_level as level from tbres_catalog_node where f_status=1 and  f_is_del <> 1  order by f_level,f_sort";

        List<Map<String,Object>> nodeList = jdbcTemplate.queryForList(sql);
        if(nodeList.isEmpty()){
            throw new BusinessException("系统目录当前没有节点，请联系管理员添加");
        }
        return TreeUtils.getTreeListByNode(nodeList,catalog.getId());

    }

    @Override
    public List<Map<String, Object>> getChildrenByNode(String nodeId, boolean isRecursion) {

        String sql = "select f_id as id, f_pid as pid, f_name as name from tbres_catalog_node where  f_is_del <> 1 ";

        List<Map<String,Object>> nodeList = jdbcTemplate.queryForList(sql);


        if(isRecursion){
            return TreeUtils.getSubList(nodeId,nodeList,false);
        }

        List<String> nodeIdList = new ArrayList<>();
        nodeIdList.add(nodeId);

        return TreeUtils.getSubList(nodeIdList,nodeList);
    }

    @Override
    public List<TbresCatalogNode> getParentsByNode(String nodeId) {

        List<TbresCatalogNode> nodes = nodeDao.findAll(null,Sort.by(new Sort.Order[]{new Sort.Order(Sort.Direction.DESC,"level"),new Sort.Order(Sort.Direction.ASC,"sort")}));

        List<TbresCatalogNode> result = new ArrayList<>();

        TbresCatalogNode current = null;
        String parentId = null;

        for (TbresCatalogNode node : nodes) {
            if(nodeId.equals(node.getId()) || ObjectUtils.equals(parentId,node.getId())){
                result.add(node);
                current = node;
                parentId = current.getPid();
            }
        }


        return result;
    }

    @Override
    public List<VTbresCatalogNodeResources> getNodesByRes(String resId) throws Exception {

        String filterParam = "Q_resId_S_EQ="+resId;
        List<VTbresCatalogNodeResources> result = vtbresCatalogNodeResourcesDao.findAll(new QuerySpecification(filterParam));

        return result;
    }

    @Override
    public List<Map<String, Object>> getNodeList() {
        String sql = "select f_id as id, f_pid as pid, f_name as name from tbres_catalog_node where f_is_del <> 1";
        List<Map<String,Object>> nodeList = jdbcTemplate.queryForList(sql);

        return nodeList;
    }

    @Override
    public Map<String, TbresCatalogNode> getNodeWholeNameList() {
        String sql = "select f_id as id, f_pid as pid, f_name as name from tbres_catalog_node where f_is_del <> 1";

        Map<String,TbresCatalogNode> nodes = new HashMap<>();

         jdbcTemplate.query(sql, new RowMapper<Map<String,Object>>() {
            @Override
            public Map<String,Object>  mapRow(ResultSet rs, int rowNum) throws SQLException {
                TbresCatalogNode node = new TbresCatalogNode();
                node.setName(rs.getString("name"));
                node.setPid(rs.getString("pid"));
                node.setId(rs.getString("id"));
                nodes.put(rs.getString("id"),node);
                return null;
            }
        });

         Map<String,TbresCatalogNode> newNodes = new HashMap<>();


        for (String key : nodes.keySet()) {
            TbresCatalogNode node = nodes.get(key);
            String name = getPNodeName(node.getPid(),nodes) +" / "+ node.getName();

            TbresCatalogNode newNode = new TbresCatalogNode();
            newNode.setName(name);
            newNode.setId(key);
            newNode.setPid(node.getPid());
            newNodes.put(key,newNode);
        }

        return newNodes;

    }

    /**
     * Walks up through pid until the id is not among the loaded nodes, such as a catalog id. It
     * returns the ancestors' names joined by " / ", each with a leading separator.
     */
    private String getPNodeName(String id,Map<String,TbresCatalogNode> nodes){
        TbresCatalogNode node = nodes.get(id);
        if(node!=null){
            return getPNodeName(node.getPid(),nodes) +" / "+ node.getName();
        }

        return "";
    }

    @Override
    public List<String> getNodesByCatalogId(String catalogId) {
        return nodeDao.getNodesByCatalogId(catalogId);
    }

    /**
     * List overload used by getUsingNodes; it has no interface counterpart.
     */
    public List<String> getNodesByCatalogId(List<String> catalogId){
        return  nodeDao.getNodesByCatalogId(catalogId);
    }

    @Override
    public List<String> getUsingNodes() throws Exception {

        String param = "Q_status_N_EQ=1";

        List<TbresCatalog> catalogList = catalogDao.findAll(new QuerySpecification(param));

        List<String> list = new ArrayList<>();

        for (TbresCatalog catalog : catalogList) {
            list.add(catalog.getId());
        }

        return getNodesByCatalogId(list);
    }
}
