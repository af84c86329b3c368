/*
 * Manages a tree of applications: adding, editing and deleting nodes, listing them as a tree or as
 * a flat page, reordering siblings, and finding which users can reach given applications. Each
 * application has a parentid (the tree is read from root -1) and an order among its siblings.
 * Order changes in addApp, exchangeOrder, setTop and setBottom run inside synchronized(appDao), so
 * within this JVM they do not interleave. New applications are granted to the configured admin
 * role. When a CAS register or logout URL is supplied, type "0" applications are announced to CAS
 * or withdrawn from it by an HTTP GET. Users of an application are collected through its roles,
 * from both direct user-role links and department-role links, then de-duplicated.
 */
package com.garralin.atlas.uis.service.impl;

import com.garralin.atlas.uis.common.support.QuerySpecification;
import com.garralin.atlas.uis.dao.TbsysApplicationDao;
import com.garralin.atlas.uis.dao.TbsysDepartmentRoleDao;
import com.garralin.atlas.uis.dao.TbsysRoleAppDao;
import com.garralin.atlas.uis.dao.TbsysUserDao;
import com.garralin.atlas.uis.dao.TbsysUserRoleDao;
import com.garralin.atlas.uis.dto.TbsysApplication;
import com.garralin.atlas.uis.dto.TbsysDepartmentRole;
import com.garralin.atlas.uis.dto.TbsysRoleApp;
import com.garralin.atlas.uis.dto.TbsysUser;
import com.garralin.atlas.uis.dto.TbsysUserRole;
import com.garralin.atlas.uis.dto.pk.TbsysRoleAppPK;
import com.garralin.atlas.uis.service.ISysAuthAppService;
import com.garralin.atlas.uis.service.ISysAuthDepartmentService;
import com.garralin.atlas.uis.utils.HttpConnUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * 处理应用权限业务逻辑
 */
@Service
@Transactional
public class SysAuthAppService extends SysAuthBaseService<TbsysApplication,TbsysApplicationDao> implements ISysAuthAppService {
	@Autowired
	TbsysApplicationDao appDao;
	@Autowired
	TbsysRoleAppDao roleAppDao;
	@Autowired
	TbsysDepartmentRoleDao departmentRoleDao;
	@Autowired
	ISysAuthDepartmentService departmentService;
	@Autowired
	TbsysUserRoleDao userRoleDao;
	@Autowired
	TbsysUserDao userDao;
	@Autowired
    private JdbcTemplate jdbcTemplate;

	/**
	 * Admin role id as text; addApp parses it with Integer.parseInt, so it must be a decimal
	 * integer.
	 */
	@Value("${project.adminRole}")
	private String adminRole;
	
	/**
     * 增加应用节点
     * @param app
     * @return
     * @throws Exception
     */
	@Override
    public TbsysApplication addApp(TbsysApplication app,Long userid,String casRegisterApp) throws Exception {
    	// Only this lookup uses -1 for a missing parent; the app itself is saved with its parentid
    	// unchanged.
    	int parentid=app.getParentid()==null?-1:app.getParentid();
    	TbsysApplication ta = null;
    	// Reading the maximum and saving must happen as one step, or two concurrent adds could
    	// take the same order.
    	synchronized(appDao) {
        	int max=appDao.getMaxOrder(parentid);
    		// When the maximum is 0, the child count is used instead. If getCountUnderParent
    		// returns 3, the new app gets order 4; with no siblings it gets order 1.
    		if (max ==0) {
	    		max = appDao.getCountUnderParent(parentid);
    		}
        	app.setOrder(max+1);
        	ta = appDao.save(app);
        }
    	//角色id为管理员插入授权应用表
    	TbsysRoleAppPK tbsysRoleAppPK = new TbsysRoleAppPK();
    	tbsysRoleAppPK.setfAppid(app.getId());
    	tbsysRoleAppPK.setfRoleid(Integer.parseInt(adminRole));
    	roleAppDao.save(new TbsysRoleApp(tbsysRoleAppPK));
        // Registration runs only for type "0" apps when a non-blank register URL is given. The
        // other query parameters are sent with no value.
        if (casRegisterApp != null && !casRegisterApp.trim().isEmpty() && app.getType().equalsIgnoreCase("0")) {
        	
        	String url = String.format("%s?serviceName=%s&clientId=%s&clientSecret&desc&order=%d&theme&logoutUrl&jsonFormat=true&refreshToken=true&id=%d",
        			casRegisterApp,encodeParam(ta.getUrl()),encodeParam(ta.getIdentification()),ta.getOrder(),ta.getId());
        	HttpConnUtils.sendGet(url);
        }
        return ta;
    }

    private static String encodeParam(Object value) throws Exception {
    	// A null value stays null, and String.format then writes the text "null" into the URL.
    	return value == null ? null : URLEncoder.encode(value.toString(), "UTF-8");
    }
    
    @Override
    public Page<TbsysApplication> getApps(TbsysApplication filter, Long userid) throws Exception {
    	// An empty key returns the whole tree from root -1; any other key runs a flat name search.
    	if (StringUtils.isEmpty(filter.getKey())) {
    		//需要支持树状
    		return getAppTree(-1);
    	}else {
    		//支持普通
    		return getAppNormal(filter);
    	}
    }
    
    //普通获取应用列表
    private Page<TbsysApplication> getAppNormal(TbsysApplication filter) throws Exception{
    	String filterParam = "";
    	String[] keys = new String[]{ "name" };
        if( filter != null ) {
            String keyval = filter.getKey();
            for(String key : keys) {
                // With keyval "mail" this yields "Q_name_S_LK=mail", a like-match on name.
                if(StringUtils.isNotEmpty(keyval))
                    filterParam += "Q_" + key + "_S_LK=" + keyval;
            }
        }

        List<Sort.Order> orders = new ArrayList<>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "order"));
        // A missing or negative page index becomes 0, and a missing or non-positive row count
        // becomes 10000, so one page normally holds every match.
        if (filter.getPageIndex() == null || filter.getPageIndex()<0) {
        	filter.setPageIndex(0);
        }
        if (filter.getRows() == null || filter.getRows()<1) {
        	filter.setRows(10000);
        }
        Page<TbsysApplication> pageResult = appDao.findAll(new QuerySpecification<TbsysApplication>(filterParam), PageRequest.of(filter.getPageIndex(),filter.getRows(),Sort.by(orders)));
        return pageResult;
    }
    
    /**
     * Loads the children of parentid sorted by order, then recurses into each child, one query per
     * node with up to 100000 rows. It assumes the parent links form a tree.
     */
    private Page<TbsysApplication> getAppTree(int parentid) throws Exception{
    	String filterParam = "Q_parentid_N_EQ=" + parentid;

        List<Sort.Order> orders = new ArrayList<>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "order"));
        Page<TbsysApplication> pageResult = appDao.findAll(new QuerySpecification<TbsysApplication>(filterParam), PageRequest.of(0,100000,Sort.by(orders)));
        
        for (TbsysApplication tab:pageResult) {
        	tab.setChildren(getAppTree(tab.getId()).getContent());
        }
        return pageResult;
    }
    
    private void recursionAppTree(int parentid,List<Integer> ids) throws Exception {
		String filterParam = "Q_parentid_N_EQ=" + parentid;

        List<Sort.Order> orders = new ArrayList<>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "order"));
        Page<TbsysApplication> pageResult = appDao.findAll(new QuerySpecification<TbsysApplication>(filterParam), PageRequest.of(0,100000,Sort.by(orders)));
        for (TbsysApplication tab:pageResult) {
        	ids.add(tab.getId());
        	recursionAppTree(tab.getId(),ids);
    	}
    }
    
    /**
     * 修改应用节点
     * @param app
     * @return
     * @throws Exception
     */
	@Override
    public TbsysApplication editApp(TbsysApplication app, Long userid) throws Exception {
        // Editing saves the entity as given, without recomputing order or calling CAS.
        TbsysApplication ta = appDao.save(app);

        return ta;
    }

    /**
     * 递归获取应用列表结点
     * @param ids
     * @return
     */
 	private List<Integer> recursiveGetApplication(String ids) {
         if (StringUtils.isNotEmpty(ids)) {
             // Splits a comma list and converts each part to Integer, so "3,7" becomes [3, 7]; an
             // empty string throws instead.
             String[] idsArr = ids.split(",");
             Integer[] idsIntArr = (Integer[])ConvertUtils.convert(idsArr, Integer.class);
             List<Integer> idsList = Arrays.asList(idsIntArr);
             // delApps deletes this list and returns it, so it is the full set of ids removed.
             return appDao.recursiveGetApplication(idsList);
         }
         throw new RuntimeException("传入的Application id为空");
     }

    /**
     * 获取应用列表结点
     * @param ids
     * @return
     */
  	private Iterable<TbsysApplication> getApplication(String ids) {
          if (StringUtils.isNotEmpty(ids)) {
              String[] idsArr = ids.split(",");
              Integer[] idsIntArr = (Integer[])ConvertUtils.convert(idsArr, Integer.class);
              List<Integer> idsList = Arrays.asList(idsIntArr);
              return appDao.findAll(getTbsysApplicationSpecification(idsList));
          }
          throw new RuntimeException("传入的Application id为空");
      }
  	
  	/**
  	 * Builds a Specification that matches rows whose id is any of the given ids. An empty list
  	 * leaves the disjunction empty, which JPA treats as false, so nothing matches.
  	 */
  	private Specification<TbsysApplication> getTbsysApplicationSpecification(List<Integer> idsList) {
        return new Specification<TbsysApplication>() {
            private static final long serialVersionUID = 1L;
            @SuppressWarnings("unchecked")
            @Override
            public Predicate toPredicate(Root<TbsysApplication> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                // Every id equality is added to a disjunction, so any of the ids matches.
                Predicate predicate = criteriaBuilder.disjunction();
                if (root != null) {
                	for (Integer id : idsList) {
                		predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), id));
                	}
                }
                return predicate;
            }
        };
    }

    /**
     * 删除应用节点
     * @param ids
     * @param userid
     * @return
     * @throws Exception
     */
	@Override
    public String delApps(String ids, Long userid,String casLogoutApp) throws Exception {
       if(StringUtils.isNotEmpty(ids)) {
           // The named apps are read before deletePermissions, so their type and id are still
           // available for the CAS logout calls after the rows are gone.
           Iterable<TbsysApplication> delAppsTop = getApplication(ids);
           List<Integer> idArr = recursiveGetApplication(ids);
           appDao.deletePermissions(idArr);
           for (TbsysApplication delApp : delAppsTop) {
        	   if (casLogoutApp != null && !casLogoutApp.trim().isEmpty() && delApp.getType() != null  && delApp.getType().equalsIgnoreCase("0")) {
        		   // The id is appended directly to the logout prefix: prefix P and id 12 give
        		   // P12.
        		   String url = String.format("%s%d", casLogoutApp,delApp.getId());
                   HttpConnUtils.sendGet(url);
               }
    	   }
           // Returns every removed id, for example "3,4,9".
           return StringUtils.join(idArr.toArray(), ",");
       }
       else {
    	   throw new RuntimeException("待删除的应用程序id为空！");
       }
    }
	
	@Override
	public int getAppCount(TbsysApplication app, Long userid) throws Exception {
		int count = -1;

		
		return count;
	}
	
	@Override
	public String exchangeOrder(String id1, String id2) throws Exception {
		// A null id1 throws NullPointerException, and a null id2 throws IllegalArgumentException
		// from Assert.notNull.
		Optional.ofNullable(id1).orElseThrow(()->new NullPointerException("交互顺序的id1不可为空"));
		Assert.notNull(id2, "交互顺序的id2不可为空");
		synchronized(appDao) {
			// get() throws NoSuchElementException when no application has that id.
			TbsysApplication one = appDao.findOne(getTbsysApplicationSpecification(id1)).get();
			TbsysApplication two = appDao.findOne(getTbsysApplicationSpecification(id2)).get();
			//不同父节点下的APP不能交换顺序
			if (one.getParentid().intValue() != two.getParentid().intValue()) {
				throw new RuntimeException("不可交换不同父节点下的应用APP顺序");
			}
			// Swaps the two order values, so orders 2 and 5 become 5 and 2.
			Integer oneOrder = one.getOrder();
			one.setOrder(two.getOrder());
			two.setOrder(oneOrder);
			appDao.save(one);
			appDao.save(two);
		}
		return id1+","+id2;
	}
	
	/**
	 * Matches the single application whose id equals fAppid.
	 */
	private Specification<TbsysApplication> getTbsysApplicationSpecification(String fAppid) {
        return new Specification<TbsysApplication>() {
            private static final long serialVersionUID = 1L;
            @SuppressWarnings("unchecked")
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
	
	@Override
	public String setTop(String id) throws Exception {
		Optional.ofNullable(id).orElseThrow(() ->new NullPointerException("id不可为空"));
		synchronized(appDao) {
			TbsysApplication ta = appDao.findOne(getTbsysApplicationSpecification(id)).get();
			// A null parentid throws IllegalArgumentException before any order is changed.
			Assert.notNull(ta.getParentid(), "父节点不可为空");
			// Shifts the sibling orders up by one to free the first position, then places this app
			// there.
			appDao.AddOneToAllAppOrder(ta.getParentid());
			appDao.setOrderToFirst(Integer.valueOf(id));
		}
		return id;
	}
	
	@Override
	public String setBottom(String id) throws Exception {
		Optional.ofNullable(id).orElseThrow(()->new NullPointerException("id不可为空"));
		synchronized(appDao) {
			TbsysApplication ta = appDao.findOne(getTbsysApplicationSpecification(id)).get();
			Assert.notNull(ta.getParentid(), "父节点不可为空");
			// Places the app one past the current maximum, so a highest sibling order of 7 gives
			// 8.
			int max = appDao.getMaxOrder(ta.getParentid());
			appDao.setOrderToLast(max+1,Integer.valueOf(id));
		}
		return id;
	}
	
	/**
	 * Loads every role-app row and compares ids as strings in memory. Parts of appIds must
	 * therefore match exactly; " 7" does not match "7". A role may appear more than once in the
	 * result.
	 */
	private List<String> getAppRoleId(String appIds) {
		List<String> roleIdList = new ArrayList<>();
		//1.查询对应的角色ID
		List<String> appIdList = Arrays.asList(appIds.split(","));
		Iterable<TbsysRoleApp> roleApps = roleAppDao.findAll();
		for (TbsysRoleApp roleApp:roleApps) {
			if (appIdList.contains(roleApp.getPk().getfAppid().toString())) {
				roleIdList.add(roleApp.getPk().getfRoleid().toString());
			}
		}
		return roleIdList;
	}
	
	@Override
	public List<TbsysUser> getUsers(String appIds) throws Exception{
		List<TbsysUser> userList=new ArrayList<TbsysUser>();
		// A null or empty appIds, or no role granting the apps, gives an empty list.
		if(appIds==null||appIds.isEmpty()) {
			return userList;
		}
		//a.获取可以读取此应用的角色ID列表
		List<String> roleIdList = getAppRoleId(appIds);
		if (roleIdList.isEmpty()) {
			return userList;
		}
		//b.根据角色ID列表获取该应用所有角色下的分配用户列表
		Iterable<TbsysUserRole> userRoles = userRoleDao.findAll();
		for (TbsysUserRole userRole:userRoles) {
			if (roleIdList.contains(userRole.getPk().getfRoleid().toString())) {
				// Users are loaded one at a time per matching user-role row (uis-schema.sql drops a deleted user's rows).
				userList.add(userDao.findOne(getTbsysUserSpecification(userRole.getPk().getfUserid())).get());
			}
		}
		//c.获取角色下的机构ID列表后，根据该机构ID列表获取所有下属用户的列表，添加至b的列表中（可能存在重复用户信息）
		List<String> depIdList = new ArrayList<>();
		Iterable<TbsysDepartmentRole> departmentRoles = departmentRoleDao.findAll();
		for (TbsysDepartmentRole departmentRole:departmentRoles) {
			if (roleIdList.contains(departmentRole.getPk().getfRoleid().toString())) {
				depIdList.add(departmentRole.getPk().getfDepartmentid().toString());
			}
		}
		// Department ids are joined into a comma list for getDepartmentUser.
		String[] depArr = new String[depIdList.size()];
		depIdList.toArray(depArr);
		if (depArr.length>0) {
			userList.addAll(departmentService.getDepartmentUser(StringUtils.join(depArr, ",")));
		}
		
		//d.返回值去重，并返回
		List<TbsysUser> usersDistinct = userList.stream().distinct().collect(Collectors.toList());
		
		return usersDistinct;
	}
	
	/**
	 * Matches the single user whose id equals userid.
	 */
	private Specification<TbsysUser> getTbsysUserSpecification(Integer userid) {
        return new Specification<TbsysUser>() {
            private static final long serialVersionUID = 1L;
            @SuppressWarnings("unchecked")
            @Override
            public Predicate toPredicate(Root<TbsysUser> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                Predicate predicate = criteriaBuilder.conjunction();
                if (root != null) {
                		predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), userid));
                }
                return predicate;
            }
        };
    }
}
