/*
 * Builds and serves administrative-region trees. When the root application context is refreshed,
 * it reads every region row with a level above 0 through JdbcTemplate. It assembles those rows
 * into a province/city/county tree and stores the list in the servlet context, keeping that
 * ServletContext in a static field. getAreaTree answers type "0" requests by walking that cached
 * tree by code, and other types by querying TbsysAreaDao recursively by parent id; it can trim the
 * result to a single level. Cache lookups need the refresh event to have run first, because they
 * reach the tree only through the static field.
 */
package com.garralin.atlas.uis.service.impl;

import com.garralin.atlas.uis.common.exception.BusinessException;
import com.garralin.atlas.uis.common.support.QuerySpecification;
import com.garralin.atlas.uis.dao.TbCustomRegionDao;
import com.garralin.atlas.uis.dao.TbsysAreaDao;
import com.garralin.atlas.uis.dto.TbCustomRegion;
import com.garralin.atlas.uis.dto.TbsysArea;
import com.garralin.atlas.uis.service.ISysAuthAreaService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.WebApplicationContext;

/**
 *  SysAuthAreaService  行政区划权限服务
 */
@Service
@Transactional
public class SysAuthAreaService extends SysAuthBaseService<TbsysArea, TbsysAreaDao> implements ISysAuthAreaService, ApplicationListener<ContextRefreshedEvent>

{

    /**
     * Stays null until onApplicationEvent runs. getAreaTreeFromCache dereferences it, so a type
     * "0" lookup made before the root context refresh fails with a NullPointerException.
     */
    public static ServletContext servletHolder = null;

    @Autowired
    private TbCustomRegionDao tbRegionDao;

    /**
     * Used only by getXzqhTreeRecursive, whose rows come back as maps keyed by column name
     * (f_code, f_level, gid and so on).
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SysAuthAreaService() {

    }


    //监听全国行政区划数据加载状态，第三方数据加载到缓存
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {

        //$注意此处为服务启动时运行一次
        if (event.getApplicationContext().getParent() == null) {

            ApplicationContext ac = event.getApplicationContext();
            // The cast assumes the root context is a WebApplicationContext; any other kind throws
            // ClassCastException here.
            WebApplicationContext wac = (WebApplicationContext) ac;
            ServletContext sc = wac.getServletContext();
            System.out.println("onApplicationEvent事件触发：开始加载全国行政区划树");
            // With a baseid of 10000, 10000 % 1000 is 0, so setAreaObj gives every node an id
            // equal to its gid.
            List<TbsysArea> applicationArea = getAreaTreeFromXzqh("-1", 10000);
            if (applicationArea != null) {
                System.out.println("onApplicationEvent事件触发完成： 全国行政区划树共加载" + applicationArea.size() + "个直接子节点");
            } else {
                System.out.println("onApplicationEvent事件触发完成： 全国行政区划树加载失败！ List<TbsysArea> applicationArea为空");
            }
            // getAreaTreeFromCache later reads the tree under this same attribute name, through
            // servletHolder.
            sc.setAttribute("chinaAreaTree", applicationArea);
            servletHolder = sc;
        }

    }


    @Override
    public List<TbsysArea> getAreaTree(TbsysAreaDao aDao, TbsysArea filter) throws Exception {
        List<TbsysArea> tree = null;

        List<TbsysArea> treeReturn = new ArrayList<TbsysArea>();

        //第三方数据
        if (filter.getType().equals("0"))    //0 第三方数据
        {
            // Here the filter's code is matched against node codes in the cached tree, and its id
            // is passed as baseid.
            tree = this.getAreaTreeFromCache(filter.getCode(), filter.getId());
        } else {
            //内部业务数据
            tree = this.getAreaTreeInner(aDao, filter.getId());
        }
        // 仅需要展示一级时
        if (filter.getCenter() == null || filter.getCenter().equals("0")) {

            // Each node is cloned, and children are cleared on the clone rather than on the list
            // element. For type "0" that element is a node of the shared cached tree.
            for (TbsysArea area : tree) {
                TbsysArea cloneObj = (TbsysArea) area.clone();
                cloneObj.setChildren(null);
                treeReturn.add(cloneObj);
            }
            return treeReturn;
        } else
            return tree;
    }

    @Override
    public List<TbsysArea> getAreaListByName(String name) {
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("name 不能为空");
        }
        String filterParam = "";
        filterParam = "Q_fName_S_EQ=" + name;

        List<TbsysArea> areaLst = new ArrayList<TbsysArea>();

        List<Sort.Order> orders = new ArrayList<Sort.Order>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "fCode"));
        // Only page 0, with up to 100000 rows sorted by fCode ascending, is read; rows beyond that
        // are not returned.
        Page<TbCustomRegion> pageResult = tbRegionDao.findAll(new QuerySpecification<TbCustomRegion>(filterParam), PageRequest.of(0, 100000, Sort.by(orders)));
        for (TbCustomRegion tab : pageResult) {
            TbsysArea area = new TbsysArea();
            area.setCode(tab.getfCode());
            area.setName(tab.getfName());
            area.setPid(tab.getfPcode());
            area.set_parentId(tab.getfPcode());
            area.setWholeName(tab.getfName());
            area.setLevel(tab.getfLevel());
            area.setType("0");
            // The entity id is copied unchanged, unlike getAreaFromXzqh and setAreaObj, which add
            // a baseid offset.
            area.setId(tab.getId());
            areaLst.add(area);
        }

        return areaLst;
    }

    private List<TbsysArea> getAreaTreeFromCache(String parentid, Integer baseid) {

        // Unchecked cast of the attribute stored by onApplicationEvent.
        List<TbsysArea> areaTree = (List<TbsysArea>) servletHolder.getAttribute("chinaAreaTree");
        List<TbsysArea> returnLst = areaTree;
        // A blank code, "-1" or "100000000000" returns the whole top level, the provinces.
        if (StringUtils.isBlank(parentid) || parentid.equals("-1") || parentid.equals("100000000000")) return returnLst;

        // A province code returns that province's cities. The list can be null if no level-2 row
        // existed when the tree was built.
        for (TbsysArea area : areaTree) {
            if (area.getCode().equals(parentid)) {
                returnLst = area.getChildren();
                break;
            }
        }

        //如果为第一个地市级
        if (returnLst == areaTree) {
            // returnLst is compared by reference: it still equals areaTree only if no province
            // matched. Each province's cities are then searched, and a matching city returns its
            // counties. Example: a county code matches at neither level and falls through to the
            // empty list.
            for (TbsysArea area : areaTree) {
                // A province's children are null when the tree was built without any level-2 rows;
                // iterating them then throws.
                for (TbsysArea areaSon : area.getChildren()) {
                    if (areaSon.getCode().equals(parentid)) {
                        returnLst = areaSon.getChildren();
                        break;
                    }
                }
                //如果为第一个区县级
                if (returnLst != areaTree) {
                    return returnLst;
                }
            }
            // The code matched no province or city, so a fresh empty list is returned instead of
            // the cached tree.
            returnLst = new ArrayList<TbsysArea>();
        }

        return returnLst;

    }

    private List<TbsysArea> getAreaFromXzqh(String parentid, Integer baseid) {
        String filterParam = "";

        // Only direct children of parentid are read; there is no recursion.
        filterParam = "Q_fPcode_S_EQ=" + parentid;

        List<TbsysArea> areaLst = new ArrayList<TbsysArea>();

        List<Sort.Order> orders = new ArrayList<Sort.Order>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "fCode"));
        Page<TbCustomRegion> pageResult = tbRegionDao.findAll(new QuerySpecification<TbCustomRegion>(filterParam), PageRequest.of(0, 100000, Sort.by(orders)));
        for (TbCustomRegion tab : pageResult) {
            TbsysArea area = new TbsysArea();
            area.setCode(tab.getfCode());
            area.setName(tab.getfName());
            area.setPid(tab.getfPcode());
            area.set_parentId(tab.getfPcode());
            area.setWholeName(tab.getfName());
            area.setLevel(tab.getfLevel());
            area.setType("0");
            // Example: a baseid of 10012 gives 12 * 100000 + id, so an entity id of 345 becomes
            // 1200345.
            area.setId((baseid % 1000) * 100000 + tab.getId().intValue());  //必须同时设置id
            areaLst.add(area);
        }

        return areaLst;
    }

    private TbsysArea setAreaDistinctId(TbsysArea area, Integer baseid) {
        // rows holds the gid set by setAreaObj, so this recomputes the id for another baseid.
        // Example: baseid 10003 and gid 7 give 300007.
        area.setId((baseid % 1000) * 100000 + area.getRows().intValue());
        return area;
    }


    private List<TbsysArea> getAreaTreeFromXzqh(String parentid, Integer baseid) {
        List<TbsysArea> areaLst = new ArrayList<TbsysArea>();
        List<TbsysArea> diShiLst = new ArrayList<TbsysArea>();
        // The rows come back flat, in no order this method relies on. The three passes below first
        // collect provinces, then attach cities, then attach counties, so each parent exists
        // before its children are linked.
        List<Map<String, Object>> areaTree = this.getXzqhTreeRecursive(parentid);

        //省级
        {

            for (Map<String, Object> tab : areaTree) {
                // String.valueOf turns a missing f_level into "null", which Short.valueOf rejects
                // with NumberFormatException. Rows with levels other than 1, 2 or 3 are skipped by
                // all three passes.
                Short level = Short.valueOf(String.valueOf(tab.get("f_level")));
                if (level.shortValue() == 1) {
                    areaLst.add(setAreaObj(tab, baseid));
                }

            }
        }

        //地市
        {

            for (Map<String, Object> tab : areaTree) {
                Short level = Short.valueOf(String.valueOf(tab.get("f_level")));
                if (level.shortValue() == 2) {
                    TbsysArea diShiArea = setAreaObj(tab, baseid);
                    diShiLst.add(diShiArea);
                    for (TbsysArea area : areaLst) {
                        // Each time a city row is seen, every province gets an empty list if it
                        // has none. So once any level-2 row exists, no province has null children.
                        if (area.getChildren() == null) area.setChildren(new ArrayList<TbsysArea>());
                        // A city is attached to every province whose code equals its f_pcode; a
                        // city with no matching province stays only in diShiLst.
                        if (area.getCode().equals(diShiArea.getPid())) {
                            area.getChildren().add(diShiArea);
                        }
                    }
                }
            }
        }


        //区县级
        {

            for (Map<String, Object> tab : areaTree) {
                Short level = Short.valueOf(String.valueOf(tab.get("f_level")));
                if (level.shortValue() == 3) {
                    TbsysArea quxianArea = setAreaObj(tab, baseid);
                    // Only cities collected in the pass above are searched, so a county whose
                    // parent is not a level-2 row is dropped.
                    for (TbsysArea area : diShiLst) {
                        // A city's children stay null unless at least one level-3 row exists.
                        if (area.getChildren() == null) area.setChildren(new ArrayList<TbsysArea>());
                        if (area.getCode().equals(quxianArea.getPid())) {
                            area.getChildren().add(quxianArea);
                        }
                    }
                }
            }
        }

        return areaLst;
    }

    private TbsysArea setAreaObj(Map<String, Object> tab, Integer baseid) {
        TbsysArea area = new TbsysArea();

        area.setCode(String.valueOf(tab.get("f_code")));
        area.setName(String.valueOf(tab.get("f_name")));
        area.setPid(String.valueOf(tab.get("f_pcode")));

        area.setWholeName(null);
        // A level of 0 or below never reaches here, because the query keeps only f_level > 0.
        area.setLevel(Short.valueOf(String.valueOf(tab.get("f_level"))));
        area.setType("0");
        area.setClassT(null);
        // rows stores the gid so that setAreaDistinctId can rebuild the id later.
        area.setRows(Integer.valueOf(String.valueOf(tab.get("gid"))));
        area.setId((baseid % 1000) * 100000 + Integer.valueOf(String.valueOf(tab.get("gid"))));
        return area;

    }

    private List<TbsysArea> getAreaTreeInner(TbsysAreaDao aDao, Integer id) throws Exception {
        String filterParam = "";

        // Children are found by numeric pid, and the recursion below issues one query per node,
        // depth-first.
        filterParam = "Q_pid_N_EQ=" + id;

        List<Sort.Order> orders = new ArrayList<Sort.Order>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "id"));
        Page<TbsysArea> pageResult = aDao.findAll(new QuerySpecification<TbsysArea>(filterParam), PageRequest.of(0, 100000, Sort.by(orders)));
        for (TbsysArea tab : pageResult) {
            // The child list is set on each returned entity itself; leaves receive the content of
            // an empty page.
            tab.setChildren(this.getAreaTreeInner(aDao, tab.getId()));
        }
        return pageResult.getContent();
    }

    private Page<TbCustomRegion> getChinaXzqhTree(String parentid) {
        String filterParam = "";

        filterParam = "Q_fPcode_S_EQ=" + parentid;

        List<Sort.Order> orders = new ArrayList<Sort.Order>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "fCode"));
        Page<TbCustomRegion> pageResult = tbRegionDao.findAll(new QuerySpecification<TbCustomRegion>(filterParam), PageRequest.of(0, 100000, Sort.by(orders)));
        for (TbCustomRegion tab : pageResult) {
            // One query per region. Each node's children are the content of the next level's
            // query, sorted by fCode.
            tab.setChildren(this.getChinaXzqhTree(tab.getfCode()).getContent());
        }
        return pageResult;
    }

    /**
     * The conversion recurses in step with the source tree and sets no id, so converted nodes
     * carry no id.
     */
    private List<TbsysArea> convertChinaXzqhTree(List<TbCustomRegion> regions) {

        List<TbsysArea> areas = new ArrayList<TbsysArea>();
        for (TbCustomRegion tab : regions) {
            TbsysArea area = new TbsysArea();
            area.setCode(tab.getfCode());
            area.setName(tab.getfName());
            area.setPid(tab.getfPcode());
            area.setWholeName(tab.getfName());
            area.setLevel(tab.getfLevel());
            area.setType("0");
            // Leaves built by getChinaXzqhTree hold the content of an empty page, which ends the
            // recursion.
            area.setChildren(convertChinaXzqhTree(tab.getChildren()));
            areas.add(area);
        }
        return areas;


    }


    /**
     * Does the same as getChinaXzqhTree but with an explicit stack instead of recursion. Nodes are
     * expanded in LIFO order, while each child list keeps its fCode order.
     */
    private List<TbCustomRegion> getChinaXzqhTreeStack(String parentid) {
        Stack<TbCustomRegion> regionStack = new Stack<TbCustomRegion>();
        List<TbCustomRegion> returnRegion = null;
        String filterParam = "Q_fPcode_S_EQ=" + parentid;
        List<Sort.Order> orders = new ArrayList<Sort.Order>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "fCode"));
        Page<TbCustomRegion> pageResult = tbRegionDao.findAll(new QuerySpecification<TbCustomRegion>(filterParam), PageRequest.of(0, 100000, Sort.by(orders)));

        returnRegion = pageResult.getContent();
        for (TbCustomRegion tab : returnRegion) {
            regionStack.push(tab);
        }

        while (!regionStack.isEmpty()) {
            TbCustomRegion region = regionStack.pop();
            filterParam = "Q_fPcode_S_EQ=" + region.getfCode();
            pageResult = tbRegionDao.findAll(new QuerySpecification<TbCustomRegion>(filterParam), PageRequest.of(0, 100000, Sort.by(orders)));
            if (pageResult != null && pageResult.getClass() != null) {
                List<TbCustomRegion> tmpRegion = pageResult.getContent();
                // The child list is attached to the popped node before its children are pushed, so
                // every node gets a list before the loop ends.
                region.setChildren(tmpRegion);
                for (TbCustomRegion tab : tmpRegion) {
                    regionStack.push(tab);
                }
            }
        }


        return returnRegion;
    }

    /**
     * The two stacks are pushed and popped in lockstep, so each popped region is always paired
     * with the area built from it.
     */
    private List<TbsysArea> convertXzqhTreeStack(List<TbCustomRegion> regions) {
        Stack<TbCustomRegion> regionStack = new Stack<TbCustomRegion>();
        Stack<TbsysArea> areaStack = new Stack<TbsysArea>();
        List<TbsysArea> areas = new ArrayList<TbsysArea>();
        for (TbCustomRegion tab : regions) {
            TbsysArea area = new TbsysArea();
            area.setCode(tab.getfCode());
            area.setName(tab.getfName());
            area.setPid(tab.getfPcode());
            area.setWholeName(tab.getfName());
            area.setLevel(tab.getfLevel());
            area.setType("0");
            areas.add(area);


            regionStack.push(tab);
            areaStack.push(area);
        }

        while (!regionStack.isEmpty()) {
            TbCustomRegion region = regionStack.pop();
            TbsysArea areaPop = areaStack.pop();
            // Every popped area gets a fresh list, so leaves end up with an empty list rather than
            // null.
            areaPop.setChildren(new ArrayList<TbsysArea>());
            if (region.getChildren() != null && region.getChildren().size() > 0) {
                for (TbCustomRegion tab : region.getChildren()) {
                    regionStack.push(tab);

                    TbsysArea area = new TbsysArea();
                    area.setCode(tab.getfCode());
                    area.setName(tab.getfName());
                    area.setPid(tab.getfPcode());
                    area.setWholeName(tab.getfName());
                    area.setLevel(tab.getfLevel());
                    area.setType("0");

                    areaStack.push(area);
                    // Children are appended in source order, and each is also pushed so that it
                    // gets expanded later.
                    areaPop.getChildren().add(area);
                }
            }
        }
        return areas;
    }

    private List<Map<String, Object>> getXzqhTreeRecursive(String parentId) {
        String recursive = "WITH RECURSIVE T(f_code,f_name,f_pcode, f_level,gid) AS(   ";
        recursive += "		SELECT    f_code,  f_name ,f_pcode  ,f_level,gid FROM tb_custom_region WHERE f_pcode =? ";
        recursive += "		 UNION ALL  ";
        recursive += "		 SELECT    T1.f_code, T1. f_name,T1.f_pcode   ,T1.f_level ,T1.gid FROM tb_custom_region T1   JOIN T ON T1.f_pcode=T.f_code     and T.f_level<3 ";
        recursive += ") select * from T ";

        // Only this last assignment is executed. It returns one row per f_code over all levels
        // above 0, binds no parameter, and so does not depend on parentId.
        recursive = "  SELECT    distinct ON ( T1.f_code)  f_code,   T1. f_name,T1.f_pcode   ,T1.f_level ,T1.gid FROM tb_custom_region T1  WHERE f_level >0    ";
        List<Map<String, Object>> result = jdbcTemplate.queryForList(recursive);
        return result;

    }

    @Override
    public Object uploadArea(TbsysAreaDao sysAreaDao, Object geoFile) {

        return null;
    }


}
