/*
 * Turns a textual filter into a JPA predicate for Spring Data queries. QueryParamUtil parses the
 * text into groups of QueryFilterParam, plus the AND/OR modes that link consecutive groups.
 * toPredicate builds one predicate per group with buildPredicate and chains the results left to
 * right. buildPredicate resolves each filter's property to a path: a plain attribute, one join for
 * a dotted name, or a json_extract call for a name containing "->". It then applies the comparison
 * chosen by the filter's field type and operation. The text is parsed again on every toPredicate
 * call.
 */
package com.garralin.atlas.map.base.orm.query;

import com.garralin.atlas.map.base.orm.criteria.JsonAttributePathImpl;
import com.garralin.atlas.map.base.orm.query.QueryFilterParam.JoinModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.query.criteria.internal.CriteriaBuilderImpl;
import org.springframework.data.jpa.domain.Specification;

public class QuerySpecification<T> implements Specification<T> {


  String filterParam;


  public QuerySpecification(String filterParam) {
    this.filterParam = filterParam;
  }

  public QuerySpecification(StringBuilder filterParam) {
    // The builder's content is copied now, so later edits to the builder are not seen.
    this.filterParam = filterParam.toString();
  }

  @Override
  public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

    // The result must carry "filter", a list of filter groups, and "joinModel", the modes between
    // them; both are cast without checks.
    Map<String, Object> result = QueryParamUtil.parseQueryFilterParams(this.filterParam);

    List<Predicate> predicateList = new ArrayList<>();
    Predicate predicate = null;
    List<List<QueryFilterParam>> queryParamFilters = (List<List<QueryFilterParam>>) result.get("filter");
    for(List<QueryFilterParam> list : queryParamFilters){
      predicateList.add(QuerySpecification.buildPredicate(list,root,cb));
    }
    int size = predicateList.size();
    // At least one group is required, since with none the get(0) below throws
    // IndexOutOfBoundsException.
    if(size == 1){
      return predicateList.get(0);
    }
    predicate = predicateList.get(0);
    List<JoinModel> joinModel = (List<JoinModel>) result.get("joinModel");
    // joinModel.get(i - 1) links group i to everything before it, with no precedence: groups A, B,
    // C with [OR, AND] give (A or B) and C. Any mode other than AND is treated as OR.
    for (int i = 1; i < size; i++) {
      Predicate next = predicateList.get(i);
      JoinModel model = joinModel.get(i - 1);
      if(JoinModel.AND.equals(model)){
        predicate = cb.and(predicate, next);
      }else {
        predicate = cb.or(predicate, next);
      }
    }
    return predicate;
  }


  /**
   * Folds one group's filters in list order. The first filter seeds the result, and each later one
   * is combined with the result so far by its own join mode, new term on the left, so f0, f1 (OR),
   * f2 (AND) gives f2 and (f1 or f0). A filter whose mode is neither AND nor OR is built but
   * dropped, and an empty list returns null.
   */
  public static Predicate buildPredicate(final List<QueryFilterParam> queryParamFilters,Root<?> root,CriteriaBuilder cb){

    Predicate predicate = null;

    // Caches one join per association name within this group, so "owner.name" and "owner.id" share
    // a single join. The first filter to create a join fixes whether it is inner or left.
    Map<String, Join<Object,  Object>> joinMap = new HashMap<>();
    for (int i = 0; i < queryParamFilters.size(); i++) {
      QueryFilterParam queryParamFilter =  queryParamFilters.get(i);
      QueryFilterParam.OperationModel opModel = queryParamFilter.getOperationMode();
      Predicate temp =null;
      String propName = queryParamFilter.getParamName();
      // Only names with exactly two dot-separated parts go through a join, e.g. "owner.name"
      // becomes join owner, then attribute name; any other name is passed whole to root.get.
      String[] parts = StringUtils.split(propName,'.');
      Path path = null;

      //构造path表达式
      switch (queryParamFilter.getFieldType()){
        case NumberField:
          if(parts.length==2){
            if(!joinMap.containsKey(parts[0]))
              joinMap.put(parts[0], root.join(parts[0]));
            path = joinMap.get(parts[0]).get(parts[1]);
          }
          else
          {
            path = root.get(propName);
          }
          switch (opModel){
            case EQ: {
              // Number values are parsed with Long.valueOf, so "7" compares as 7L, while text such
              // as "1.5" throws NumberFormatException.
              temp = cb.equal(path, Long.valueOf(queryParamFilter.getParamValue().toString()));
              break;
            }
            case NE: {
              temp = cb.notEqual(path, Long.valueOf(queryParamFilter.getParamValue().toString()));
              break;
            }
            case GE: {
              temp = cb.ge(path, Long.valueOf(queryParamFilter.getParamValue().toString()));
              break;
            }
            case LE: {
              temp = cb.le(path, Long.valueOf(queryParamFilter.getParamValue().toString()));
              break;
            }
            case GT: {
              temp = cb.gt(path, Long.valueOf(queryParamFilter.getParamValue().toString()));
              break;
            }
            case LT: {
              temp = cb.lt(path, Long.valueOf(queryParamFilter.getParamValue().toString()));
              break;
            }
            case IN: {
              String value = queryParamFilter.getParamValue().toString();
              // IN takes a comma-separated list: "1,2,3" gives path IN (1, 2, 3), with each
              // element parsed as a long.
              String[] valArr = value.split(",");
              if(valArr.length > 0){
                CriteriaBuilder.In<Number> in = cb.in(path);
                for(String va : valArr){
                  in.value(Long.valueOf(va));
                }
                temp = in;
              }
              break;
            }
          }
          break;
        case StringField:
          Expression<String> stringPath  = null;
          // The "->" test is needed because a JSON name that also contains one dot would otherwise
          // be taken for a join.
          if(parts.length==2 && !propName.contains("->")){
            if(!joinMap.containsKey(parts[0]))
              joinMap.put(parts[0], root.join(parts[0]));
            stringPath  = joinMap.get(parts[0]).get(parts[1]);
          }
          else if(propName.contains("->")){
            stringPath = getFunctionExpression(root, cb, queryParamFilter);
          }
          else
          {
            stringPath  = root.get(propName);
          }
          switch (opModel){
            case EQ: {
              temp = cb.equal(stringPath, queryParamFilter.getParamValue());
              break;
            }
            case NE: {
              temp = cb.notEqual(stringPath, queryParamFilter.getParamValue());
              break;
            }
            case IN: {
              String value = queryParamFilter.getParamValue().toString();
              String[] valArr = value.split(",");
              if(valArr.length > 0){
                CriteriaBuilder.In<String> in = cb.in(stringPath);
                for(String va : valArr){
                  in.value(va);
                }
                temp = in;
              }
              break;
            }
            case LK: {
              // LK is a case-insensitive contains match: value "ab" becomes pattern "%AB%" against
              // the upper-cased column. LFK below is a case-insensitive prefix ("AB%"), and RHK is
              // a case-sensitive suffix ("%ab").
              temp = cb.like(cb.upper(stringPath), "%" + org.apache.commons.lang3.StringUtils.upperCase(queryParamFilter.getParamValue().toString()) + "%");
              break;
            }
            case LFK: {
              temp = cb.like(cb.upper(stringPath),org.apache.commons.lang3.StringUtils.upperCase(queryParamFilter.getParamValue().toString() + "%"));
              break;
            }
            case RHK: {
              temp = cb.like(stringPath,"%" +queryParamFilter.getParamValue().toString() );
              break;
            }
          }
          break;
          case BoolField:
            Path<Boolean> boolPath  = null;
            if(parts.length==2){
              if(!joinMap.containsKey(parts[0]))
                joinMap.put(parts[0], root.join(parts[0]));
              boolPath  = joinMap.get(parts[0]).get(parts[1]);
            }
            else
            {
              boolPath  = root.get(propName);
            }
            switch (opModel){
              case EQ: {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // compares as false.
                temp = cb.equal(boolPath, Boolean.valueOf(queryParamFilter.getParamValue().toString()));
                break;
              }
              case NE: {
                temp = cb.notEqual(boolPath, Boolean.valueOf(queryParamFilter.getParamValue().toString()));
                break;
              }
            }
            break;
          case DateField:
            Path<Date> datePath  = null;
            if(parts.length==2){
              if(!joinMap.containsKey(parts[0]))
                joinMap.put(parts[0], root.join(parts[0],JoinType.LEFT));
              datePath  = joinMap.get(parts[0]).get(parts[1]);
            }
            else
            {
              datePath  = root.get(propName);
            }
            switch (opModel){
              case EQ: {
                // Date values are epoch milliseconds, so "0" means 1970-01-01T00:00:00Z.
                long timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                Date queryDate = new Date(timeInt);
                temp = cb.equal(datePath, queryDate);
                break;
              }
              case NE: {
                long timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                Date queryDate = new Date(timeInt);
                temp = cb.notEqual(datePath, queryDate);
                break;
              }
              case GE: {
                long timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                Date queryDate = new Date(timeInt);
                temp = cb.greaterThanOrEqualTo(datePath, queryDate);
                break;
              }
              case LE: {
                long timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                Date queryDate = new Date(timeInt);
                temp = cb.lessThanOrEqualTo(datePath, queryDate);
                break;
              }
              case BTW: {
                // BTW expects "start&&end" in epoch milliseconds, e.g. "1000&&2000". between
                // includes both ends, and text without "&&" fails on timePair[1].
                String[] timePair  = queryParamFilter.getParamValue().toString().split("&&");
                long timeStart = Long.parseLong(timePair[0]);
                long timeEnd = Long.parseLong(timePair[1]);
                Date queryDateStart = new Date(timeStart);
                Date queryDateEnd = new Date(timeEnd);
                temp = cb.between(datePath, queryDateStart,queryDateEnd );
                break;
              }
            }
            break;
          // This field type only tests presence, and its path is resolved the same way as for a
          // string field, including JSON names.
          case NULL:
            Expression  nullPath = null;
            if(parts.length==2 && !propName.contains("->")){
              if(!joinMap.containsKey(parts[0]))
                joinMap.put(parts[0], root.join(parts[0]));
              nullPath  = joinMap.get(parts[0]).get(parts[1]);
            }
            else if(propName.contains("->")){
              nullPath = getFunctionExpression(root, cb, queryParamFilter);
            }
            else{
              nullPath = root.get(propName);
            }

            switch (opModel){
              case NOTNULL: {
                temp = cb.isNotNull(nullPath);
                break;
              }
              case NULL: {
                temp = cb.isNull(nullPath);
                break;
              }
            }
            break;
      }

      // An operation that the field type does not handle leaves temp null and is rejected.
      if(temp == null)
        throw new IllegalArgumentException("Unsupported operation " + opModel + " for field " + propName);
      if(i==0)
        predicate =  temp;
      else if(queryParamFilter.getJoinModel()==JoinModel.AND)
        predicate = cb.and(temp,predicate);
      else if(queryParamFilter.getJoinModel()==JoinModel.OR)
        predicate = cb.or(temp,predicate);
    }
    return predicate;
  }

  private static Expression<String> getFunctionExpression(Root<?> root, CriteriaBuilder cb, QueryFilterParam queryParamFilter) {
    String propName = queryParamFilter.getParamName();
    // With a String separator, StringUtils.split treats '-' and '>' each as a delimiter and drops
    // empty tokens, so "data->name" gives ["data", "name"]; only the first two tokens are used.
    String[] parts = StringUtils.split(propName,"->");

    // Calls the database function json_extract on the column named by parts[0] and a
    // JsonAttributePathImpl built from parts[1], typing the result as String. The cast requires
    // Hibernate's CriteriaBuilderImpl, so any other CriteriaBuilder throws ClassCastException.
    Expression<String> expression = cb.function("json_extract", String.class, root.get(parts[0]), new JsonAttributePathImpl<>((CriteriaBuilderImpl) cb,String.class, null, parts[1]));

    return expression;
  }
}
