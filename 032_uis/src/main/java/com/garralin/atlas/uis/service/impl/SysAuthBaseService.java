/*
 * Shared create, edit, list and delete logic for entity services, with each method working on a
 * DAO passed in by the caller. An edit loads the stored row by id and views both it and the
 * incoming object as property maps. It copies over each non-null incoming value, empties the
 * association lists, rebuilds a T from the map and saves it through addPermission. Listing turns
 * keyword and extra filters into one filter string for QuerySpecification and pairs it with sort
 * orders and a PageRequest. The static block registers null-default BeanUtils converters, which
 * the map-to-bean and id-parsing steps rely on.
 */
package com.garralin.atlas.uis.service.impl;

import com.garralin.atlas.uis.common.support.QuerySpecification;
import com.garralin.atlas.uis.dao.TbsysBaseDao;
import com.garralin.atlas.uis.dto.TbsysBase;
import com.garralin.atlas.uis.service.ISysAuthBaseService;
import com.garralin.atlas.uis.utils.ObjectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.BigIntegerConverter;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;
import org.apache.commons.lang.StringUtils;
import org.postgis.Geometry;
import org.postgis.Point;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public class SysAuthBaseService<T extends TbsysBase, K extends TbsysBaseDao> implements ISysAuthBaseService<T, K> {

    static {
        //注册转换器
        ConvertUtils.register(new LongConverter(null), Long.class);
        // Each converter here, like the Long one above, has a null default, so a value it cannot
        // convert, such as a blank or non-numeric string, becomes null instead of throwing;
        // mapToObject and getIdsList both depend on this.
        ConvertUtils.register(new ShortConverter(null), Short.class);
        ConvertUtils.register(new IntegerConverter(null), Integer.class);
        ConvertUtils.register(new DoubleConverter(null), Double.class);
        ConvertUtils.register(new BigDecimalConverter(null), BigDecimal.class);
        ConvertUtils.register(new DateConverter(null), Date.class);
        ConvertUtils.register(new BigIntegerConverter(null), BigInteger.class);
        ConvertUtils.register(new SqlTimestampConverter(null), Timestamp.class);
    }

    /**
     * Map --> Object
     */
    public static Object mapToObject(Map<String, Object> map, Class<?> beanClass) throws Exception {
        if (map == null) {
            return null;
        }
        // beanClass needs a public no-argument constructor; populate then sets each map entry
        // whose key names a writable property, converting values through the registered
        // converters.
        Object obj = beanClass.newInstance();
        BeanUtils.populate(obj, map);
        return obj;
    }

    /**
     * Object --> Map
     */
    public static Map<?, ?> objectToMap(Object obj) {
        if (obj == null) {
            return null;
        }
        // A BeanMap is a live view over the bean's getters and setters, so writing into it writes
        // into obj itself; its keys include class, which has no setter.
        return new BeanMap(obj);
    }

    @Override
    public T convertToT(Object in, Class<T> classO) throws Exception {
        T out = classO.newInstance();
        out = new ObjectUtils<T>().mergeSonObject(in, out, classO);
        return out;
    }

    @Override
    public T addPermission(K dao, T obj) throws Exception {
        // Serves both inserts and updates, since editPermission also ends here; which one happens
        // depends on the id that obj carries.
        return (T) dao.save(obj);
    }

    /**
     * Requires obj's id to be at least 1 and a stored row with that id, and throws otherwise; only
     * non-null values in obj overwrite stored ones, so a null in obj can never clear a column.
     */
    @Override
    public T editPermission(K dao, T obj, Class<T> classO) throws Exception {
        //合并inObj和dbObj：inObj中非空的属性覆盖dbObj中对应的属性
        if (obj.getId() != null && obj.getId() >= 1)
        {
            //首先从数据库读出待修改的T项
            T editOne = (T)dao.findOne(new Specification<T>() {
                @Override
                public Predicate toPredicate(Root<T> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                    Predicate predicate = criteriaBuilder.conjunction();
                    if (root != null) {
                        predicate.getExpressions().add(criteriaBuilder.equal(root.get("id"), obj.getId()));
                    }
                    return predicate;
                }
            }).orElse(null);

            //通过反射方法，将obj项所有非空的项，逐个复制到editone中，然后保存
            if (editOne != null){
                //editOne --> mapOne
                Map dbMap= objectToMap((Object)editOne);//Map1
                // dbMap is a view over editOne, so each merge below also sets the property on the
                // loaded entity.
                Map inMap= objectToMap((Object)obj);//map2

                //筛选map2,保留map2中非空内容,即非空内容以map2为准
                dbMap.forEach((k,v)->{
                            // class is skipped because a BeanMap cannot write it, and children is
                            // reset below anyway; e.g. stored name A and description D with
                            // incoming name B and a null description end as name B, description D.
                            if (inMap.get(k) != null && !k.equals("class") && !k.equals("classT") && !k.equals("children")) {
                                dbMap.merge(k,inMap.get(k),(v1,v2)->{return v2;});}
                }
                );
                //关联集合置为空列表
                if (dbMap.containsKey("children")) dbMap.replace("children", new ArrayList() {});

                // Like children above, each association collection is replaced by an empty list
                // only when T has that property, so one method works for entity types with
                // different collections.
                if (dbMap.containsKey("roles")) dbMap.replace("roles", new ArrayList() {});

                if (dbMap.containsKey("areas")) dbMap.replace("areas", new ArrayList() {});

                if (dbMap.containsKey("regions")) dbMap.replace("regions", new ArrayList() {});

                if (dbMap.containsKey("deps")) dbMap.replace("deps", new ArrayList() {});

                if (dbMap.containsKey("rights")) dbMap.replace("rights", new ArrayList() {});

                if (dbMap.containsKey("apps")) dbMap.replace("apps", new ArrayList() {});

                if (dbMap.containsKey("applications")) dbMap.replace("applications", new ArrayList() {});

                if (dbMap.containsKey("organizations")) dbMap.replace("organizations", new ArrayList() {});

                if (dbMap.containsKey("devices")) dbMap.replace("devices", new ArrayList() {});

                if (dbMap.containsKey("appGroups")) dbMap.replace("appGroups", new ArrayList() {});

                if (dbMap.containsKey("departments")) dbMap.replace("departments", new ArrayList() {});

                // geom keeps the merged value; only when it is null is it replaced by an empty
                // Geometry of type 0 that has no points and writes no WKT.
                if (dbMap.containsKey("geom") && dbMap.get("geom") == null) dbMap.replace("geom", new Geometry(0) {
                    @Override
                    protected boolean equalsintern(Geometry geometry) {
                        return false;
                    }

                    @Override
                    public Point getFirstPoint() {
                        return null;
                    }

                    @Override
                    public Point getLastPoint() {
                        return null;
                    }

                    @Override
                    public Point getPoint(int i) {
                        return null;
                    }

                    @Override
                    protected void innerWKT(StringBuffer stringBuffer) {

                    }

                    @Override
                    public int numPoints() {
                        return 0;
                    }
                });

                //map --> T
                T outOne=(T)mapToObject(dbMap,classO);
               // mapToObject builds a new T from the merged map, carrying the stored id, and it is
               // saved through the same path as an insert.
               return addPermission(dao,outOne);
            }
            else
                throw new RuntimeException("没有找到待编辑的数据！编辑失败！");
        }
        else
            throw new RuntimeException("没有发现待编辑数据的ID！编辑失败！");
    }

    @Override
    public int getPermissionCount(K dao, T obj) throws Exception {
        return 0;
    }

    @Override
    public Page<T> getPermissionList(T filter, K dao, List<String> keys, String direction, String order) throws Exception {
        // Delegates with no second filter, extended filter or second key list.
        return this.getPermissionList(filter, null, null, dao, keys, null, direction, order);
    }

    @Override
    public Page<T> getPermissionList(T filter, String extendFilter, K dao, List<String> keys, String direction, String order) throws Exception {
        return this.getPermissionList(filter, null, extendFilter, dao, keys, null, direction, order);
    }

    @Override
    public Page<T> getPermissionList(T filter, T filter2, String extendFilter, K dao, List<String> keys, List<String> keys2, String direction, String order) throws Exception {
        // Each search key adds one clause for the keyword from filter.getKey(); e.g. keys name and
        // description with keyword x give QOR_name_S_LK=x;QOR_description_S_LK=x; for
        // QuerySpecification to parse. An empty keyword adds nothing, whatever the keys.
        String filterParam = "";
        if (filter != null) {
            String keyval = filter.getKey();
            //在所有属性上添加筛选
            if (keys != null) {
                for (String key : keys) {
                    if (StringUtils.isNotEmpty(keyval)) {
                        filterParam += String.format("QOR_%s_S_LK=%s;", key, keyval);
                    }
                }
            }
        }
        if (StringUtils.isNotBlank(extendFilter)) {
            filterParam += extendFilter;
        }
        // Cuts a trailing " and " of five characters, which only an extendFilter ending that way
        // can leave, since keyword clauses end with a semicolon.
        if (filterParam.endsWith(" and ")) {        //去除结尾的and，以免引起sql报错
            filterParam = filterParam.substring(0, filterParam.length() - 5);
        }

        List<Sort.Order> orders = new ArrayList<Sort.Order>();

        // Directions and sort fields are paired by position, with the count taken from directions,
        // so order needs at least as many entries; anything other than asc, in any case, sorts
        // descending. For example, asc,desc with name,registerTime gives name ascending, then
        // registerTime descending.
        String[] directionArr = direction.split(",");
        String[] orderArr = order.split(",");
        int size = directionArr.length;
        for (int i = 0; i < size; i++) {
            Sort.Direction inDirection = Sort.Direction.ASC;
            if (directionArr[i].equalsIgnoreCase("asc")) {
                inDirection = Sort.Direction.ASC;
            } else {
                inDirection = Sort.Direction.DESC;
            }
            orders.add(new Sort.Order(inDirection, orderArr[i]));
        }

        // filter must be non-null here; a missing or negative page index becomes 0, and a missing
        // or non-positive row count becomes 10000, both written back into filter, so unset paging
        // returns up to 10000 rows from the first page.
        if (filter.getPageIndex() == null || filter.getPageIndex() < 0) {
            filter.setPageIndex(0);
        }

        if (filter.getRows() == null || filter.getRows() < 1) {
            filter.setRows(10000);
        }

        //筛选条件为空时不设置筛选
        Page<T> pageResult = dao.findAll(
                filterParam.isEmpty() ? null : (Specification) new QuerySpecification(filterParam),
                PageRequest.of(filter.getPageIndex(), filter.getRows(), Sort.by(orders)));
        return pageResult;
    }

    private Field[] getClassFields(Class cla) {
        Field f[] = cla.getDeclaredFields();
        return f;
    }

    private Field getClassFieldName(Class cla, String inField) {
        Field f[] = cla.getDeclaredFields();
        for (int i = 0; i < f.length; i++) {
            if (inField.equalsIgnoreCase(f[i].getName())) {
                return f[i];
            }
        }
        return null;
    }

    private Method[] getClassFunctions(Class cla) {
        Method f[] = cla.getDeclaredMethods();
        return f;
    }

    /**
     * Splits on commas and converts each piece with the null-default Integer converter, so a
     * non-numeric piece yields a null element rather than an error; null or empty ids throws with
     * the caller's message. The returned list is fixed-size.
     */
    public List<Integer> getIdsList(String ids, String nullExceptionStr) throws Exception {
        if (StringUtils.isNotEmpty(ids)) {
            String[] idsArr = ids.split(",");
            Integer[] idsIntArr = (Integer[]) ConvertUtils.convert(idsArr, Integer.class);
            List<Integer> idsList = Arrays.asList(idsIntArr);
            return idsList;
        } else {
            throw new RuntimeException(nullExceptionStr);
        }
    }

    @Override
    public String deletePermissions(K dao, String ids, String nullExceptionStr) throws Exception {
        // Returns the input string as given, not the parsed ids.
        List<Integer> idLst = getIdsList(ids, nullExceptionStr);
        dao.deletePermissions(idLst);
        return ids;
    }

    @Override
    public String deletePermissions(K dao, List<Integer> ids, String nullExceptionStr) throws Exception {
        dao.deletePermissions(ids);
        // Returns the ids joined by commas, e.g. [3, 7] gives 3,7.
        return StringUtils.join(ids.toArray(), ",");
    }
}
