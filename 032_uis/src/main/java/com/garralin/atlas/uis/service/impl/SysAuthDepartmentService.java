/*
 * Manages departments on top of the generic base service: department-role links, the roles and
 * users of departments, the department tree, and adding a department to users. Role links are
 * TbsysDepartmentRole rows, while a user's departments are a comma-separated id string on the
 * user, so membership checks compare string pieces. getDeps either walks the tree from a parent id
 * or runs a keyword page search through getPermissionList. The tree walk recurses per level, saves
 * each node's hasChildren flag and attaches roles through getDepartmentRole. Each public method
 * runs in a Spring transaction.
 */
package com.garralin.atlas.uis.service.impl;

import com.garralin.atlas.uis.common.support.QuerySpecification;
import com.garralin.atlas.uis.dao.TbsysDepartmentDao;
import com.garralin.atlas.uis.dao.TbsysDepartmentRoleDao;
import com.garralin.atlas.uis.dao.TbsysRoleBsDao;
import com.garralin.atlas.uis.dao.TbsysUserDao;
import com.garralin.atlas.uis.dto.TbsysDepartment;
import com.garralin.atlas.uis.dto.TbsysDepartmentRole;
import com.garralin.atlas.uis.dto.TbsysRoleBs;
import com.garralin.atlas.uis.dto.TbsysUser;
import com.garralin.atlas.uis.dto.pk.TbsysDepartmentRolePK;
import com.garralin.atlas.uis.service.ISysAuthDepartmentService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SysAuthDepartmentService
        extends
        SysAuthBaseService<TbsysDepartment, TbsysDepartmentDao>
        implements ISysAuthDepartmentService {
    /**
     * Only these injected DAOs are used here; the base class methods are called with
     * sysDepartmentDao passed in explicitly.
     */
    @Autowired
    TbsysDepartmentRoleDao darRoleDao;
    @Autowired
    TbsysRoleBsDao roleDao;
    @Autowired
    TbsysUserDao userDao;
    @Autowired
    TbsysDepartmentDao sysDepartmentDao;

    /**
     * Replaces the roles of every given department: deletePermissions is first called with the
     * department ids, then each department is linked to each role, e.g. departments 1,2 with roles
     * 5,6 save four link rows. Blank roleIds leaves the departments with no roles; only the first
     * department id is returned.
     */
    @Override
    public String editDepartmentRole(String ids, String roleIds) throws Exception {
        List<Integer> idsArr = getIdsList(ids, "传入的组织机构ID为空！");
        List<Integer> roleArr = new ArrayList<Integer>();
        if (StringUtils.isNotBlank(roleIds)) {
            roleArr = getIdsList(roleIds, "传入的角色ID为空！");
        }
        //先删除所有的角色-组织机构对应关系
        darRoleDao.deletePermissions(idsArr);
        for (Integer depId : idsArr)
        for (Integer roleId : roleArr) {
            TbsysDepartmentRole trr = new TbsysDepartmentRole();
            TbsysDepartmentRolePK pk = new TbsysDepartmentRolePK();
            pk.setfRoleid(roleId);
            pk.setfDepartmentid(depId);
            trr.setPk(pk);
            darRoleDao.save(trr);
        }
        return idsArr.get(0).toString();
    }

    @Override
    public List<TbsysRoleBs> getDepartmentRole(String depIds) {
        // Loads the whole link table and keeps rows whose department id, as a string, equals one
        // requested piece exactly, so the piece " 4" from "3, 4" never matches department 4.
        List<TbsysRoleBs> roles = new ArrayList<TbsysRoleBs>();
        Iterable<TbsysDepartmentRole> drs = darRoleDao.findAll();
        String[] depIdArr = depIds.split(",");
        for (TbsysDepartmentRole tbs : drs) {
            for (String depId : depIdArr) {
                if (depId.equals(String.valueOf(tbs.getPk().getfDepartmentid()))) {//相同的depid，加入到集合中
                    // Each matching link costs one role lookup; a link pointing at a missing role
                    // is deleted immediately, so this read can also write.
                    TbsysRoleBs roleBs = roleDao.findOne(getTbsysRoleBsSpecification(tbs.getPk().getfRoleid())).orElse(null);
                    if (roleBs != null)
                        roles.add(roleBs);
                    else    //删除残留的无效数据
                        darRoleDao.deletePk(tbs.getPk().getfDepartmentid(), tbs.getPk().getfRoleid());
                }
            }
        }
        // Duplicates, such as a role shared by two requested departments, are dropped by
        // TbsysRoleBs equality with first-seen order kept.
        List<TbsysRoleBs> rolesDistinct = roles.stream().distinct().collect(Collectors.toList());
        return rolesDistinct;
    }

    @Override
    public List<TbsysUser> getDepartmentUser(String depIds) {
        List<TbsysUser> users = new ArrayList<TbsysUser>();
        // Scans every user; a user's depId is itself a comma list, and the user is kept when any
        // entry equals a requested id, e.g. depId 2,10 matches request 10 but not 1. The break
        // adds each user at most once.
        Iterable<TbsysUser> drs = userDao.findAll();
        String[] depIdArr = depIds.split(",");
        for (TbsysUser tbs : drs) {
            if (tbs.getDepId() == null) {
                continue;
            }
            for (String depId : depIdArr) {
                if (Arrays.asList(tbs.getDepId().split(",")).contains(depId)) {//相同的depid，加入到集合中
                    users.add(tbs);
                    break;
                }
            }
        }
        List<TbsysUser> usersDistinct = users.stream().distinct().collect(Collectors.toList());
        return usersDistinct;
    }

    /**
     * key为空时返回以pid为根的组织机构树；否则根据key查找<br>
     *
     * @param filter
     * @param hasRole 根据key查找时是否设置角色
     */
    @Override
    public Page<TbsysDepartment> getDeps(TbsysDepartment filter, Boolean hasRole) throws Exception {
        // A blank pid means -1, used as the root parent id, and a non-numeric pid throws
        // NumberFormatException. Without a key the tree is returned with roles; with a key a page
        // search runs, and hasRole decides whether roles are attached.
        int pid = StringUtils.isBlank(filter.getPid()) ? -1 : Integer.valueOf(filter.getPid());
        if (StringUtils.isEmpty(filter.getKey())) {
            return this.getDepTree(pid, 0);
        } else {
            if (hasRole == false)
                return this.getDepNormalNotHasRole(filter);
            else
                return this.getDepNormal(filter);
        }
    }

    private Page<TbsysDepartment> getDepNormal(TbsysDepartment filter) throws Exception {
        List<String> rightLst = Arrays.asList("name", "description");
        // Searches the keyword in name and description, newest registerTime first; paging comes
        // from filter with the base class defaults.
        Page<TbsysDepartment> tds = this.getPermissionList(filter, sysDepartmentDao, rightLst, "desc", "registerTime");
        this.setRoles(tds.getContent());
        return tds;
    }

    private Page<TbsysDepartment> getDepNormalNotHasRole(TbsysDepartment filter) throws Exception {
        List<String> rightLst = Arrays.asList("name", "description");
        Page<TbsysDepartment> tds = this.getPermissionList(filter, sysDepartmentDao, rightLst, "desc", "registerTime");
        return tds;
    }

    private Page<TbsysDepartment> getDepTree(int parentid, int dep) throws Exception {
        // Loads up to 10000 direct children of parentid in registration order; if there are none,
        // the parent's hasChildren flag is set to false through updateHasChildren.
        String filterParam = "Q_pid_S_EQ=" + parentid;
        List<Sort.Order> orders = new ArrayList<Sort.Order>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "registerTime"));
        Page<TbsysDepartment> pageResult = sysDepartmentDao.findAll(
                (Specification) new QuerySpecification(filterParam),
                PageRequest.of(0, 10000, Sort.by(orders)));
        if (pageResult.getTotalElements() == 0) {
            sysDepartmentDao.updateHasChildren(parentid, false);
        }
        int nextDep = dep + 1;
        for (TbsysDepartment tab : pageResult) {
            // Children are loaded and recursed into unless hasChildren is known to be false; the
            // flag is then saved.
            if (tab.getHasChildren() == null || tab.getHasChildren()) {
                // A null flag forces a lookup, and the saved result lets later walks skip leaves:
                // a node with a null flag and no children is saved as false, so its child query is
                // not run next time.
                List<TbsysDepartment> childList = getDepTree(tab.getId(), nextDep).getContent();
                tab.setChildren(childList);
                if (childList.size() == 0) {
                    tab.setHasChildren(false);
                    sysDepartmentDao.save(tab);
                } else {
                    tab.setHasChildren(true);
                    sysDepartmentDao.save(tab);
                }
            } else if (tab.getHasChildren() == false) {
                tab.setChildren(new ArrayList<TbsysDepartment>());
            }
        }
        // setRoles descends into the children set above, so roles are attached at every depth.
        this.setRoles(pageResult.getContent());
        return pageResult;
    }

    /**
     * 设置组织机构节点的角色对象
     *
     * @param tds
     */
    private void setRoles(List<TbsysDepartment> tds) {
        // One getDepartmentRole call per node, each scanning the whole link table; a node without
        // an id gets no roles, but its children are still visited.
        for (TbsysDepartment td : tds) {
            if (td != null && td.getId() != null) {
                td.setRoles(this.getDepartmentRole(String.valueOf(td.getId())));
            }
            if (td != null && td.getChildren() != null && (td.getChildren().size() > 0)) {
                this.setRoles(td.getChildren());
            }
        }
    }

    @Override
    public List<Integer> recursiveGetDepartment(String ids) {
        if (StringUtils.isNotEmpty(ids)) {
            String[] idsArr = ids.split(",");
            // Non-numeric pieces become null through the base class's null-default converter;
            // empty or null ids throws below.
            Integer[] idsIntArr = (Integer[]) ConvertUtils.convert(idsArr, Integer.class);
            List<Integer> idsList = Arrays.asList(idsIntArr);
            List<BigDecimal> tList = new ArrayList<BigDecimal>();
            List<Integer> resList = new ArrayList<Integer>();
            tList = sysDepartmentDao.recursiveGetDepartment(idsList);
            for (BigDecimal item : tList) {
                // The DAO returns ids as BigDecimal; intValue drops any fractional part.
                resList.add(item.intValue());
            }
            return resList;
        }
        throw new RuntimeException("传入的部门id为空");
    }

    @Override
    public String setDepartmentUser(String depId, String userIds) {
		/**
		 * 用户的部门id中尚未包含该部门时追加该部门id，已包含则不修改
		 */
        TbsysDepartment one = sysDepartmentDao.findOne(getTbsysDepartmentSpecification(depId)).orElse(null);
        // depId is compared with the department's id as a string; an unknown department throws
        // before any user is touched.
        if (one == null)
            throw new RuntimeException("未找到depId(" + depId + ")所对应的department");
        String depId_inner = String.valueOf(one.getId()); //接口传入的字符串对应于数据库中getId的字符串
        String userId_output = "";//输出所有修改完成后的用户id;
        if (one != null) {
            List<Integer> userIdLst = new ArrayList<Integer>();
            // userIds must be non-null with every piece an integer, otherwise split or
            // Integer.valueOf throws.
            String[] userIdArr = userIds.split(",");
            int size = userIdArr.length;
            for (int i = 0; i < size; i++) {
                userIdLst.add(Integer.valueOf(userIdArr[i]));
            }
            Iterable<TbsysUser> drs = userDao.findAll(getTbsysUserSpecification(userIdLst));
            // Throws only when none of the ids matches a user; ids with no user are otherwise
            // skipped.
            if (drs == null || (drs != null && !drs.iterator().hasNext()))
                throw new RuntimeException("未找到userIds(" + userIds + ")所对应的用户");
            for (TbsysUser tbs : drs) {
                //前后加逗号比较，防止1,10的情况
                if (!(String.format(",%s,", tbs.getDepId()).contains(String.format(",%s,", depId_inner)))) {
                    //此处包含用户的部门跟新的部门编号可能使用逗号分割
                    if (tbs.getDepId() == null || tbs.getDepId().isEmpty())   //此时用户原本不属于任何部门
                        tbs.setDepId(depId_inner);
                    else                                                   //用户原本属于其他部门
                        tbs.setDepId(tbs.getDepId() + "," + depId_inner);
                    // Saved only when the department was appended; users already in it stay
                    // unchanged.
                    userDao.save(tbs);
                }
                // Every found user is reported, appended or not, e.g. users 4 and 9 give 4,9 once
                // the trailing comma is cut below.
                userId_output += tbs.getId() + ",";
            }
            userId_output = userId_output.substring(0, userId_output.length() - 1);
        }
        return userId_output;
    }

    /**
     * Matches the department id against the raw string, leaving its conversion to the id's type to
     * the persistence provider.
     */
    private Specification<TbsysDepartment> getTbsysDepartmentSpecification(String userid) {
        return new Specification<TbsysDepartment>() {
            private static final long serialVersionUID = 1L;

            @Override
            public Predicate toPredicate(Root<TbsysDepartment> root,
                                         CriteriaQuery<?> criteriaQuery,
                                         CriteriaBuilder criteriaBuilder) {
                Predicate predicate = criteriaBuilder.conjunction();
                if (root != null) {
                    //组装条件
                    predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), userid));//精确查询，like用literal
                }
                return predicate;
            }
        };
    }

    /**
     * Builds an IN over the given user ids inside an otherwise always-true conjunction.
     */
    private Specification<TbsysUser> getTbsysUserSpecification(List<Integer> userIdLst) {
        return new Specification<TbsysUser>() {
            private static final long serialVersionUID = 1L;

            @Override
            public Predicate toPredicate(Root<TbsysUser> root,
                                         CriteriaQuery<?> criteriaQuery,
                                         CriteriaBuilder criteriaBuilder) {
                Predicate predicate = criteriaBuilder.conjunction();
                if (root != null) {
                    //组装条件：id属于给定的用户id列表
                    predicate.getExpressions().add(root.get("id").in(userIdLst));
                }
                return predicate;
            }
        };
    }

    /**
     * Exact match on role id; getDepartmentRole builds one of these per matching link.
     */
    private Specification<TbsysRoleBs> getTbsysRoleBsSpecification(Integer roleid) {
        return new Specification<TbsysRoleBs>() {
            private static final long serialVersionUID = 1L;

            @Override
            public Predicate toPredicate(Root<TbsysRoleBs> root,
                                         CriteriaQuery<?> criteriaQuery,
                                         CriteriaBuilder criteriaBuilder) {
                Predicate predicate = criteriaBuilder.conjunction();
                if (root != null) {
                    //组装条件
                    predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), roleid));//精确查询，like用literal
                }
                return predicate;
            }
        };
    }

}
