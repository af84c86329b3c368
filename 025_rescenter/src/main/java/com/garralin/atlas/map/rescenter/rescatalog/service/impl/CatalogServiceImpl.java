/*
 * Keeps the catalog table: it saves catalogs parsed from JSON, lists them by sort order, sets
 * status, deletes them together with their nodes, and reorders them. Reads and writes mix the
 * catalog DAO with plain SQL through JdbcTemplate on tbres_catalog, and the node DAO and node
 * service handle the nodes. Display order rests entirely on the f_sort column: save assigns it,
 * and catalogSort moves it by swapping with a neighbour or by stepping past the current minimum or
 * maximum. The class-level @Transactional puts calls made through the Spring proxy into a
 * transaction.
 */
package com.garralin.atlas.map.rescenter.rescatalog.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogDao;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalog;
import com.garralin.atlas.map.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.atlas.map.rescenter.rescatalog.service.ICatalogService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CatalogServiceImpl implements ICatalogService {

    /**
     * Codes for catalogSort's flag argument; any other value changes nothing beyond giving an
     * unsorted catalog a sort value.
     */
    private static final Integer MOVE_TOP = 1;
    private static final Integer MOVE_UP = 2;
    private static final Integer MOVE_DOWN = 3;
    private static final Integer MOVE_BOTTOM = 4;

    private final TbresCatalogDao catalogDao;

    private final TbresCatalogNodeDao nodeDao;

    private final JdbcTemplate jdbcTemplate;

    private final ICatalogNodeService nodeService;

    public CatalogServiceImpl(TbresCatalogDao tbresCatalogDao, TbresCatalogNodeDao nodeDao, JdbcTemplate jdbcTemplate, ICatalogNodeService nodeService) {
        this.catalogDao = tbresCatalogDao;
        this.nodeDao = nodeDao;
        this.jdbcTemplate = jdbcTemplate;
        this.nodeService = nodeService;
    }


    @Override
    public void save(HttpServletRequest request,String json, Long userid) throws Exception {
        TbresCatalog catalog = null;
        // Any parse failure is turned into a BusinessException, so callers see one error type.
        try {
            catalog = JSON.parseObject(json, TbresCatalog.class);
        } catch (Exception e) {
            throw new BusinessException("数据解析错误");
        }
        if (catalog == null || catalog.getStatus() == null) {
            throw new BusinessException("数据不能为空");
        }

        String name = catalog.getName();
        String id = catalog.getId();
        String sql = "select count(*) from tbres_catalog where f_name = ? and f_id <> ?";
        // The catalog's own id is excluded, so re-saving it under its own name passes. A new
        // catalog has a null id, which is compared as "", so every row counts: naming it "A" while
        // a row "A" exists gives count 1 and fails.
        Long count = jdbcTemplate.queryForObject(sql , new String[]{name,id == null ? "" : id}, Long.class);
        if(count > 0) {
            throw new BusinessException("目录名已存在");
        }

        int status = catalog.getStatus();
        // Status 1 may be held by one catalog only. Saving with status 1 passes when no catalog
        // has it, or when the only holder is this same catalog; if catalog X holds it, saving Y
        // with status 1 throws.
        if (status == 1) {
            String filterParam = "Q_status_N_EQ=1";
            List<TbresCatalog> catalogList = catalogDao.findAll(new QuerySpecification(filterParam));
            if (catalogList.size() > 0) {
                if (catalogList.size() == 1 && catalogList.get(0).getId().equals(catalog.getId())) {

                } else {
                    throw new BusinessException("已存在可见项");
                }
            }
        }

        // Only a catalog without an id gets a creation time; an edited one takes whatever
        // createTime the JSON carries.
        if (StringUtils.isEmpty(catalog.getId())) {
            catalog.setCreateTime(new Date());
        }
        // An edited catalog keeps its stored sort value.
        catalog.setSort(StringUtils.isEmpty(catalog.getId()) ? null : catalogDao.selectCatalogById(catalog.getId()));
        // A new catalog, or one without a stored sort value, goes after the current maximum sort value; an empty table gives 1.
        if (catalog.getSort() == null) {
            String sql2 = "SELECT f_sort FROM \"tbres_catalog\" WHERE f_sort IS NOT NULL ORDER BY f_sort DESC LIMIT 1";
            List<Integer> maxSort = jdbcTemplate.queryForList(sql2, Integer.class);
            catalog.setSort(maxSort.isEmpty() ? 1 : maxSort.get(0) + 1);
        }
        // The update time is set on every save, new or edited.
        catalog.setUpdateTime(new Date());
        catalogDao.save(catalog);
    }

    @Override
    public List<TbresCatalog> getCatalog(Boolean usedstatus) throws Exception {
        QuerySpecification<TbresCatalog> specification = null;
        // Unless usedstatus is TRUE, the specification stays null and no status filter is built; a
        // null usedstatus counts as false.
        if(Boolean.TRUE.equals(usedstatus)) {
            specification = new QuerySpecification<>("Q_status_N_EQ=1");
        }
        return catalogDao.findAll(specification, Sort.by(Sort.Direction.ASC, new String[]{"sort"}));
    }

    @Override
    public void setStatus(HttpServletRequest request,String id, Integer status, Long userid) throws Exception {
        // This takes a single id, although the interface names the parameter ids.
        if(StringUtils.isEmpty(id) || status == null) {
            throw new BusinessException("请求数据不能为空");
        }
        catalogDao.updateStatus(id, status);
    }

    @Override
    public void deleteCatalog(HttpServletRequest request,String ids, Long userid) throws Exception {
        // Null or empty input deletes nothing.
        if(StringUtils.isEmpty(ids)) {
            return;
        }
        // ids must be a JSON array of id strings, for example ["c1","c2"].
        List<String> idArr = JSON.parseArray(ids, String.class);
        if(idArr.isEmpty()) {
            return;
        }
        // Nodes under the catalogs are deleted through the node service before the catalogs
        // themselves, with the request and user passed along.
        List<String>  childrenIds = nodeDao.findChildrenIdsByIds(idArr);
        if(childrenIds !=null && childrenIds.size() >0 ) {

            nodeService.deleteNode(request,JSON.toJSONString(childrenIds),userid);

        }
        catalogDao.deleteCatalogs(idArr);
    }

    @Override
    public void catalogSort(String catalogId, Integer flag) {

        List<TbresCatalog> list = new ArrayList<>();
        Integer sort = 0;
        String sql="";

        String sql2 = "SELECT f_sort FROM \"tbres_catalog\" WHERE f_sort IS NOT NULL ORDER BY f_sort DESC LIMIT 1";
        // Highest current sort value; it is used only when this catalog has none yet.
        Integer maxSort = jdbcTemplate.queryForObject(sql2, Integer.class);

        // selectCatalogById returns the catalog's stored sort value, as save also uses it.
        sort = catalogDao.selectCatalogById(catalogId);
        // A catalog without a sort value is first placed last: with a maximum of 5 it gets 6. If
        // the id is not found, sort stays null.
        if (sort == null) {

            Optional<TbresCatalog> optional = catalogDao.findById(catalogId);
            if (optional.isPresent()) {
                TbresCatalog tbresCatalog = optional.get();

                sort = maxSort + 1;
                tbresCatalog.setSort(sort);
                catalogDao.save(tbresCatalog);
            }
        }


        // Top takes the smallest sort value and stores one less, so only this row changes: a
        // smallest value of 1 gives 0, and repeated moves can go negative.
        if (MOVE_TOP.equals(flag)) {
            list = catalogDao.findAll(null, Sort.by(Sort.Direction.ASC, new String[]{"sort"}));
            sort = list.get(0).getSort() - 1;
            sql = "update tbres_catalog set f_sort=? where f_id=?";
            jdbcTemplate.update(sql, sort, catalogId);
            return;
        }

        if (MOVE_UP.equals(flag)) {
            // Up finds the row with the largest sort value below the catalog's, looked up by bound
            // id. With sorts 1, 3, 5, moving the 5 finds the 3, and the two are swapped.
            sql = "select f_id,f_sort from tbres_catalog where f_sort < (SELECT f_sort from tbres_catalog where f_id=?) ORDER BY f_sort DESC limit 1";

            MoveUpAndDown(catalogId, sql, sort, catalogId);
            return;
        }

        if (MOVE_DOWN.equals(flag)) {
            // Down finds the row with the smallest sort value above the current one; that value is
            // written into the SQL text, so no query arguments are passed. Rows with an equal sort
            // value are never picked as neighbours, here or for up.
            sql = "select f_id,f_sort from tbres_catalog where f_sort > " + sort + " ORDER BY f_sort LIMIT 1";

            MoveUpAndDown(catalogId, sql, sort);
            return;
        }

        if (MOVE_BOTTOM.equals(flag)) {
            // Bottom takes the largest sort value and stores one more, for example 8 to 9,
            // changing only this row.
            list = catalogDao.findAll(null, Sort.by(Sort.Direction.DESC, new String[]{"sort"}));
            sort = list.get(0).getSort() + 1;
            sql = "update tbres_catalog set f_sort=? where f_id=?";
            jdbcTemplate.update(sql, sort, catalogId);
        }
    }

    /**
     * Swaps the sort value of the catalog with the neighbour found by the given query.
     */
    private void MoveUpAndDown(String catalogId, String sql, Integer sort, Object... queryArgs) {

        // Only f_id and f_sort are mapped; the catalog objects serve as carriers for the swap.
        List<TbresCatalog> query = jdbcTemplate.query(sql, new RowMapper<TbresCatalog>() {
            @Override
            public TbresCatalog mapRow(ResultSet rs, int i) throws SQLException {
                TbresCatalog catalog = new TbresCatalog();
                catalog.setId(rs.getString("f_id"));
                catalog.setSort(rs.getInt("f_sort"));
                return catalog;
            }
        }, queryArgs);
        // No neighbour means the catalog is already first or last, which is reported as an error.
        if(query.size()==0){
            throw  new BusinessException("已经置顶或置底");
        }
        Integer tempSort = query.get(0).getSort();
        String tempId = query.get(0).getId();
        sql = "update tbres_catalog set f_sort=? where f_id=?";
        // The catalog takes the neighbour's sort value and the neighbour takes the catalog's
        // earlier value (sort), completing the swap.
        jdbcTemplate.update(sql, tempSort, catalogId);

        sql = "update tbres_catalog set f_sort=? where f_id=?";
        jdbcTemplate.update(sql, sort, tempId);
    }
}
