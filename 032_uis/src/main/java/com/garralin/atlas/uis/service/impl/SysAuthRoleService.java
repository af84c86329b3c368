/*
 * Keeps role-to-right and role-to-application links in a transactional Spring service. Each edit
 * method parses the role and target IDs, deletes the existing links for the parsed roles, then
 * saves one new link row per target ID under the first role only. Each read method scans every
 * link row, keeps the rows whose role ID matches the string given, and resolves each kept row to
 * its entity through a JPA Specification built by a private helper.
 */
package com.garralin.atlas.uis.service.impl;

import com.garralin.atlas.uis.dao.TbsysApplicationDao;
import com.garralin.atlas.uis.dao.TbsysRightDao;
import com.garralin.atlas.uis.dao.TbsysRoleAppDao;
import com.garralin.atlas.uis.dao.TbsysRoleBsDao;
import com.garralin.atlas.uis.dao.TbsysRoleRightDao;
import com.garralin.atlas.uis.dto.TbsysApplication;
import com.garralin.atlas.uis.dto.TbsysRight;
import com.garralin.atlas.uis.dto.TbsysRoleApp;
import com.garralin.atlas.uis.dto.TbsysRoleBs;
import com.garralin.atlas.uis.dto.TbsysRoleRight;
import com.garralin.atlas.uis.dto.pk.TbsysRoleAppPK;
import com.garralin.atlas.uis.dto.pk.TbsysRoleRightPK;
import com.garralin.atlas.uis.service.ISysAuthRoleService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SysAuthRoleService extends SysAuthBaseService<TbsysRoleBs, TbsysRoleBsDao>
        implements ISysAuthRoleService {

    @Autowired
    TbsysRoleBsDao roleDao;
    @Autowired
    TbsysRightDao rightDao;
    @Autowired
    TbsysApplicationDao appDao;
    @Autowired
    TbsysRoleRightDao roleRightDao;
    @Autowired
    TbsysRoleAppDao roleAppDao;

    @Override
    public String editRoleRight(final String ids, final String rightIds) throws Exception {
        List<Integer> idsArr = getIdsList(ids, "传入的角色ID为空！");
        List<Integer> rightsArr = new ArrayList<Integer>();
        // A blank rightIds leaves the list empty, so the call below only clears the role's rights.
        if (StringUtils.isNotBlank(rightIds))
            rightsArr = getIdsList(rightIds, "传入的权限ID为空！");
        // 删除之前角色的权限
        roleRightDao.deletePermissions(idsArr);
        for (Integer rightId : rightsArr) {
            TbsysRoleRight trr = new TbsysRoleRight();
            TbsysRoleRightPK pk = new TbsysRoleRightPK();
            // If ids parses to [3, 5], both roles lose their rights but only role 3 gets the new
            // rows, and "3" is returned.
            pk.setfRoleid(idsArr.get(0));// 只取一个角色
            pk.setfRightid(rightId);
            trr.setPk(pk);
            roleRightDao.save(trr);
        }
        return idsArr.get(0).toString();
    }

    @Override
    public String editRoleApp(final String ids, final String appIds) throws Exception {
        List<Integer> idsArr = getIdsList(ids, "传入的角色ID为空！");
        List<Integer> appArr = new ArrayList<Integer>();
        if (StringUtils.isNotBlank(appIds))
            appArr = getIdsList(appIds, "传入的应用程序ID为空！");
        // 删除之前角色的应用
        roleAppDao.deletePermissions(idsArr);
        for (Integer appId : appArr) {
            TbsysRoleApp trr = new TbsysRoleApp();
            TbsysRoleAppPK pk = new TbsysRoleAppPK();
            pk.setfRoleid(idsArr.get(0));// 只取一个角色
            pk.setfAppid(appId);
            trr.setPk(pk);
            roleAppDao.save(trr);
        }
        return idsArr.get(0).toString();
    }

    /**
     * Loads every role-right row and filters in memory. The comparison is by string, so "7"
     * matches role 7 but "07" does not, and a null roleId throws. Each match triggers one lookup,
     * and the result follows row order.
     */
    @Override
    public List<TbsysRight> getRoleRight(final String roleId) {
        List<TbsysRight> rights = new ArrayList<TbsysRight>();
        Iterable<TbsysRoleRight> drs = roleRightDao.findAll();
        for (TbsysRoleRight tbs : drs) {
            if (roleId.equals(String.valueOf(tbs.getPk().getfRoleid()))) {
                Optional<TbsysRight> optionalTbsysRight = rightDao.findOne(getTbsysRightSpecification(tbs.getPk().getfRightid()));
                // A link that points to a right that no longer exists is skipped instead of
                // failing.
                if(optionalTbsysRight.isPresent()) {
                    rights.add(optionalTbsysRight.get());
                }
            }
        }
        return rights;
    }

    @Override
    public List<TbsysApplication> getRoleApp(final String roleId) {
        List<TbsysApplication> apps = new ArrayList<TbsysApplication>();
        Iterable<TbsysRoleApp> drs = roleAppDao.findAll();
        for (TbsysRoleApp tbs : drs) {
            // Null rows are skipped here. The same check is not made in getRoleRight.
            if (tbs != null) {
                if (roleId.equals(String.valueOf(tbs.getPk().getfRoleid()))) {
                    Optional<TbsysApplication> opTbsysApplication = appDao.findOne(getTbsysApplicationSpecification(tbs.getPk().getfAppid()));
                    if(opTbsysApplication.isPresent()) {
                        apps.add(opTbsysApplication.get());
                    }
                }
            }
        }
        return apps;
    }

    private Specification<TbsysRight> getTbsysRightSpecification(Integer fRightid) {
        return new Specification<TbsysRight>() {
            private static final long serialVersionUID = 1L;

            @Override
            public Predicate toPredicate(Root<TbsysRight> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                // The conjunction starts as an always-true predicate, and the equality is added to
                // its terms. With a null root it stays empty and matches every right.
                Predicate predicate = criteriaBuilder.conjunction();
                if (root != null) {
                    // Matches on the attribute named f_rightid. The application helper matches on
                    // id instead.
                    predicate.getExpressions().add(criteriaBuilder.equal(root.get("f_rightid"), fRightid));
                }
                return predicate;
            }
        };
    }

    private Specification<TbsysApplication> getTbsysApplicationSpecification(Integer fAppid) {
        return new Specification<TbsysApplication>() {
            private static final long serialVersionUID = 1L;

            @Override
            public Predicate toPredicate(Root<TbsysApplication> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                Predicate predicate = criteriaBuilder.conjunction();
                if (root != null) {
                    predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), fAppid));
                }
                return predicate;
            }
        };
    }
}
