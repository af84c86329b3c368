/*
 * Manages user accounts: it looks users up, rewrites their role links, departments, region codes
 * and passwords, and builds enriched user views for paged results. Most edit methods load a
 * managed TbsysUser through getTbsysUserSpecification and only mutate it, so the class-level
 * transaction's dirty checking writes the change on commit; there is no explicit save.
 * fillUserAttribute calls getUserArea, getUserDepartment and getUserRole for each user, then
 * merges rights and applications from sysAuthRoleService. It evicts each user from the Hibernate
 * session so that the nulled password and the filled collections are not written back.
 */
package com.garralin.atlas.uis.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.uis.common.exception.GarralinException;
import com.garralin.atlas.uis.common.support.QuerySpecification;
import com.garralin.atlas.uis.config.ProjectConfig;
import com.garralin.atlas.uis.dao.TbCustomRegionDao;
import com.garralin.atlas.uis.dao.TbsysAreaDao;
import com.garralin.atlas.uis.dao.TbsysDepartmentDao;
import com.garralin.atlas.uis.dao.TbsysRoleBsDao;
import com.garralin.atlas.uis.dao.TbsysUserDao;
import com.garralin.atlas.uis.dao.TbsysUserRoleDao;
import com.garralin.atlas.uis.dto.TbCustomRegion;
import com.garralin.atlas.uis.dto.TbCustomRegionSimple;
import com.garralin.atlas.uis.dto.TbsysArea;
import com.garralin.atlas.uis.dto.TbsysDepartment;
import com.garralin.atlas.uis.dto.TbsysRoleBs;
import com.garralin.atlas.uis.dto.TbsysUser;
import com.garralin.atlas.uis.dto.TbsysUserRole;
import com.garralin.atlas.uis.dto.pk.TbsysUserRolePK;
import com.garralin.atlas.uis.service.ISysAuthDepartmentService;
import com.garralin.atlas.uis.service.ISysAuthExtensionService;
import com.garralin.atlas.uis.service.ISysAuthRoleService;
import com.garralin.atlas.uis.service.ISysAuthUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.DigestUtils;

/**
 * 用户管理、认证服务<br/>
 */
@Service
@Transactional
public class SysAuthUserService extends SysAuthBaseService<TbsysUser, TbsysUserDao> implements ISysAuthUserService {

	@Autowired
	private ISysAuthRoleService sysAuthRoleService;
	
	@Autowired
	private ISysAuthDepartmentService sysAuthDepartmentService;

	@Autowired
	TbsysUserDao UserDao;
	
	@Autowired
	TbsysUserRoleDao UserRoleDao;
	
	@Autowired
	TbsysRoleBsDao roleDao;
	
	@Autowired
	TbsysAreaDao areaDao;
	
	@Autowired
	TbsysDepartmentDao departmentDao;

	@Autowired
	TbCustomRegionDao tbRegionDao;

	@Autowired
	ProjectConfig projectConfig;

	/**
	 * Optional bean; it stays null when no implementation exists, so registerUser checks it before
	 * use.
	 */
	@Autowired(required = false)
    ISysAuthExtensionService extensionService;

	/**
	 * Plain-text default password from configuration; editPassword hashes it with MD5 and compares
	 * the hash with incoming passwords.
	 */
	@Value("${project.newUserDefaultPassWord}")
    private String newUserDefaultPassWord;

	@PersistenceContext
	private EntityManager entityManager;

	private final int CUSTOM_AREA_ID_START=2;
	/**
	 * Regioncode entries with at least this many characters are read as custom region ids, and
	 * shorter ones as area ids (see getUserRegion).
	 */
	private final int CUSTOM_AREA_ID_MAX_LEN=5;

	private Logger logger = LoggerFactory.getLogger(SysAuthUserService.class);

	@Override
	public TbsysUser findUser(String userName, String password) throws GarralinException{

		return UserDao.findTbsysUserByNameAndPassword(userName,password);
	}

	/**
	 * The Long is narrowed with intValue to match the repository's Integer key, and a null id
	 * throws. An absent user gives null, not an exception.
	 */
	@Override
	public TbsysUser findUser(Long id) throws GarralinException{

		Optional<TbsysUser> tbsysUser = UserDao.findById(id.intValue());

		return tbsysUser.isPresent()?tbsysUser.get():null;
	}

	/**
	 * Replaces roles rather than adding them. If roleIds is blank, rolesArr stays empty, so the
	 * users end up with no roles at all.
	 */
	@Override
	public String editUserRole(String ids, String roleIds) throws Exception {

		List<Integer> idsArr=getIdsList(ids, "传入的用户ID为空！");

		List<Integer> rolesArr=new ArrayList<Integer>( );

		if(StringUtils.isNotBlank( roleIds)) {

			rolesArr= getIdsList(roleIds, "传入的角色ID为空！");
		}

		// Existing links for every listed user are removed first, so the loop below yields exactly
		// the requested set.
		UserRoleDao.deletePermissions(idsArr);

		// Writes one link row per user-role pair. For example, ids "3,4" and roleIds "1,2" give
		// four rows: 3-1, 3-2, 4-1 and 4-2.
		for(Integer userId:idsArr)
		for(Integer roleId:rolesArr) {

			TbsysUserRole trr=new TbsysUserRole();
			TbsysUserRolePK pk = new TbsysUserRolePK();

			pk.setfRoleid(roleId);
			pk.setfUserid(userId);

			trr.setPk(pk);

			UserRoleDao.save(trr);
		}

		// Only the first user id is returned, even when several were edited.
		return idsArr.get(0).toString();
	}

	/**
	 * 修改用户所属单位，并同步更新用户的单位名称
	 * @param ids
	 * @param departmentIds
	 * @return
	 * @throws Exception
	 */
	@Override
	public String editUserDepartment(String ids, String departmentIds) throws Exception {

		// The specification compares the id column with the whole ids string, so this call
		// resolves a single user.
		TbsysUser tu=UserDao.findOne(getTbsysUserSpecification(ids)).orElse(null);

		if(tu==null) {
			throw new RuntimeException("未找到id为"+ids+"的用户");
		}

		// An empty or null departmentIds leaves both depId and unit unchanged.
		if(departmentIds!=null && !departmentIds.isEmpty()) {
			tu.setDepId(departmentIds);

			String queryFilter = "Q_id_N_IN=" + departmentIds;
			List<TbsysDepartment> departmentList = departmentDao.findAll(new QuerySpecification<>(queryFilter));

			// Joins department names with commas and no trailing separator, in the order the query
			// returns them rather than the order given in departmentIds. For example, departments
			// A and B give "A,B", and an empty result gives "".
			StringBuilder unit = new StringBuilder();
			for (int i = 0;i<departmentList.size()-1;i++) {
				unit.append(departmentList.get(i).getName() + ",");
			}
			if (!departmentList.isEmpty()) {
				unit.append(departmentList.get(departmentList.size() - 1).getName());
			}
			tu.setUnit(unit.toString());
		}

		return ids;
	}

	@Override
	public String editUserArea(String ids, String areaIds) throws Exception {

		// get() throws NoSuchElementException when the id matches no user. areaIds is stored
		// verbatim as the comma-separated regioncode.
		TbsysUser tu=UserDao.findOne(getTbsysUserSpecification(ids)).get();

		tu.setRegioncode(areaIds);

		return ids;
	}

	@Override
	public String editPassword(String userId, String oldPw, String newPw, boolean noNeedOldPw) throws Exception {

		// With noNeedOldPw the argument is treated as a user id and looked up by primary key,
		// where a miss throws from get(). Otherwise the argument is a user name, and a miss gives
		// null, which the next check rejects.
		TbsysUser tu=noNeedOldPw?UserDao.findOne(getTbsysUserSpecification(userId)).get():UserDao.findByUserName(userId);

		if(tu==null) {
			throw new RuntimeException("未找到用户,登录名称错误");
		}

		// The history is a JSON object keyed by password value, with the date each one was set as
		// the value.
		JSONObject historyPwd = StringUtils.isNotBlank(tu.getHistorytPassword())?JSONObject.parseObject(tu.getHistorytPassword()):new JSONObject();

		String md5Pw = DigestUtils.md5DigestAsHex(newUserDefaultPassWord.getBytes());

		// The reuse check runs only when the old password is not required, and it is skipped when
		// the new value equals the MD5 of the configured default.
		if (!newPw.equals(md5Pw) && noNeedOldPw && historyPwd.containsKey(newPw)) {
			throw new RuntimeException("密码不能与之前的密码相同！修改密码失败！");
		}

		if(!noNeedOldPw)
		{
            // Plain string equality against the stored value, so the caller must send oldPw in the
            // same form as it is stored.
            if(!tu.getPassword().equals(oldPw)) {
                throw new RuntimeException("旧密码错误！修改密码失败！");
            }
		}

		tu.setPassword(newPw);

		// Re-setting a password that is already in the history only refreshes its date and does
		// not grow the map.
		historyPwd.put(newPw,new Date());

		// Caps the history at five entries by dropping the one with the earliest date. For
		// example, five stored entries plus a new one gives six, and the oldest is removed,
		// leaving five.
		if (historyPwd.size() > 5) {

			String oldKey = historyPwd.keySet().stream().min(Comparator.comparing(historyPwd::getDate)).get();

			historyPwd.remove(oldKey);

		}

		tu.setHistorytPassword(historyPwd.toJSONString());

		tu.setPwdLastUpdateTime(new Date());

		return userId;
	}

	/**
	 * 获取用户的所属单位信息以及单位的相关角色信息
	 * @param userId
	 * @return
	 */
	@Override
	public List<TbsysDepartment> getUserDepartment(String userId) {
		// depId holds comma-separated department ids. Blank entries and ids with no matching
		// department are skipped.
		List<TbsysDepartment> deps = new ArrayList<>();

		String depCodes=UserDao.findOne(getTbsysUserSpecification(userId)).get().getDepId();

		if(StringUtils.isNotBlank(depCodes)) {
			for(String tbs:depCodes.split(",")) {
				if(!tbs.trim().isEmpty()) {
                    Optional<TbsysDepartment> optionalTbsysDepartment = departmentDao.findOne(getTbsysDepartmentSpecification(tbs));

					TbsysDepartment dep = optionalTbsysDepartment.isPresent()? optionalTbsysDepartment.get():null;

					if(dep!=null) {

						// Roles are loaded per department and then filtered in place, so the
						// returned department objects carry only roles whose state is not 0.
						dep.setRoles(sysAuthDepartmentService.getDepartmentRole(dep.getId().toString()));

						List<TbsysRoleBs> roleList = dep.getRoles();

						// 移除对应的所属单位中被标记为失效的角色
						if (roleList != null && roleList.size() >0) {
							// Iterates backwards so that removing index i does not shift the
							// indices still to be visited.
							for (int i = roleList.size() -1; i >=0; i--) {
								if (roleList.get(i).getState().equals(0l)) {

									roleList.remove(i);

								}
							}
						}
						deps.add(dep);
					}
				}
			}
		}
		return deps;
	}

	@Override
	public List<TbsysArea> getUserArea(String userId){
		// Returns placeholder TbsysArea objects with only the id set, built from the user's
		// regioncode. A non-numeric entry throws NumberFormatException, and a missing user throws
		// RuntimeException.
		List<TbsysArea> areas= new ArrayList<TbsysArea>();

        TbsysUser one = UserDao.findOne(getTbsysUserSpecification(userId)).orElse(null);

        if(one == null){
            throw new RuntimeException("没有找到userid（" + userId + "）所对应的用户");
        }

        String areaCodes=one.getRegioncode();
		
		if(StringUtils.isNotBlank(areaCodes)) {
			for(String tbs:areaCodes.split(",")) {

				TbsysArea area=new TbsysArea();
				area.setId(Integer.valueOf(tbs));
				
				areas.add(area);
			}
		}

		return areas;
	}

	/**
	 * 获取用户对应的自定义范围
	 * @param userId
	 * @return
	 */
	@Override
	public List<TbCustomRegionSimple> getUserRegion(String userId){

		// Splits the user's codes into area ids and custom region ids, resolves the areas to their
		// codes, then collects regions matched by code plus regions matched by id. No
		// deduplication is done, so a region reached both ways appears twice.
		List<TbCustomRegion> customRegions = new ArrayList<TbCustomRegion>();

		TbsysUser one = UserDao.findOne(getTbsysUserSpecification(userId)).orElse(null);

		if(one == null){
			throw new RuntimeException("没有找到userid（" + userId + "）所对应的用户");
		}

		String areaCodes=one.getRegioncode();

		List<TbCustomRegionSimple> simpleList = new ArrayList<TbCustomRegionSimple>();

		List<TbsysArea> tbsysAreaList = new ArrayList<TbsysArea>();
		List<Integer> areaIds = new ArrayList<Integer>();
		List<Integer> gids = new ArrayList<Integer>();

		if(StringUtils.isNotEmpty(areaCodes)){

			Arrays.stream(areaCodes.split(","))
					.forEach(code -> {

				// Entries longer than five characters keep only their last five digits. For
				// example, "1200012345" has prefixLen 5 and yields region id 12345.
				if(code.length() > CUSTOM_AREA_ID_MAX_LEN){

					Integer prefixLen = code.length() - CUSTOM_AREA_ID_MAX_LEN;


					gids.add(Integer.valueOf(code.substring(prefixLen)));

				}else if(code.length() < CUSTOM_AREA_ID_MAX_LEN){

					// Shorter entries are area ids: "110" becomes 110. An entry of exactly five
					// characters is used whole as a region id.
					areaIds.add(Integer.valueOf(code));
				}else {

					gids.add(Integer.valueOf(code));
				}
			});

			if(areaIds.size() > 0){

				tbsysAreaList = areaDao.queryAreasByIds(areaIds);

			}

		}

		// Builds a filter such as "Q_fCode_S_IN=110000,120000" from the resolved area codes and
		// passes it to QuerySpecification.
		if(tbsysAreaList.size() > 0) {

			List<String> codeIds = new ArrayList<String>();

			StringBuilder queryParam = new StringBuilder();

			queryParam.append("Q_fCode_S_IN=");

			for (TbsysArea area : tbsysAreaList) {
				codeIds.add(area.getCode());
			}

			queryParam.append(StringUtils.join(codeIds, ","));

			customRegions.addAll(tbRegionDao.findAll(new QuerySpecification<TbCustomRegion>(queryParam.toString())));
		}
			// 按自定义范围id查询
			customRegions.addAll(tbRegionDao.queryRegionsByIds(gids));



		for(TbCustomRegion tab:customRegions) {

			TbCustomRegionSimple simple = tab.toSimple();

			simpleList.add(simple);
		}

		return simpleList;
	}


	/**
	 * @description 查找用户拥有的区域权限
	 * @param userId
	 * @return
	 */
	public List<TbsysArea> getUserArea_deprecated(String userId){
		// Each code adds one TbsysArea. When a custom region with that fCode exists, the area is
		// filled from the first match; otherwise an empty TbsysArea is still added.
		List<TbsysArea> areas= new ArrayList<TbsysArea>();

		String areaCodes=UserDao.findOne(getTbsysUserSpecification(userId)).get().getRegioncode();

		if(StringUtils.isNotBlank(areaCodes)) {
			for(String tbs:areaCodes.split(",")) {

				Page<TbCustomRegion> pageResult = tbRegionDao.findAll(new QuerySpecification<TbCustomRegion>("Q_fCode_S_EQ="+tbs), PageRequest.of(0, 1));
				TbsysArea area=new TbsysArea();
                if(pageResult != null && pageResult.getContent() != null && !pageResult.getContent().isEmpty()){
                    TbCustomRegion tab = pageResult.getContent().get(0);
                    area.setCode(tab.getfCode());
                    area.setName(tab.getfName());
                    area.setPid(tab.getfPcode());
                    area.setWholeName(tab.getfName());
                    area.setLevel(tab.getfLevel());
                    area.setType("0");

                    // Builds a synthetic id: the last seven digits of the current millis, plus the
                    // first nextInt(1000) of a Random seeded with 1, plus the region id. The fixed
                    // seed gives the same offset on every call, so the id varies only with the
                    // clock and the region id.
                    long randomNum = System.currentTimeMillis();
                    int datach = (int)(randomNum % Math.pow(10, 7));
                    Random r = new Random(1);
                    datach += r.nextInt(1000);

                    area.setId(datach + tab.getId().intValue());
                }

				areas.add(area);
			}
		}

		return areas;
	}

	@Override
	public List<TbsysRoleBs> getUserRole(String userId){
		// Loads every user-role row and keeps those whose user id, rendered as a string, equals
		// userId. Links to missing roles are logged and skipped, and only roles with state 1 are
		// returned.
		List<TbsysRoleBs> roles= new ArrayList<TbsysRoleBs>();

		Iterable<TbsysUserRole> drs=UserRoleDao.findAll();

		if(drs!=null && drs.iterator().hasNext()) {
			for(TbsysUserRole tbs:drs) {

				if(userId.equals(String.valueOf(tbs.getPk().getfUserid()))) {


                    Optional<TbsysRoleBs> optionalTbsysRoleBs = roleDao.findOne(getTbsysRoleBsSpecification(tbs.getPk().getfRoleid()));

                    if (!optionalTbsysRoleBs.isPresent()) {

                        logger.info("关联角色"+tbs.getPk().getfRoleid().toString()+"不存在");

                        continue;
                    }else {

                        TbsysRoleBs roleOne = optionalTbsysRoleBs.get();

                        if(roleOne!=null && roleOne.getState().equals(1l)) {

                            roles.add(roleOne);
                        }
                    }
				}
			}
		}

		return roles;
	}

	/**
	 * 为分页中的用户填充区域、单位、角色、权限、应用集合等信息
	 * @param users
	 */
	@Override
	public Page<TbsysUser> fillUserAttribute(Page<TbsysUser> users){

		// 与当前线程绑定的session
        Session session = entityManager.unwrap(Session.class);

		// A null page or an empty page is returned unchanged.
		if(users!=null && users.getContent()!=null && users.getContent().size()>0) {

		    for(TbsysUser user: users) {

                if(user != null && user.getId() != null){

                    // These three lookups each load the user again by id and throw if it no longer
                    // exists.
                    user.setRegions(getUserArea(String.valueOf(user.getId())));

                    user.setDepartments(getUserDepartment(String.valueOf(user.getId())));

                    user.setRoles(getUserRole(String.valueOf(user.getId())));

                    // The password is nulled before eviction, and eviction detaches the user so
                    // that neither this change nor the later collection edits are flushed to the
                    // database.
                    user.setPassword(null);

                    session.evict(user);
                }

                if (user != null) {

                    // Null device, organization and application collections are replaced with
                    // empty lists, so callers never receive null for them.
                    if (user.getDevices() == null) {

                        user.setDevices(new ArrayList<>());

                    }

                    if (user.getOrganizations() == null) {

                        user.setOrganizations(new ArrayList<>());
                    }

                    if (user.getApplications() == null) {

                        user.setApplications(new ArrayList<>());

                    }
                }


				//先取单位的角色 再取用户直接关联的角色 两个角色系统权限去重
				List<TbsysRoleBs> depRoles = new ArrayList<>();

                // Department roles are gathered here. The user's direct roles are deduplicated
                // only when the user has at least one department.
                if (user.getDepartments() != null && user.getDepartments().size() != 0) {

                    for (TbsysDepartment dep: user.getDepartments()) {

                        if(dep != null){

                            if (dep.getRoles() != null) {

                                depRoles.addAll(dep.getRoles());

                            }
                        }
                    }

                    if (user.getRoles() != null) {

                        user.setRoles(user.getRoles().stream().distinct().collect(Collectors.toList()));

                    }
                }

                // Direct roles come first, then department roles; a role present in both is
                // visited twice, and the distinct step below removes the repeats.
                List<TbsysRoleBs> allRoles = new ArrayList<>();

                if(user.getRoles() != null){

                    allRoles.addAll(user.getRoles());
                }

                allRoles.addAll(depRoles);

                if(allRoles.size()>0) {

                    for(TbsysRoleBs rolebs : allRoles) {
                        if(rolebs!=null) {
                            // An empty or null rights list is replaced by the first role's list,
                            // and later roles append to it. Applications are handled the same way.
                            if(user.getRights()!=null && user.getRights().size()>0) {

                                user.getRights().addAll(sysAuthRoleService.getRoleRight(String.valueOf(rolebs.getId())));

                            }else {

                                user.setRights(sysAuthRoleService.getRoleRight(String.valueOf(rolebs.getId())));

                            }

                            if(user.getApplications()!=null && user.getApplications().size()>0) {

                                user.getApplications().addAll(sysAuthRoleService.getRoleApp(String.valueOf(rolebs.getId())));

                            }else {

                                user.setApplications(sysAuthRoleService.getRoleApp(String.valueOf(rolebs.getId())));

                            }
                        }
                    }

                    if (user.getRights() != null) {

                        // Duplicates from overlapping roles are removed with equals, keeping
                        // first-seen order.
                        user.setRights(user.getRights().stream().distinct().collect(Collectors.toList()));

                    }

                    if (user.getApplications() != null) {

                        user.setApplications(user.getApplications().stream().distinct().collect(Collectors.toList()));

                    }
                }
            }
		}

		return users;
	}

	/**
	 * 用户注册业务接口
	 * @param user
	 * @return TbsysUser
	 * @throws Exception
	 */
	@Override
	public TbsysUser registerUser(TbsysUser user) throws Exception {

		// Every registration gets a fresh random UUID token before the user is handed to
		// addPermission together with the user DAO.
		user.setToken(UUID.randomUUID().toString());

		TbsysUser tu=addPermission(UserDao, user);

		// The callback runs only when an extension bean is present and addPermission returned a
		// user; the user is converted to a fastjson JSONObject first.
		if(extensionService != null){
		    logger.info("ISysAuthExtensionService接口被实现");
		    if (tu != null) {
		        logger.info("TbsysUser不为空");
		        logger.info("开始执行用户注册回调函数");
		        JSONObject userJson = (JSONObject)JSONObject.toJSON(tu);
		        extensionService.registerUserCallback(userJson);
            }
        }

		return tu;
	}

	@Override
	public void addVisitorRole(String userid) throws Exception {
		// Goes through editUserRole, so all of the user's existing roles are replaced by the
		// single visitor role. A null configured id throws.
		Long visitorRoleId = projectConfig.getVisitorRole();
		editUserRole(userid, visitorRoleId.toString());
	}

	/**
	 * Builds an equality filter on the id attribute inside a conjunction. The root null check
	 * leaves the bare conjunction, which matches everything, as the predicate.
	 */
	private Specification<TbsysUser> getTbsysUserSpecification(String userid){

	    Specification tbsysUserSpecification = new Specification<TbsysUser>() {
            private static final long serialVersionUID = 1L;

            public Predicate toPredicate(Root<TbsysUser> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {

                Predicate predicate = criteriaBuilder.conjunction();
                if (root != null) {
                    predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), userid));
                }
                return predicate;
            }
        };

        return tbsysUserSpecification;
    }

	/**
	 * The parameter is named userid but is matched against the department's id attribute.
	 */
	private Specification<TbsysDepartment> getTbsysDepartmentSpecification(String userid){

		Specification TbsysDepartmentSpecification = new Specification<TbsysDepartment>() {
			private static final long serialVersionUID = 1L;

			public Predicate toPredicate(Root<TbsysDepartment> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {

				Predicate predicate = criteriaBuilder.conjunction();
				if (root != null) {
					predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), userid));
				}
				return predicate;
			}
		};

		return TbsysDepartmentSpecification;
	}

	/**
	 * Same pattern as the user specification, but matched against the role id given as an Integer.
	 */
	private Specification<TbsysRoleBs> getTbsysRoleBsSpecification(Integer roleid){

		Specification TbsysRoleBsSpecification = new Specification<TbsysRoleBs>() {
			private static final long serialVersionUID = 1L;

			public Predicate toPredicate(Root<TbsysRoleBs> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {

				Predicate predicate = criteriaBuilder.conjunction();
				if (root != null) {
					predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), roleid));
				}
				return predicate;
			}
		};

		return TbsysRoleBsSpecification;
	}

}
