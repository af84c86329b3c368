/*
 * Reads and writes users, tenants, apps, user–tenant links and user–org–dept links in the uis
 * tables through the injected DbHelper. Lookups pass a column-to-property map so that differently
 * named columns fill fields on User and App. Inserts build hutool Entity rows. Each count method
 * filters on the same columns that its matching insert method writes, so a caller can check
 * whether a link exists before adding it.
 */
package com.garralin.atlas.ssoserver.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.Entity;

import com.garralin.atlas.ssoserver.po.App;
import com.garralin.atlas.ssoserver.po.Tenant;
import com.garralin.atlas.ssoserver.po.User;
import com.garralin.atlas.ssoserver.po.UserTenant;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * uis库交互
 */
@Service
public class UisService implements BusinessService {

    @Resource
    private DbHelper dbHelper;
    /**
     * 用户表
     */
    public static final String userTable = "uis_user";
    /**
     * 租户表
     */
    private static final String tenantTable = "uis_tenant";
    /**
     * uis应用表
     */
    private static final String appTable = "uis_application";
    /**
     * 用户租户关联表
     */
    private static final String userTenantTable = "uis_tenant_target";

    /**
     * Holds the user, organisation and department link rows used by insertUserOrgDept and
     * countUserOrgDept.
     */
    private static final String userOrgDeptTable = "uis_user_org_dept";
    /**
     * 默认密码
     */
    private static final String defaultPwd = "Aa@123456";

    /**
     * 数据库的字段名和pojo属性名对应
     */
    private static final Map<String, String> userFieldsMapping = Collections.singletonMap(
            "real_name", "alias");

    /*
    数据库的字段名和pojo属性名对应
     */
    private static final Map<String,String> appFieldsMapping = new HashMap<String, String>(){
        {
            // The code column fills App.appId.
            put("code","appId");
            // The row id fills App.appSecret.
            put("id","appSecret");
        }
    };


    @Override
    public User findByUsername(String username) {
        // The real_name column is mapped onto User.alias, so the alias is filled on lookup.
        return dbHelper.find(userTable, Collections.singletonMap("username", username),User.class
        ,userFieldsMapping);
    }

    @Override
    public User findUserById(String userId) {
        return dbHelper.find(userTable, Collections.singletonMap("id", userId), User.class
                ,userFieldsMapping);
    }

    @Override
    public int insertUser(User user) {
        Entity entity = Entity.create(userTable);
        entity.set("id", user.getId());
        entity.set("username", user.getUsername());
        // A null or empty password is replaced by defaultPwd before it is stored.
        entity.set("password", StrUtil.emptyToDefault(user.getPassword(), defaultPwd));
        entity.set("real_name", user.getAlias());
        // Stores "151" followed by 8 random digits, giving an 11-character number that is not
        // taken from the User.
        entity.set("mobile_phone", "151" + RandomUtil.randomNumbers(8));
        return dbHelper.insert(entity);
    }

    @Override
    public List<Tenant> findTenantByClient(String client) {
        // Although this is a left join, the filter on ua.code drops tenants with no matching app,
        // so only tenants of the app whose code equals client are returned.
        String sql = " select ut.id, ut.name from " + tenantTable + " ut " +
                "   left join " + appTable + " ua on ut.app_id = ua.id " +
                "   where ua.code = ?";
        return dbHelper.query(sql, Tenant.class, client);
    }

    @Override
    public List<UserTenant> findUserTenantByUserId(String userId) {
        // Only rows with target_type 1 are read, which is the same value that countUserTenant and
        // insertUserTenant use.
        String sql = "  select tenant_id, target_id from " + userTenantTable + " where target_type = 1 " +
                " and target_id = ?";
        return dbHelper.query(sql, UserTenant.class, userId);
    }

    @Override
    public boolean isPwdValid(User user, String pwd) {
        // Compares the stored value directly with pwd and fails if either one is empty. For
        // example, a user with password "abc" and pwd "" gives false.
        return ObjectUtil.isAllNotEmpty(user.getPassword(), pwd)
                && StrUtil.equals(user.getPassword(), pwd);
    }

    /**
     * 获取app信息
     */
    @Override
    public List<App> listApp() {
        // Passes an empty condition map, so no column filter is applied.
        return dbHelper.list(appTable,Collections.emptyMap(),App.class,appFieldsMapping);
    }

    /**
     * Matches all three columns, so a result of 0 means insertUserTenant would add a new link.
     */
    public long countUserTenant(String userId, String tenantId) {
        Map<String, Object> param = new HashMap<>();
        param.put("target_id", userId);
        param.put("target_type", 1);
        param.put("tenant_id", tenantId);
        return dbHelper.count(userTenantTable, param);
    }

    public long insertUserTenant(String userId, String tenantId) {
        Entity entity = Entity.create(userTenantTable);
        entity.set("target_id", userId);
        entity.set("tenant_id", tenantId);
        entity.set("target_type", 1);
        // Both target_type and type are written as 1.
        entity.set("type", 1);
        return dbHelper.insertForGeneratedKey(entity);
    }

    public long insertUserOrgDept(String userId, String orgId, String deptId) {
        Entity entity = Entity.create(userOrgDeptTable);
        entity.set("user_id", userId);
        entity.set("org_id", orgId);
        entity.set("dept_id", deptId);
        return dbHelper.insertForGeneratedKey(entity);
    }

    /**
     * Counts rows whose user, organisation and department all match, which mirrors
     * insertUserOrgDept.
     */
    public long countUserOrgDept(String userId, String orgId, String deptId) {
        Map<String, Object> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("org_id", orgId);
        param.put("dept_id", deptId);
        return dbHelper.count(userOrgDeptTable, param);
    }
}
