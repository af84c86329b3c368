/*
 * Spring MVC controller for role management under /sysAuth: it counts and lists roles, adds,
 * deletes and edits them, and reads or replaces the rights and apps attached to a role. Listing
 * goes through getRolesInner, which builds a state filter and hands the query to the role service
 * together with the role DAO. addRole and editRole reuse that same query as a name-uniqueness
 * probe before they write. Deleting or editing is refused for the two role ids injected as
 * adminRole and visitorRole. Each endpoint except count wraps its service result with
 * SysAuthActionUtils.wrapperReturnData.
 */
package com.garralin.atlas.uis.action;

import com.garralin.atlas.uis.common.aop.OpLog;
import com.garralin.atlas.uis.dao.TbsysRoleBsDao;
import com.garralin.atlas.uis.dto.TbsysRoleBs;
import com.garralin.atlas.uis.service.ISysAuthRoleService;
import com.garralin.atlas.uis.utils.PermissionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sysAuth")
@Api(tags = "用户角色相关接口")
public class SysAuthRoleAction {

	@Autowired
	private ISysAuthRoleService sysAuthRoleService;
	@Autowired
	private TbsysRoleBsDao sysRoleDao;
	/**
	 * Role ids are kept as strings from configuration and compared as text with request ids, so
	 * these two roles cannot be deleted or edited through this controller.
	 */
	@Value("${project.adminRole}")
	private String adminRole;
	@Value("${project.visitorRole}")
	private String visitorRole;

	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "置底", notes = "置底")
	@OpLog(name = "获取角色数目", detail = "获取角色数目", opType = OpLog.OpType.SEARCH)
	@RequestMapping(value = "/count.json", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public PermissionResponse count() throws Exception {
		// The DAO count goes into a PermissionResponse directly and is not passed through
		// wrapperReturnData like the other endpoints.
		PermissionResponse response = new PermissionResponse();
		response.setData(sysRoleDao.count());
		return response;
	}

	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "获取角色信息", notes = "获取角色信息")
	@OpLog(name = "获取角色信息", detail = "获取角色信息", opType = OpLog.OpType.SEARCH)
	@RequestMapping(value = "/getRoles", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public Object getRoles(HttpServletRequest request, TbsysRoleBs filter)
			throws Exception {
		return SysAuthActionUtils.wrapperReturnData(getRolesInner(request, filter));
	}

	private Page<TbsysRoleBs> getRolesInner(HttpServletRequest request,
			TbsysRoleBs filter) throws Exception {
		String extendFilter = null;
		// A state condition is added only for a non-null state of zero or more: state 1 gives
		// "Q_state_N_EQ=1", while a null state or -1 leaves state unrestricted.
		if (filter != null && filter.getState() != null
				&& filter.getState() > -1L) {
			extendFilter = "Q_state_N_EQ=" + filter.getState().toString();
		}
		// The rolename and roledesc field names go to the service with the filter, and results are
		// sorted by id ascending; add and edit use this query to look up roles by the filter's
		// key.
		List<String> rightLst = Arrays.asList(new String[] { "rolename",
				"roledesc" });
		return sysAuthRoleService.getPermissionList(filter,
				extendFilter, sysRoleDao, rightLst, "asc", "id");
	}

	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "添加角色接口", notes = "添加角色接口")
	@OpLog(name = "添加角色", detail = "添加角色", opType = OpLog.OpType.ADD)
	@RequestMapping(value = "/addRole", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public Object addRole(HttpServletRequest request, TbsysRoleBs filter)
			throws Exception {
		// The probe carries only the requested role name as its key; if the lookup returns any
		// row, the add is rejected.
		TbsysRoleBs tu = new TbsysRoleBs();
		tu.setKey(filter.getRolename());
		Page<TbsysRoleBs> pages = getRolesInner(null, tu);
		if (pages != null && pages.getContent() != null
				&& pages.getContent().size() > 0) {
			throw new RuntimeException("角色名已存在！");
		}
		// The creation time is set on the server and replaces any value the client sent.
		filter.setCreattime(new Timestamp(new Date().getTime()));
		return SysAuthActionUtils.wrapperReturnData(sysAuthRoleService.addPermission(sysRoleDao, filter));
	}

	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "删除角色接口", notes = "删除角色接口")
	@OpLog(name = "删除角色", detail = "删除角色", opType = OpLog.OpType.DEL)
	@RequestMapping(value = "/delRoles", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public Object delRoles(HttpServletRequest request, String ids)
			throws Exception {
		// A null or whitespace-only id list is rejected before it is split.
		if (StringUtils.isBlank(ids)) {
			throw new RuntimeException("角色id为空！");
		}
		// The ids are split on commas and each piece is compared exactly with the built-in role
		// ids; with adminRole "1", the input "3,1" is refused as a whole, so no ids are deleted.
		if (Arrays.asList(ids.split(",")).contains(adminRole) || Arrays.asList(ids.split(",")).contains(visitorRole)) {
			throw new RuntimeException("系统内置角色，不可删除！");
		}
		return SysAuthActionUtils.wrapperReturnData(sysAuthRoleService.deletePermissions(sysRoleDao, ids,
				"待删除的角色id为空！"));
	}

	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "编辑角色接口", notes = "编辑角色接口")
	@OpLog(name = "编辑角色", detail = "编辑角色", opType = OpLog.OpType.UPDATE)
	@RequestMapping(value = "/editRole", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public Object editRole(HttpServletRequest request, TbsysRoleBs filter)
			throws Exception {
		// The filter must be present before its id can be checked.
		if (filter == null) {
			throw new RuntimeException("角色id为空！");
		}
		// The id goes through String.valueOf, so a null id becomes the text "null" before it is
		// compared with the configured role ids.
		if (String.valueOf(filter.getId()).equals(adminRole) 
				|| String.valueOf(filter.getId()).equals(visitorRole)) {
			throw new RuntimeException("系统内置角色，不可修改！");
		}
		// The probe holds both the new name and the role's own id; when the first returned row is
		// this role, the name counts as free, so keeping the same name still passes.
		TbsysRoleBs tu = new TbsysRoleBs();
		tu.setKey(filter.getRolename());
		tu.setId(filter.getId());
		Page<TbsysRoleBs> pages = getRolesInner(null, tu);
		if (pages != null && pages.getContent() != null
				&& pages.getContent().size() > 0
				&& !tu.getId().equals(pages.getContent().get(0).getId())) {
			throw new RuntimeException("角色名已存在！");
		}
		// children and classT are cleared so that editPermission does not receive them along with
		// the role's own fields.
		filter.setChildren(null);
		filter.setClassT(null);
		return SysAuthActionUtils.wrapperReturnData(sysAuthRoleService.editPermission(sysRoleDao, filter,
				TbsysRoleBs.class));
	}

	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "编辑角色包含的权限", notes = "编辑角色包含的权限")
	@RequestMapping(value = "/editRoleRight", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public Object editRoleRight(HttpServletRequest request, String roleId,
			String rightIds) throws Exception {
		// roleId and rightIds are passed on as raw request strings; the service parses them and
		// replaces the role's rights.
		return SysAuthActionUtils.wrapperReturnData(sysAuthRoleService.editRoleRight(roleId, rightIds));
	}

	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "编辑角色包含的应用程序", notes = "编辑角色包含的应用程序")
	@RequestMapping(value = "/editRoleApp", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public Object editRoleApp(HttpServletRequest request, String roleId,
			String appIds) throws Exception {
		// roleId and appIds are passed on unparsed for the service to replace the role's
		// application links.
		return SysAuthActionUtils.wrapperReturnData(sysAuthRoleService.editRoleApp(roleId, appIds));
	}
	
	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "获取角色包含的权限", notes = "获取角色包含的权限")
	@RequestMapping(value = "/getRoleRight", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public Object getRoleRight(HttpServletRequest request, String roleId)
			throws Exception {
		// The service resolves the rights for the given roleId.
		return SysAuthActionUtils.wrapperReturnData(sysAuthRoleService.getRoleRight(roleId));
	}

	@CrossOrigin(origins = { "*" }, maxAge = 3600L)
	@ApiOperation(value = "获取角色包含的应用程序", notes = "获取角色包含的应用程序")
	@RequestMapping(value = "/getRoleApp", method = { RequestMethod.POST, RequestMethod.GET}, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public Object getRoleApp(HttpServletRequest request, String roleId)
			throws Exception {
		// The service resolves the applications linked to the given roleId.
		return SysAuthActionUtils.wrapperReturnData(sysAuthRoleService.getRoleApp(roleId));
	}
}
