/*
 * Answers user-lookup requests under /uis/rest/user as JSON. getUserInfo and getUserSimpleInfo
 * build one filter string from the first identifier supplied, query through the user service and
 * return only the first match, or null. getUserList loads every user tied to an app key,
 * optionally keeps those in a region tree, removes duplicates and pages the result in memory. The
 * remaining endpoints reject a blank userId and delegate, and getUserApp merges two view DAOs by
 * id. setNullListForUser replaces null collections on a returned user with empty lists.
 */
package com.garralin.atlas.uis.uisAction;

import com.garralin.atlas.uis.action.SysAuthActionUtils;
import com.garralin.atlas.uis.common.support.QuerySpecification;
import com.garralin.atlas.uis.dao.TbsysAreaDao;
import com.garralin.atlas.uis.dao.TbsysUserDao;
import com.garralin.atlas.uis.dao.VTbUserAppDao;
import com.garralin.atlas.uis.dao.VTbUserDepAppDao;
import com.garralin.atlas.uis.dto.TbsysArea;
import com.garralin.atlas.uis.dto.TbsysDepartment;
import com.garralin.atlas.uis.dto.TbsysUser;
import com.garralin.atlas.uis.dto.VTbUserApp;
import com.garralin.atlas.uis.dto.VTbUserDepApp;
import com.garralin.atlas.uis.dto.param.ParamAppUserList;
import com.garralin.atlas.uis.dto.param.ParamUserInfo;
import com.garralin.atlas.uis.dto.param.ParamUserInfoSimple;
import com.garralin.atlas.uis.service.ISysAuthAppService;
import com.garralin.atlas.uis.service.ISysAuthAreaService;
import com.garralin.atlas.uis.service.ISysAuthUserService;
import com.garralin.atlas.uis.utils.PermissionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Api(tags = "适配UIS接口")
@RequestMapping(value = "/uis/rest/user")
public class UisAuthUserAction {

    @Autowired
    private ISysAuthUserService sysAuthUserService;

    @Autowired
    private ISysAuthAppService sysAuthAppService;

    /**
     * Passed to sysAuthUserService.getPermissionList by both single-user lookups.
     */
    @Autowired
    private TbsysUserDao sysUserDao;

    /**
     * Handed to areaService.getAreaTree when getUserList filters by region.
     */
    @Autowired
    private TbsysAreaDao areaDao;

    @Autowired
    private ISysAuthAreaService areaService;

    /**
     * Queried together with userDepAppDao in getUserApp, using the same filter string.
     */
    @Autowired
    private VTbUserAppDao userAppDao;

    @Autowired
    private VTbUserDepAppDao userDepAppDao;

    @ApiOperation(value = "获取用户信息接口", notes = "获取用户信息接口")
    @CrossOrigin(origins = "*", maxAge = 3600)
    @RequestMapping(value = "/getUserInfo", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Object getUserInfo(HttpServletRequest request, @RequestBody ParamUserInfo map) throws Exception {
        String username = map.getUsername();
        String userId = map.getUserId();
        String telPhone = map.getTelPhone();

        // Only one identifier is used, in this order: userId, then username, then telPhone, then a
        // "userId" request attribute. For example, a body carrying userId "10011" and a username
        // filters on the id alone.
        String extendFilter = null;
        if (StringUtils.isNotBlank(userId)) {
            extendFilter = "Q_id_N_EQ="+userId;
        }
        else if (StringUtils.isNotBlank(username)) {
            extendFilter = "Q_name_S_EQ="+username;
        } else if (StringUtils.isNotBlank(telPhone)) {
            extendFilter = "Q_phonemobile_N_EQ="+telPhone;
        }
        else if(request.getAttribute("userId") != null){
            userId = request.getAttribute("userId").toString();
            extendFilter = "Q_id_N_EQ="+userId;
        }

        // extendFilter is still null here only when no identifier was found, and that case gets a
        // failure response instead of a query.
        if (StringUtils.isBlank(extendFilter)) {
            return PermissionResponse.buildFailuaResponse("过滤条件为空");
        }

        // No value list is passed; the query relies on the filter string and the "asc"/"id"
        // arguments alone.
        List<String> sLst = null;
        Page<TbsysUser> users = sysAuthUserService.getPermissionList(new TbsysUser(),
                extendFilter, sysUserDao, sLst, "asc", "id");

        // Attributes are filled on the whole page, but only the first user is returned, even when
        // the filter matches several.
        Page<TbsysUser> userPage = sysAuthUserService.fillUserAttribute(users);
        if (userPage != null && userPage.getContent() != null && userPage.getContent().size() > 0)
            return userPage.getContent().get(0);

        // A valid filter with no match yields null, not a failure response.
        return null;
    }

    @ApiOperation(value = "获取用户简要信息接口", notes = "获取用户简要信息接口")
    @CrossOrigin(origins = "*", maxAge = 3600)
    @RequestMapping(value = "/getUserSimpleInfo", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Object getUserSimpleInfo(HttpServletRequest request, @RequestBody ParamUserInfoSimple map) throws Exception {
        String username = map.getUsername();
        String userId = map.getUserId();
        String extendFilter = null;

        // The precedence is the reverse of getUserInfo: username wins over userId, and there is no
        // phone or request-attribute fallback.
        if (StringUtils.isNotBlank(username)) {
            extendFilter = "Q_name_S_EQ="+username;
        }
        else if (StringUtils.isNotBlank(userId)) {
            extendFilter = "Q_id_N_EQ="+userId;
        }

        if (StringUtils.isBlank(extendFilter)) {
            return PermissionResponse.buildFailuaResponse("过滤条件为空");
        }

        List<String> sLst = null;
        Page<TbsysUser> users = sysAuthUserService.getPermissionList(new TbsysUser(),
                extendFilter, sysUserDao, sLst, "asc", "id");

        // fillUserAttribute is skipped here, so only the empty-list defaults from
        // setNullListForUser are applied to the returned user.
        if (users != null && users.getContent() != null && users.getContent().size() > 0)
            return setNullListForUser(users.getContent().get(0));

        return null;
    }

    @ApiOperation(value = "获取拥有访问应用(appkey)权限的用户列表接口", notes = "获取拥有访问应用(appkey)权限的用户列表接口")
    @CrossOrigin(origins = "*", maxAge = 3600)
    @RequestMapping(value = "/getUserList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Object getUserList(HttpServletRequest request, @RequestBody ParamAppUserList jsonObject) throws Exception {

        String appkey=jsonObject.getAppkey();

        Integer pageIndex = jsonObject.getPageIndex();
        Integer pageSize = jsonObject.getPageSize();
        // The request's pageIndex is 1-based: null, zero or negative becomes 1. A null pageSize
        // becomes 10, but a zero or negative pageSize is kept as given.
        pageIndex = pageIndex == null || pageIndex < 1 ? 1 : pageIndex;
        pageSize = pageSize == null ? 10 : pageSize;


        // Converted to 0-based so that pageIndex * pageSize gives the first list index of the
        // page.
        pageIndex = pageIndex - 1;

        String regionCode = jsonObject.getRegionCode();
        String organizationCode = jsonObject.getOrganizationid();
        // A missing recursive flag counts as false.
        Boolean recursive = jsonObject.getRecursive() != null ? jsonObject.getRecursive() : false;


        // Every user for the app key is loaded at once; region filtering, de-duplication and
        // paging below all run in memory.
        List<TbsysUser> userLst = sysAuthAppService.getUsers(appkey);

        List<TbsysUser> userReturn = new ArrayList<>();

        if (StringUtils.isNotBlank(regionCode)) {
            TbsysArea ta = new TbsysArea();
            // The recursive flag is passed as center "1" or "0". id, type and the requested code
            // complete the filter that getAreaTree uses to build the area list.
            ta.setCenter(recursive ? "1" : "0");
            ta.setId(1);
            ta.setType("0");
            ta.setCode(regionCode);
            List<TbsysArea> areas = areaService.getAreaTree(areaDao, ta);
            int size = areas.size();
            for (int i = 0; i < size; i++) {
                int sizej = userLst.size();
                for (int j = 0; j < sizej; j++) {
                    // Wrapping both sides in commas matches whole codes only. A user with
                    // regioncode "3301,3302" becomes ",3301,3302,", which contains ",3302," but
                    // not ",330,". A user matching several areas is added once per area.
                    if (("," + userLst.get(j).getRegioncode() + ",").contains("," + areas.get(i).getCode() + ",")) {
                        userReturn.add(userLst.get(j));
                    }
                }
            }
        }
        else{
            userReturn = userLst;
        }

        //过滤掉重复的数据
        userLst = userReturn.stream().distinct().collect(Collectors.toList());

        userReturn = new ArrayList<>();
        // For request page 2 with size 10, indices 10 to 19 are copied. The loop stops early at
        // the end of the list or at a null element, so a page past the end returns an empty list.
        for(int i=pageIndex * pageSize;i < ((pageIndex + 1) * pageSize) && userLst.size() > i && userLst.get(i) != null;i++){
            // Each returned user is changed in place so that its collection fields hold empty
            // lists instead of null.
            userReturn.add(setNullListForUser(userLst.get(i)));
        }

        return userReturn;
    }

    /**
     * Mutates and returns the same instance. A null user passes through unchanged, and collections
     * that are already set are left as they are.
     */
    private TbsysUser setNullListForUser(TbsysUser user) {
        if(user != null){
            if(user.getDevices() == null){
                user.setDevices(new ArrayList<>());
            }
            if(user.getOrganizations() == null){
                user.setOrganizations(new ArrayList<>());
            }
            if(user.getApplications() == null){
                user.setApplications(new ArrayList<>());
            }
            if(user.getRegions() == null){
                user.setRegions(new ArrayList<>());
            }
            if(user.getDepartments() == null){
                user.setDepartments(new ArrayList<>());
            }
            if(user.getRoles() == null){
                user.setRoles(new ArrayList<>());
            }
            if(user.getRights() == null){
                user.setRights(new ArrayList<>());
            }
        }

        return user;
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户角色", notes = "获取用户角色")
    @RequestMapping(value = "/getUserRole", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "userId", value = "用户Id", paramType = "query", dataType = "String", example = "10011"),
    })
    @ResponseBody
    public PermissionResponse getUserRole(HttpServletRequest request, String userId) throws Exception {
        if(StringUtils.isBlank(userId)){
            return PermissionResponse.buildFailuaResponse("参数 userId 不能为空");
        }

        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.getUserRole(userId));
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户所属区域", notes = "获取用户所属区域")
    @RequestMapping(value = "/getUserArea", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "userId", value = "用户Id", paramType = "query", dataType = "String", example = "10011"),
    })
    @ResponseBody
    public PermissionResponse getUserArea(HttpServletRequest request, String userId) throws Exception {
        if(StringUtils.isBlank(userId)){
            return PermissionResponse.buildFailuaResponse("参数 userId 不能为空");
        }

        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.getUserRegion(userId));
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户所属部门", notes = "获取用户所属部门")
    @RequestMapping(value = "/getUserDepartment", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "userId", value = "用户Id", paramType = "query", dataType = "String", example = "10011"),
    })
    @ResponseBody
    public PermissionResponse getUserDepartment(HttpServletRequest request, String userId) throws Exception {
        if(StringUtils.isBlank(userId)){
            return PermissionResponse.buildFailuaResponse("参数 userId 不能为空");
        }

        return SysAuthActionUtils.wrapperReturnData(sysAuthUserService.getUserDepartment(userId));
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户所属部门", notes = "获取用户所属部门")
    @RequestMapping(value = "/getUsersDepartment", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "userId", value = "用户Id", paramType = "query", dataType = "String", example = "10011"),
    })
    @ResponseBody
    public PermissionResponse getUsersDepartment(HttpServletRequest request, @RequestBody List<String> userIds) throws Exception {
        // A null or empty list of ids is rejected before any lookup.
        if(CollectionUtils.isEmpty(userIds)){
            return PermissionResponse.buildFailuaResponse("用户id集合不能为空");
        }

        // Each id is looked up separately. A duplicate id in the request overwrites the same key,
        // so the map holds one entry per distinct id.
        Map<String,List<TbsysDepartment>> map = new HashMap<>();
        userIds.forEach(userId -> {
            List<TbsysDepartment> userDepartment = sysAuthUserService.getUserDepartment(userId);
            map.put(userId,userDepartment);
        });

        return SysAuthActionUtils.wrapperReturnData(map);
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @ApiOperation(value = "获取用户应用权限", notes = "获取用户所属部门")
    @RequestMapping(value = "/getUserApp", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "userId", value = "用户Id", paramType = "query", dataType = "String", example = "10011"),
    })
    @ResponseBody
    public PermissionResponse getUserApp(HttpServletRequest request, String userId) throws Exception {
        if(StringUtils.isBlank(userId)){
            return PermissionResponse.buildFailuaResponse("参数 userId 不能为空");
        }

        // keyed by id so that department-granted entries replace direct ones with the same id
        Map<Integer,Object> resMap = new HashMap<>();

        // The same filter string is given to both view DAOs, so both are restricted to this user.
        String filter = "Q_userid_N_EQ=" + userId;

        // The raw cast lets one QuerySpecification be passed to either DAO's findAll.
        List<VTbUserApp> userAppList = userAppDao.findAll((Specification) new QuerySpecification(filter));
        for(VTbUserApp userApp : userAppList){
            resMap.put(userApp.getId(),userApp);
        }

        List<VTbUserDepApp> userDepAppList = userDepAppDao.findAll((Specification) new QuerySpecification(filter));
        // Running this loop second is what lets department entries win on an equal id. Swapping
        // the two loops would reverse that.
        for(VTbUserDepApp depApp : userDepAppList){
            resMap.put(depApp.getId(),depApp);
        }

        // The list order follows HashMap iteration, not the order either DAO returned.
        return SysAuthActionUtils.wrapperReturnData(new ArrayList<>(resMap.values()));
    }
}
