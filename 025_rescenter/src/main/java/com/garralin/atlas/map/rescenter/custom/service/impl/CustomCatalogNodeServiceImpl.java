/*
 * Serves each user's own custom catalog tree. It loads that user's nodes through the node DAO,
 * links them into parent and child lists for display, deletes nodes together with all their
 * descendants, and creates or renames nodes after a same-name check. Every node query includes the
 * caller's user id as a filter, so reads, deletes and edits only reach that user's rows. Filters
 * are built as prefix-plus-value strings joined by semicolons and passed to QuerySpecification. It
 * also returns a single custom service record, but only when that record belongs to the caller.
 */
package com.garralin.atlas.map.rescenter.custom.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.dao.TbCustomServiceDao;
import com.garralin.atlas.map.dao.TbresCustomCatalogNodeDao;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.dto.TbresCustomCatalogNode;
import com.garralin.atlas.map.rescenter.custom.bean.CustomCatalogNodeQueryBean;
import com.garralin.atlas.map.rescenter.custom.service.ICustomCatalogNodeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
//公共-自定义资源-节点服务
public class CustomCatalogNodeServiceImpl implements ICustomCatalogNodeService {

    /**
     * Both DAOs arrive through the constructor. The catalog DAO backs every tree method, and the
     * service DAO is used only by serviceDetail.
     */
    final TbresCustomCatalogNodeDao catalogNodeDao;
    final TbCustomServiceDao serviceDao;

    public CustomCatalogNodeServiceImpl(TbresCustomCatalogNodeDao catalogNodeDao, TbCustomServiceDao serviceDao) {
        this.catalogNodeDao = catalogNodeDao;
        this.serviceDao = serviceDao;
    }

    /**
     * Query-filter prefixes. Each is concatenated with a value, and several are joined with ";" to
     * form one QuerySpecification string.
     */
    final static String QUERY_NODEBY_USERID = "Q_userid_N_EQ=";
    final static String QUERY_NODEBY_CATALOGID = "Q_catalogId_S_EQ=";
    final static String QUERY_NODEBY_PID = "Q_pid_S_EQ=";
    final static String QUERY_NODEBY_NAME = "Q_name_S_EQ=";

    @Override
    //公共-查询目录树资源
    public List<Object> list(CustomCatalogNodeQueryBean queryBean,Long userid) {
        String menuId = queryBean.getMenuId();
        if(StringUtils.isBlank(menuId)){
            throw new BusinessException("The queried directory node cannot be empty!");
        }
        if(userid == null){
            throw new BusinessException("Log in to the account first and then view the directory!");
        }
        // For userid 7 and menuId "m1" the filter becomes "Q_userid_N_EQ=7;Q_catalogId_S_EQ=m1".
        // Nodes come back oldest first, and that order becomes the sibling order in the tree.
        List<String> filterList = new ArrayList<>();
        filterList.add(QUERY_NODEBY_USERID+userid);
        filterList.add(QUERY_NODEBY_CATALOGID+menuId);
        String filterParam = StringUtils.join(filterList,";");
        List<TbresCustomCatalogNode> catalogNodeList = catalogNodeDao.findAll(new QuerySpecification(filterParam), Sort.by(Sort.Direction.ASC, "createTime"));

        //返回树结构
        catalogNodeList.stream().forEach(item -> item.setNameNum(item.getName()+" ("+item.getResNum()+")"));
        // The display labels are set just above: a node named "Roads" with resNum 3 shows "Roads
        // (3)". Top-level nodes are those whose pid equals the menu id.
        List<TbresCustomCatalogNode> newList = getTreeList(menuId, catalogNodeList);
        return new ArrayList<>(newList);
    }

    @Override
    public List<TbresCustomCatalogNode> getTreeList(String topId, List<TbresCustomCatalogNode> catalogNodeList) {
        // Roots are nodes whose pid equals topId, and null entries are skipped. Each root's
        // children list is filled in place on the passed entities, so the returned roots carry the
        // whole tree. topId must be non-null, or equals throws.
        List<TbresCustomCatalogNode> primaryNodeList = catalogNodeList.stream()
                .filter(item -> Objects.nonNull(item) && topId.equals(item.getPid())).collect(Collectors.toList());
        for (TbresCustomCatalogNode catalogNode : primaryNodeList) {
            List<TbresCustomCatalogNode> subList = getSubList(catalogNode.getId(), catalogNodeList);
            if (!subList.isEmpty()) {
                catalogNode.getChildren().addAll(subList);
            }
        }
        return primaryNodeList;
    }

    /**
     * Returns the direct children of id. When there is at least one child (size above
     * NODE_CHILD_NUM, which is 0), it recurses into each child, so grandchildren are attached to
     * their parents before the list is returned.
     */
    private List<TbresCustomCatalogNode> getSubList(String id,List<TbresCustomCatalogNode> catalogNodeList) {
        List<TbresCustomCatalogNode> childrenNodeList = catalogNodeList
                .stream()
                .filter(item -> Objects.nonNull(item) && id.equals(item.getPid()))
                .collect(Collectors.toList());
        if (childrenNodeList.size() > NODE_CHILD_NUM) {
            for (TbresCustomCatalogNode catalogNode : childrenNodeList) {
                List<TbresCustomCatalogNode> subList = getSubList(catalogNode.getId(), catalogNodeList);
                if (!subList.isEmpty()) {
                    catalogNode.getChildren().addAll(subList);
                }
            }
        }
        return childrenNodeList;
    }

    @Override
    //公共-删除目录树节点
    public void deleteNode(String ids,long userid) {
        if(StringUtils.isBlank(ids)){
            throw new BusinessException("The node ID cannot be empty!");
        }
        // The ids string "a,b,x" becomes ["a","b","x"]. Pieces are not trimmed, so " b" would not
        // match a stored id.
        List<String> nodeIdList = new ArrayList<>();
        String[] strArr = ids.split(",");
        for (String id : strArr) {
            nodeIdList.add(id);
        }
        List<String> filterList = new ArrayList<>();
        filterList.add(QUERY_NODEBY_USERID+userid);
        String filterParam = StringUtils.join(filterList,";");
        // Loading all of the caller's nodes serves both the ownership filter and the descendant
        // search. retainAll drops ids the user does not own: if x is not theirs, only [a,b]
        // remain. If none remain, nothing is deleted.
        List<TbresCustomCatalogNode> catalogNodeList = catalogNodeDao.findAll(new QuerySpecification(filterParam), Sort.by(Sort.Direction.ASC, "level"));
        nodeIdList.retainAll(catalogNodeList.stream().map(TbresCustomCatalogNode::getId).collect(Collectors.toList()));
        if(nodeIdList.isEmpty()){
            return;
        }
        // Descendants are appended, so if a has child c and c has child d, the delete list becomes
        // [a,b,c,d]. One DAO call then removes them all.
        List<String> subList = getSubList(nodeIdList, catalogNodeList);
        nodeIdList.addAll(subList);
        catalogNodeDao.deleteCustomNodes(nodeIdList);
    }

    @Override
    //公共-获取子目录树节点
    public List<String> getSubList(List<String> nodeIdList, List<TbresCustomCatalogNode> catalogNodeList) {
        // Gathers every descendant of each given id through getSubNode, in the order found, and
        // returns their ids. The given ids themselves are not included.
        List<TbresCustomCatalogNode> subNodeList = new ArrayList<>();
        nodeIdList.forEach(nodeId->getSubNode(nodeId,catalogNodeList,subNodeList));
        return subNodeList.stream().map(TbresCustomCatalogNode::getId).collect(Collectors.toList());
    }

    @Override
    //公共-跳转各服务资源明细页面
    public TbCustomService serviceDetail(String id,Long userid){
        //查询服务资源
        Optional<TbCustomService> serviceOptional = serviceDao.findById(id);
        // A missing record and one owned by another user raise the same error. Objects.equals also
        // treats a null userid as a mismatch, unless the stored userid is null too.
        if(!serviceOptional.isPresent() || !Objects.equals(userid, serviceOptional.get().getUserid())){
            throw new BusinessException("该资源不存在！");
        }
        return serviceOptional.get();
    }

    /**
     * Adds all direct children of nodeId to the accumulator, then recurses into each child, so the
     * whole subtree is collected. It relies on the pid links being acyclic, since a cycle would
     * recurse without end.
     */
    private void getSubNode(String nodeId,List<TbresCustomCatalogNode>catalogNodeList,List<TbresCustomCatalogNode>subNodeList){
        List<TbresCustomCatalogNode> childList = catalogNodeList.stream().filter(node->nodeId.equals(node.getPid())).collect(Collectors.toList());
        subNodeList.addAll(childList);
        childList.forEach(child->getSubNode(child.getId(),catalogNodeList,subNodeList));
    }

    @Override
    //公共-目录树新增编辑
    public void save(String json,Long userid) {
        //参数
        TbresCustomCatalogNode catalogNode = JSON.parseObject(json, TbresCustomCatalogNode.class);
        // The JSON body supplies id, pid and name. A blank id means create; any other id means
        // edit.
        String id = catalogNode.getId();
        String pid = catalogNode.getPid();
        String name = catalogNode.getName();
        //父目录下相同目录名称校验
        List<String> filterList = new ArrayList<>();
        filterList.add(QUERY_NODEBY_PID+pid);
        filterList.add(QUERY_NODEBY_NAME+name);
        filterList.add(QUERY_NODEBY_USERID+userid);
        String filterParam = StringUtils.join(filterList,";");
        // If this user already has a node with the same pid and name, the save is rejected,
        // because the count must not exceed NODE_SAMENAME_NUM, which is 0. This check applies to
        // create and edit alike.
        List<TbresCustomCatalogNode> sameNameList = catalogNodeDao.findAll(new QuerySpecification(filterParam));
        if(sameNameList.size()>NODE_SAMENAME_NUM){
            throw new BusinessException("该目录名在当前节点已存在!");
        }

        Date currentTime = new Date();

        // A new node starts with resNum 0, has both timestamps set to now, and is owned by the
        // caller.
        if(StringUtils.isBlank(id)){
            //新增
            catalogNode.setResNum(RES_DEFAULT_NUM);
            catalogNode.setCreateTime(currentTime);
            catalogNode.setUpdateTime(currentTime);
            catalogNode.setUserid(userid);

            catalogNodeDao.save(catalogNode);
        }else{
            //编辑
            List<TbresCustomCatalogNode> ownNodeList = catalogNodeDao.findAll(new QuerySpecification(QUERY_NODEBY_USERID+userid));
            // The edit proceeds only if id is among the caller's nodes. Only the name and update
            // time are then written, so other fields from the JSON, including pid, are not
            // applied.
            if(ownNodeList.stream().noneMatch(node->id.equals(node.getId()))){
                throw new BusinessException("该目录节点不存在!");
            }
            catalogNodeDao.updateById(id, name,currentTime);
        }
    }

    static final Integer NODE_CHILD_NUM = 0;			//节点是否有子节点
    static final Integer NODE_SAMENAME_NUM = 0;			//同级节点下是否重名
    static final Integer RES_DEFAULT_NUM = 0;			//新增节点的默认资源数
}
