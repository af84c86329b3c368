/*
 * Spring MVC controller for right records under /sysAuth, offering list, add, delete and edit over
 * GET or POST with results wrapped into a PermissionResponse by
 * SysAuthActionUtils.wrapperReturnData. Add and edit reuse the list query with the right name as
 * search key to refuse a name that already exists, then hand the entity and the shared DAO to the
 * service.
 */
package com.garralin.atlas.uis.action;

import com.garralin.atlas.uis.dao.TbsysRightDao;
import com.garralin.atlas.uis.dto.TbsysRight;
import com.garralin.atlas.uis.service.ISysAuthRightService;
import com.garralin.atlas.uis.utils.PermissionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/***
 * @Description: 系统权限接口
 **/

@Controller
@RequestMapping(value = "/sysAuth")
@Api(tags = { "用户权限相关的接口" })
public class SysAuthRightAction {
	
	// Runs the list query and the generic add, delete and edit operations.
	@Autowired
	private ISysAuthRightService sysAuthRightService;
	
	// Not queried here; it is handed to each service call as the repository to act on.
	@Autowired
	private TbsysRightDao sysRightDao;

	// Any origin is allowed and the preflight answer is cached for 3600 seconds.
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "获取权限接口", notes = "获取权限接口")
	@RequestMapping(value = "/getRights", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse getPermissionList(HttpServletRequest request, TbsysRight filter) throws Exception {
		return SysAuthActionUtils.wrapperReturnData(getPermissionListInner(request, filter));
	}
	
	private Page<TbsysRight> getPermissionListInner(HttpServletRequest request, TbsysRight filter) throws Exception {
		// The key search is given the single field "rightname", together with "asc" and "id", on
		// every call.
		List<String> rightLst = Arrays.asList("rightname");
		return sysAuthRightService.getPermissionList(filter, sysRightDao, rightLst, "asc", "id");
	}
	
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "添加权限接口", notes = "添加权限接口")
	@RequestMapping(value = "/addRight", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse addRight(HttpServletRequest request, TbsysRight filter) throws Exception {
		// 权限名已存在
		TbsysRight tu = new TbsysRight();
		tu.setKey(filter.getRightname());
		// Any row at all in the result rejects the add; unlike the department check, no exact-name
		// comparison follows.
		Page<TbsysRight> pages = getPermissionListInner(null, tu);
		if(pages != null && 
				pages.getContent() != null && pages.getContent().size() > 0) {
			throw new RuntimeException("权限名已存在！");
		}
		return SysAuthActionUtils.wrapperReturnData(
				sysAuthRightService.addPermission(sysRightDao, filter)
				);
	}
	
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "删除权限接口", notes = "删除权限接口")
	@RequestMapping(value = "/delRights", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse delRights(HttpServletRequest request, String ids) throws Exception {
		// The empty-id check and its message are left to the service, which receives the raw id
		// string.
		return SysAuthActionUtils.wrapperReturnData(
				sysAuthRightService.deletePermissions(sysRightDao, ids,"待删除的权限id为空！")
				);
	}
	
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "编辑权限接口", notes = "编辑权限接口")
	@RequestMapping(value = "/editRight", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse editRight(HttpServletRequest request, TbsysRight filter) throws Exception {
		// 权限名已存在
		TbsysRight tu = new TbsysRight();
		tu.setKey(filter.getRightname());
		tu.setId(filter.getId());
		Page<TbsysRight> pages = getPermissionListInner(null, tu);
		// Only the first returned row is compared: editing id 3 named "view" passes if that row
		// has id 3 and throws if it has id 4.
		if(pages != null && 
				pages.getContent() != null && 
				pages.getContent().size() > 0 && 
				!tu.getId().equals(pages.getContent().get(0).getId())) {
			throw new RuntimeException("权限名已存在！");
		}
		// Children and classT are cleared so request-bound values for them are not passed to
		// editPermission.
		filter.setChildren(null);
		filter.setClassT(null);
		return SysAuthActionUtils.wrapperReturnData(
				sysAuthRightService.editPermission(sysRightDao, filter, TbsysRight.class)
				);
	}
}
