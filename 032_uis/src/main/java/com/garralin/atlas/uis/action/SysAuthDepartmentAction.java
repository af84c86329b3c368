/*
 * Spring MVC controller serving department endpoints under /sysAuthDepartment, each accepting GET
 * or POST and returning JSON built by SysAuthActionUtils.wrapperReturnData from a service or DAO
 * result. Add and edit share one flow: convert the parameter object to a TbsysDepartment, reuse
 * getDepartmentsInner with the name as search key to reject a same-name sibling, then mark the
 * parent as having children before saving through the service with the shared DAO. Delete first
 * turns the id string into an integer list through the service. Failures surface as
 * RuntimeException with a user-facing message.
 */
package com.garralin.atlas.uis.action;

import com.garralin.atlas.uis.common.aop.OpLog;
import com.garralin.atlas.uis.common.aop.OpLog.OpType;
import com.garralin.atlas.uis.common.support.QuerySpecification;
import com.garralin.atlas.uis.dao.TbsysDepartmentDao;
import com.garralin.atlas.uis.dto.TbsysDepartment;
import com.garralin.atlas.uis.dto.param.ParamCompleteDepartment;
import com.garralin.atlas.uis.dto.param.ParamDepartment;
import com.garralin.atlas.uis.service.ISysAuthDepartmentService;
import com.garralin.atlas.uis.utils.PermissionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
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
@RequestMapping(value = "/sysAuthDepartment")
@Api(tags = { "用户所属部门的相关接口" })
public class SysAuthDepartmentAction {
	
	// Handles conversion, search, delete-id resolution and the role and user assignments.
	@Autowired
	private ISysAuthDepartmentService sysAuthDepartmentService;
	
	// Passed into the service's generic add, edit and delete calls, and used directly to load and
	// save the parent department.
	@Autowired
	private TbsysDepartmentDao sysDepartmentDao;
	
	// Allows any origin and lets browsers cache the preflight answer for 3600 seconds; the same
	// setting is repeated on every endpoint.
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "获取部门接口", notes = "获取部门接口")
	@OpLog(name = "获取部门信息", detail="获取部门信息", opType = OpType.SEARCH)
	@RequestMapping(value = "/getDepartments", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse getDepartments(HttpServletRequest request, ParamDepartment department) throws Exception {
		return SysAuthActionUtils.wrapperReturnData(getDepartmentsInner(request, department));
	}
	
	// Shared by the list endpoint and by both duplicate-name checks, which pass null for the
	// request; the hasRole flag travels separately from the converted filter.
	private Page<TbsysDepartment> getDepartmentsInner(HttpServletRequest request, ParamDepartment department) throws Exception {
		TbsysDepartment filter = sysAuthDepartmentService.convertToT(department, TbsysDepartment.class);
		return sysAuthDepartmentService.getDeps(filter, department.getHasRole());
	}
	
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "添加部门接口", notes = "添加部门接口")
	@OpLog(name = "添加部门",detail="添加部门", opType = OpType.ADD)
	@RequestMapping(value = "/addDepartment", method = {RequestMethod.POST,RequestMethod.GET}, 
			produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse addDepartment(HttpServletRequest request, ParamCompleteDepartment department) throws Exception {
		TbsysDepartment filter = sysAuthDepartmentService.convertToT(department, TbsysDepartment.class);
		// 部门名称已存在
		ParamDepartment tu = new ParamDepartment();
		// Only the name is set as key, and whatever the search returns is re-checked below for an
		// exact name and parent match.
		tu.setKey(filter.getName());
		Page<TbsysDepartment> pages = getDepartmentsInner(null, tu);
		// The rule is same name under the same parent: if "Sales" exists under pid "1", adding
		// "Sales" under pid "2" passes but under pid "1" throws.
		if(pages != null && 
				pages.getContent() != null &&
				pages.getContent().stream().anyMatch(d -> Objects.equals(filter.getName(), d.getName()) &&
						d.getPid().equals(filter.getPid()))) {
			throw new RuntimeException("机构名称已存在！");
		}
		// 修改父级的hasChildren字段
		setParentHasChildren(filter.getPid());
		
		// The registration time is always set server-side, replacing any value bound from the
		// request.
		filter.setRegisterTime(new Timestamp(new Date().getTime()));
		return SysAuthActionUtils.wrapperReturnData(
				sysAuthDepartmentService.addPermission(sysDepartmentDao, filter)
				);
	}
	
	/** 父级的hasChildren字段设为true */
	private void setParentHasChildren(String pid) {
		// Builds the string filter QuerySpecification takes, e.g. pid "7" gives "Q_id_S_EQ=7".
		String pFilter = "Q_id_S_EQ=" + pid;
		TbsysDepartment parentDep = sysDepartmentDao.findOne(new QuerySpecification<TbsysDepartment>(pFilter))
				.orElse(null);
		// A missing parent is skipped silently, and the save happens only when the flag is null or
		// false, so an already-marked parent is not rewritten.
		if(null != parentDep && !Boolean.TRUE.equals(parentDep.getHasChildren())) {
			parentDep.setHasChildren(true);
			sysDepartmentDao.save(parentDep);
		}
	}
	
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "删除部门接口", notes = "删除部门接口")
	@OpLog(name = "删除部门",detail="删除部门", opType = OpType.DEL)
	@RequestMapping(value = "/delDepartments", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse delDepartments(HttpServletRequest request, String ids) throws Exception {
		// Null or empty input is rejected here, before the service is asked to resolve ids.
		if(ids == null || ids.isEmpty())
		{
			throw new RuntimeException("待删除的角色id为空！");
		}
		// The service turns the raw id string into the integer list that deletePermissions
		// removes.
		List<Integer> idArr = sysAuthDepartmentService.recursiveGetDepartment(ids);
		return SysAuthActionUtils.wrapperReturnData(
				sysAuthDepartmentService.deletePermissions(sysDepartmentDao, idArr,"待删除的角色id为空！")
				);
	}
	
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "编辑部门接口", notes = "编辑部门接口")
	@OpLog(name = "编辑部门",detail="编辑部门", opType = OpType.UPDATE)
	@RequestMapping(value = "/editDepartment", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse editDepartment(HttpServletRequest request, ParamCompleteDepartment department) throws Exception {
		TbsysDepartment filter = sysAuthDepartmentService.convertToT(department, TbsysDepartment.class);
		// 部门名称已存在
		ParamDepartment tu = new ParamDepartment();
		tu.setKey(filter.getName());
		// The id lets the check below ignore the department being edited: editing id 5 while
		// keeping its name under the same parent matches only itself and passes.
		tu.setId(filter.getId());
		Page<TbsysDepartment> pages = getDepartmentsInner(null, tu);
		if(pages != null && 
				pages.getContent() != null&&
				pages.getContent().stream().anyMatch(d -> !tu.getId().equals(d.getId()) &&
						Objects.equals(filter.getName(), d.getName()) && d.getPid().equals(filter.getPid()))) {
			throw new RuntimeException("机构名称已存在！");
		}
		// 修改新父级的hasChildren字段
		setParentHasChildren(filter.getPid());
		// These four fields are cleared on the filter before editPermission, so no value bound
		// from the request for them is passed on.
		filter.setChildren(null);
		filter.setClassT(null);
		filter.setRoles(null);
		filter.setHasChildren(null);
		return SysAuthActionUtils.wrapperReturnData(
				sysAuthDepartmentService.editPermission(sysDepartmentDao, filter, TbsysDepartment.class)
				);
	}

	// Unlike add, edit and delete, this and the two endpoints below carry no OpLog annotation.
	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "编辑部门所属角色", notes = "编辑部门所属角色")
	@RequestMapping(value = "/editDepartmentRole", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse editDepartmentRole(HttpServletRequest request, String depId,String roleIds) throws Exception {
		// Both ids arrive as raw strings and are handed unchanged to the service.
		return SysAuthActionUtils.wrapperReturnData(
				sysAuthDepartmentService.editDepartmentRole(depId ,roleIds));
	}

	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "获取部门所属角色", notes = "获取部门所属角色")
	@RequestMapping(value = "/getDepartmentRole", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse getDepartmentRole(HttpServletRequest request, String depIds) throws Exception {
		// depIds is passed through as one string; parsing is left to the service.
		return SysAuthActionUtils.wrapperReturnData(
			sysAuthDepartmentService.getDepartmentRole(depIds));
	}

	@CrossOrigin(origins = "*", maxAge = 3600)
	@ApiOperation(value = "部门分配用户", notes = "部门分配用户")
	@RequestMapping(value = "/setDepartmentUser", method = {RequestMethod.POST,
			RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	@ResponseBody
	public PermissionResponse setDepartmentUser(HttpServletRequest request, String depId,String userIds) throws Exception {
		// depId and userIds are passed through as raw strings to the service.
		return SysAuthActionUtils.wrapperReturnData(
				sysAuthDepartmentService.setDepartmentUser(depId ,userIds));
	}
	
}
