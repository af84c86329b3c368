/*
 * Serves the /sysAuth HTTP endpoints for managing system users: listing and counting them, adding
 * ordinary and visitor users, deleting, editing, assigning roles, areas and departments, and
 * changing or resetting passwords. Most handlers convert request parameters into a TbsysUser, call
 * ISysAuthUserService with TbsysUserDao, and wrap the result with
 * SysAuthActionUtils.wrapperReturnData. Listing goes through getUsersInner, which builds the
 * filter as a semicolon-joined string of query tokens. Adding and editing reuse that query through
 * sameNameValidation to reject a duplicate login name before anything is written. The configured
 * admin and visitor user ids are left out of general listings, and delete requests that name them
 * are refused.
 */
package com.garralin.atlas.uis.action;

import com.garralin.atlas.uis.common.aop.OpLog;
import com.garralin.atlas.uis.common.service.IOperateLogService;
import com.garralin.atlas.uis.dao.TbsysUserDao;
import com.garralin.atlas.uis.dto.TbsysUser;
import com.garralin.atlas.uis.dto.param.ParamCompleteUser;
import com.garralin.atlas.uis.dto.param.ParamUser;
import com.garralin.atlas.uis.service.ISysAuthUserService;
import com.garralin.atlas.uis.utils.PermissionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @descrip 权限控制
 */
@Controller
@RequestMapping("/sysAuth")
@Api(tags = "用户相关接口")
public class SysAuthUserAction {
    /**
     * Service for conversion, filtered paging, registration, editing and role, area and department
     * assignment; every handler except getUserCount goes through it.
     */
    @Autowired
    private ISysAuthUserService sysAuthUserService;

    /**
     * User DAO, passed into the service's generic list, edit and delete calls; getUserCount is the
     * only place that queries it directly.
     */
    @Autowired
    private TbsysUserDao sysUserDao;

    /**
     * Used only by delUsers, to remove the users' operation-log records before the users
     * themselves are deleted.
     */
    @Autowired
    private IOperateLogService iOperateLogService;

    //系统管理员
    @Value("${project.adminUser}")
    private String adminUserCode;

    //默认游客用户
    @Value("${project.visitorUser}")
    private String visitorUserCode;

    /**
     * Plain default password from configuration; resetPassword hashes it with MD5 before passing
     * it on.
     */
    @Value("${project.newUserDefaultPassWord}")
    private String newUserDefaultPassWord;

    /**
     * @descrip 获取用户信息
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户信息", notes = "获取用户信息")
    @RequestMapping(value = "/getUsers", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse getUsers(HttpServletRequest request, ParamUser user, String orderFields, String orderDirections, String moreInfo) throws Exception {
        // The false flag keeps the admin and visitor users in the result.
        Page<TbsysUser> re = getUsersInner(request, user, orderFields, orderDirections, moreInfo,false);
        return SysAuthActionUtils.wrapperReturnData(re);
    }

    /*
    * 获取用户总数量接口
    * */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户总数量", notes = "获取用户总数量")
    @RequestMapping(value = "/getUserCount.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    Object getUserCount() {
        PermissionResponse permissionResponse = new PermissionResponse();
        try {
            // Total number of user rows, with no filtering; any exception becomes a failure
            // response instead of propagating.
            permissionResponse.setData(sysUserDao.count());
            return permissionResponse;
        } catch (Exception ex) {
            return PermissionResponse.buildFailuaResponse(ex);
        }
    }


    /**
     * @descrip 获取普通用户信息(排除掉管理员用户和游客用户)
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取普通用户信息", notes = "获取普通用户信息")
    @RequestMapping(value = "/getGeneralUsers", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse getGeneralUsers(HttpServletRequest request, ParamUser user, String orderFields, String orderDirections, String moreInfo) throws Exception {
        // The true flag makes getUsersInner add tokens that exclude the configured admin and
        // visitor ids.
        return SysAuthActionUtils.wrapperReturnData(getUsersInner(request, user, orderFields, orderDirections, moreInfo,true));
    }

    //查询用户,isGeneral 为 true 时排除管理员用户和游客用户
    private Page<TbsysUser> getUsersInner(HttpServletRequest request, ParamUser user, String orderFields, String orderDirections, String moreInfo,Boolean isGeneral) throws Exception {
        //拼接查询条件
        TbsysUser filter = sysAuthUserService.convertToT(user, TbsysUser.class);
        // A missing moreInfo means true. Any other value goes through Boolean.valueOf, so only a
        // case-insensitive "true" enables it and "false" or "yes" disable it.
        boolean moreInfo_inner = (moreInfo == null ? true : Boolean.valueOf(moreInfo));
        // Tokens have the form Q_field_type_OP=value and are joined with ";". For id 5 and name
        // bob the string becomes "Q_id_N_EQ=5;Q_name_S_EQ=bob"; without an id it starts with ";".
        String extendFilter = "";
        if (filter != null) {
            // Only a positive id is used as a condition; 0 or a negative id is ignored.
            if (filter.getId() != null && filter.getId() > 0) {
                extendFilter = String.format("Q_id_N_EQ=%s", filter.getId().toString());
            }
            if (filter.getName() != null) {
                extendFilter = String.format("%s;Q_name_S_EQ=%s", extendFilter, filter.getName());
            }
            if (filter.getState() != null) {
                extendFilter = String.format("%s;Q_state_N_EQ=%s", extendFilter, filter.getState().toString());
            }

            if (filter.getDepId() != null) {
                // An empty depId gets a single EQ token. A non-empty one, e.g. "A1", gets four QOR
                // tokens (EQ, RHK, LFK, LK), each with the value A1.
                if (StringUtils.isEmpty(filter.getDepId())) {
                    extendFilter = String.format("%s;Q_depId_S_EQ=%s", extendFilter, filter.getDepId());
                } else {
                    extendFilter = String.format("%s;QOR_depId_S_EQ=%s;QOR_depId_S_RHK=%s;QOR_depId_S_LFK=%s;QOR_depId_S_LK=%s", extendFilter, filter.getDepId(), filter.getDepId(),
                            filter.getDepId(), filter.getDepId());
                }
            }
        }
        if (isGeneral) {
            // The admin and visitor codes are compared with the id field as strings, one NE token
            // each.
            extendFilter = String.format("%s;Q_id_S_NE=%s;Q_id_S_NE=%s", extendFilter, adminUserCode,visitorUserCode);
        }

        // Field list passed on to getPermissionList together with the filter.
        List<String> sLst = Arrays.asList(new String[]{"name", "rname"});
        // Defaults to ascending order on id. When orderFields is given, orderDirections is used
        // exactly as supplied, so the caller must send both.
        String directs = Sort.Direction.ASC.toString(), orderFs = "id";
        if (!(orderFields == null || orderFields.isEmpty())) {
            directs = orderDirections;
            orderFs = orderFields;
        }

        // The service applies the entity filter, the token string and the sort, and returns one
        // page of users.
        Page<TbsysUser> users = sysAuthUserService.getPermissionList(filter, extendFilter, sysUserDao, sLst, directs, orderFs);
        // Attribute filling runs only when moreInfo resolved to true; sameNameValidation passes
        // "false" to skip it.
        if (moreInfo_inner == true) {
            users = sysAuthUserService.fillUserAttribute(users);
        }
        return users;
    }


    /**
     * @descrip 添加用户接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "添加用户接口", notes = "添加用户接口")
    @OpLog(name = "运维新增用户",detail = "运维新增用户", opType = OpLog.OpType.ADD)
    @RequestMapping(value = "/addUser", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse addUser(HttpServletRequest request, ParamCompleteUser user) throws Exception {
        TbsysUser filter = sysAuthUserService.convertToT(user, TbsysUser.class);
        // The password comes from the raw "password" request parameter and replaces whatever the
        // conversion produced.
        String password = request.getParameter("password");
        filter.setPassword(password);
        // A blank login name is rejected. A duplicate name makes sameNameValidation throw, so
        // registerUser is never reached.
        if (StringUtils.isNotBlank(filter.getName())) {
            sameNameValidation(filter);
            // The creation time is stamped from the server clock at the moment of registration.
            filter.setCreateTime(new java.sql.Timestamp((new java.util.Date()).getTime()));
            return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.registerUser(filter));
        } else {
            throw new RuntimeException("用户登录名为空！");
        }

    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "添加游客用户接口", notes = "添加游客用户接口")
    @OpLog(name = "门户添加用户",detail = "门户添加用户",opType = OpLog.OpType.ADD)
    @RequestMapping(value = "/addUserVisitor.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse addVisitorUser(HttpServletRequest request, ParamCompleteUser user) {
        // Unlike addUser, every exception here is caught and returned as a failure response, and a
        // blank name is not checked before the duplicate test.
        TbsysUser filter = null;
        try {
            filter = sysAuthUserService.convertToT(user, TbsysUser.class);
            String password = request.getParameter("password");
            filter.setPassword(password);
            sameNameValidation(filter);
            filter.setCreateTime(new java.sql.Timestamp((new java.util.Date()).getTime()));
            TbsysUser tbsysUser = sysAuthUserService.registerUser(filter);
            //为用户添加游客角色
            sysAuthUserService.addVisitorRole(tbsysUser.getId().toString());
            return SysAuthActionUtils.wrapperReturnData(tbsysUser);

        } catch (Exception e) {
            e.printStackTrace();
            return PermissionResponse.buildFailuaResponse(e.getMessage());
        }

    }

    //同名检测及忽略自身比较
    private boolean sameNameValidation(TbsysUser filter) throws Exception {
        // The login name is sent as the search key. The admin and visitor users stay included, and
        // attribute filling is skipped.
        ParamUser tu = new ParamUser();
        tu.setKey(filter.getName());
        Page<TbsysUser> users = getUsersInner(null, tu, null, null, "false", false);
        if (null != users && null != users.getContent() && users.getContent().size() > 0) {
            List<TbsysUser> dbUsers = users.getContent();
            for (TbsysUser tuser : dbUsers) {
                // Every returned row is compared by exact trimmed name, so rows whose name is not
                // identical are not treated as duplicates.
                if (tuser.getName().trim().equals(filter.getName().trim())) {
                    // 当新添用户或者编辑用户,用户主键id相同时,跳过同名逻辑检查
                    if (filter.getId() != null && filter.getId().equals(tuser.getId())) {
                        continue;
                    } else {
                        throw new RuntimeException("登录账号已存在！");
                    }
                }
            }
        }
        // Returns true only when no other user has the name; callers ignore the value and rely on
        // the exception.
        return true;
    }

    /**
     * @descrip 删除用户接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "删除用户接口", notes = "删除用户接口")
    @OpLog(name = "删除用户",detail = "删除用户",opType = OpLog.OpType.DEL)
    @RequestMapping(value = "/delUsers", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse delUsers(HttpServletRequest request, String ids) throws Exception {
        // A blank id list fails before anything is deleted.
        if (StringUtils.isBlank(ids)) {
            throw new RuntimeException("用户id为空！");
        } else if (Arrays.asList(ids.split(",")).contains(adminUserCode) || Arrays.asList(ids.split(",")).contains(visitorUserCode)) {
            throw new RuntimeException("系统内置用户，不可删除！");
        }else {
            if (StringUtils.isNotEmpty(ids)) {
                String[] split = ids.split(",");
                List<Long> userIds = new ArrayList<>();
                // Each id is parsed as a Long; a non-numeric entry throws NumberFormatException
                // before any log or user row is removed.
                for (int i = 0; i < split.length; i++) {
                    userIds.add(Long.parseLong(split[i]));
                }
                // Log records are deleted first, then the users.
                iOperateLogService.deleteByUserIds(userIds);
            }
            // The service deletes the users named in the original id string; its message is used
            // when that string yields no ids.
            return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.deletePermissions(sysUserDao, ids, "待删除的用户id为空！"));
        }
    }

    /**
     * @descrip 编辑用户接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "编辑用户接口", notes = "编辑用户接口")
    @OpLog(name = "编辑用户",detail = "编辑用户",opType = OpLog.OpType.UPDATE)
    @RequestMapping(value = "/editUser", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse editUser(HttpServletRequest request, ParamCompleteUser user) throws Exception {
        TbsysUser filter = sysAuthUserService.convertToT(user, TbsysUser.class);
        // Editing needs the user's id; the name check then ignores the user's own row.
        if (filter.getId() == null) {
            throw new RuntimeException("用户id为空！");
        } else {
            if (filter.getName() != null) {
                sameNameValidation(filter);
            }
            // The password and all association collections are set to null so that request values
            // for them are not passed to editPermission. Passwords change only through
            // editPassword or resetPassword, and associations through the editUser* endpoints.
            filter.setPassword(null);
            filter.setApplications(null);
            filter.setRegions(null);
            filter.setChildren(null);
            filter.setClassT(null);
            filter.setDepartments(null);
            filter.setRights(null);
            filter.setRoles(null);
            return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.editPermission(sysUserDao, filter, TbsysUser.class));
        }
    }

    /**
     * @descrip 编辑用户对应的角色接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "编辑用户角色", notes = "编辑用户角色")
    @RequestMapping(value = "/editUserRole", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse editUserRole(HttpServletRequest request, String userId, String roleIds) throws Exception {

        // roleIds is passed through unchanged; the service parses it and replaces the user's
        // roles.
        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.editUserRole(userId, roleIds));
    }

    /**
     * @descrip 编辑用户对应的区域接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "编辑用户所属区域", notes = "编辑用户所属区域")
    @RequestMapping(value = "/editUserArea", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse editUserArea(HttpServletRequest request, String userId, String areaIds) throws Exception {
        // Same pass-through pattern as editUserRole, for areas.
        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.editUserArea(userId, areaIds));
    }


    /**
     * @descrip 编辑用户对应的部门接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "编辑用户所属部门", notes = "编辑用户所属部门")
    @RequestMapping(value = "/editUserDepartment", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse editUserDepartment(HttpServletRequest request, String userId, String depIds) throws Exception {
        // Same pass-through pattern as editUserRole, for departments.
        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.editUserDepartment(userId, depIds));
    }

    /**
     * @descrip 获取用户角色接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户角色", notes = "获取用户角色")
    @RequestMapping(value = "/getUserRole", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse getUserRole(HttpServletRequest request, String userId) throws Exception {
        // Read-only lookups pass the userId string straight to the service and wrap whatever it
        // returns.
        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.getUserRole(userId));
    }

    /**
     * @descrip 获取用户所属区域接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户所属区域", notes = "获取用户所属区域")
    @RequestMapping(value = "/getUserArea", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse getUserArea(HttpServletRequest request, String userId) throws Exception {
        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.getUserArea(userId));
    }

    /**
     * @descrip 获取用户所属部门接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户所属部门", notes = "获取用户所属部门")
    @RequestMapping(value = "/getUserDepartment", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse getUserDepartment(HttpServletRequest request, String userId) throws Exception {
        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.getUserDepartment(userId));
    }

    /**
     * @descrip 用户修改密码接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "编辑用户密码", notes = "编辑用户密码")
    @RequestMapping(value = "/editPassword.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse editPassword(HttpServletRequest request, String username, String password, String newpassword) throws Exception {
        // The caller supplies the username and the old and new passwords; the final flag is false
        // here and true in resetPassword.
        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.editPassword(username, password, newpassword, false));
    }

    /**
     * @descrip 重置用户密码接口
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "重置用户密码", notes = "重置用户密码")
    @OpLog(name = "重置用户密码", detail = "重置用户密码",opType = OpLog.OpType.UPDATE)
    @RequestMapping(value = "/resetPassword", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public
    @ResponseBody
    PermissionResponse resetPassword(HttpServletRequest request, String userId) throws Exception {
        // The configured default password is MD5-hashed to lowercase hex over the
        // platform-default-charset bytes of the string.
        String md5Pw = DigestUtils.md5DigestAsHex(newUserDefaultPassWord.getBytes());
        // userId goes in the username position with an empty old password, and the true flag marks
        // this as a reset rather than a user-initiated change.
        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.editPassword(userId, "", md5Pw, true));
    }

}
