/*
 * Implements BusinessService over tables with f_-prefixed columns, reading through DbHelper with
 * field mappings that rename columns to the properties of User, Tenant, UserTenant and App.
 * Passwords live in a separate security table keyed by the same user id, so inserting and checking
 * a user touch two tables. Tenants are tied to a client through the sys_tenant_system link table.
 */
package com.garralin.atlas.ssoserver.service;

import cn.hutool.core.util.StrUtil;
import cn.hutool.db.Entity;

import com.garralin.atlas.ssoserver.po.App;
import com.garralin.atlas.ssoserver.po.Tenant;
import com.garralin.atlas.ssoserver.po.User;
import com.garralin.atlas.ssoserver.po.UserTenant;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class JckjService implements BusinessService{

    @Resource
    private DbHelper dbHelper;

    /**
     * Table names. Rows of appTable become SSO clients, with f_id as the client name and f_key as
     * its secret.
     */
    public final static String userTable = "sys_user";
    public final static String userSecurityTable = "sys_user_security";
    public final static String tenantTable = "sys_tenant";
    public final static String userTenantTable = "sys_tenant_user";
    public final static String appTable = "sys_system";

    /**
     * Keys are column names and values are bean properties; the three maps below follow the same
     * direction.
     */
    private final static Map<String, String> userFieldsMapping = new HashMap<String, String>(){{
        put("f_id", "id");
        put("f_name", "username");
        put("f_aname", "alias");
        put("f_tel", "phone");
    }};
    private final static Map<String, String> tenantFieldsMapping = new HashMap<String, String>(){{
        put("f_id", "id");
        put("f_name", "name");
    }};

    private final static Map<String, String> userTenantFieldsMapping = new HashMap<String, String>(){{
        put("f_userid", "userId");
        put("f_tenantid", "tenantId");
    }};

    private final static Map<String, String> appFieldsMapping = new HashMap<String, String>(){{
        put("f_id", "appId");
        put("f_key", "appSecret");
    }};
    @Override
    public List<App> listApp() {
        // An empty condition map reads every row of the app table.
        return dbHelper.list(appTable, Collections.emptyMap(), App.class, appFieldsMapping);
    }
    @Override
    public User findByUsername(String username) {
        return dbHelper.find(userTable, Collections.singletonMap("f_name", username),
                User.class, userFieldsMapping);
    }
    @Override
    public User findUserById(String id) {
        return dbHelper.find(userTable, Collections.singletonMap("f_id", id),
                User.class, userFieldsMapping);
    }
    @Override
    public int insertUser(User user) {
        // The user row and its security row share f_id, which isPwdValid later uses to find the
        // password.
        Entity entity = Entity.create(userTable);
        entity.set("f_id", user.getId());
        entity.set("f_name", user.getUsername());
        entity.set("f_aname", user.getAlias());
        String phone = user.getPhone();
        entity.set("f_tel", phone);
        // The returned count is for the user row alone. A failure in either insert throws a
        // RuntimeException from DbHelper, which the controller's exception handler reports.
        int insert = dbHelper.insert(entity);

        Entity securityEntity = Entity.create(userSecurityTable);
        securityEntity.set("f_id", user.getId());
        securityEntity.set("f_password", user.getPassword());
        securityEntity.set("f_createtime", new Date());
        securityEntity.set("f_resetpassword", "123456");
        dbHelper.insert(securityEntity);
        return insert;
    }

    @Override
    public List<Tenant> findTenantByClient(String client) {
        // The aliases id and name match Tenant properties, so DbHelper.query can map the rows
        // without a field mapping. client is compared with the system id stored in
        // sys_tenant_system.
        String sql = "select st.f_id as id, st.f_name as name from sys_tenant st , sys_tenant_system sts where st.f_id = sts.f_tenantid and sts.f_systemid = ?";
        return dbHelper.query(sql, Tenant.class, client);
    }
    @Override
    public List<UserTenant> findUserTenantByUserId(String userId) {
        // Lists every membership row of the user; getTenants in the controller uses only their
        // tenant ids.
        return dbHelper.list(userTenantTable, Collections.singletonMap("f_userid", userId), UserTenant.class, userTenantFieldsMapping);
    }

    @Override
    public boolean isPwdValid(User user, String pwd) {
        // Finds the security row by user id and compares its f_password with pwd as exact strings.
        // A missing security row counts as a wrong password.
        Entity entity = dbHelper.find(userSecurityTable, Collections.singletonMap("f_id", user.getId()));
        if (entity == null) {
            return false;
        }
        return StrUtil.equals(entity.getStr("f_password"), pwd);
    }
}
