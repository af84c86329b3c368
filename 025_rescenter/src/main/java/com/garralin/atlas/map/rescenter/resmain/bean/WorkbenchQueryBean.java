/*
 * Holds the paging, sorting and filter values for a workbench resource query. Every numeric field
 * is a boxed Integer, so null marks a value the caller did not supply, and nothing here checks the
 * range of pageIndex or rows.
 */
package com.garralin.atlas.map.rescenter.resmain.bean;

public class WorkbenchQueryBean {
   private Integer resType;//资源类型
   private Integer pageIndex;//第几页
   private Integer rows;//每页显示
   private String sortMethod;//排序方式
   /**
    * srid, publicFlag and sharedScope have no documented value set in this class; they are stored
    * and returned as given, without validation.
    */
   private Integer srid;
   private Integer publicFlag;
   private Integer sharedScope;

    /**
     * The source field read here is declared further down; Java lets methods use a field declared
     * later in the class body.
     */
    public Integer getSource() {
        return source;
    }
    public void setSource(Integer source) {
        this.source = source;
    }

   private String resName;
   //0:我的数据，1：系统数据
   private Integer source;


    public Integer getSharedScope() {
        return sharedScope;
    }

    public void setSharedScope(Integer sharedScope) {
        this.sharedScope = sharedScope;
    }

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public String getSortMethod() {
        return sortMethod;
    }

    public void setSortMethod(String sortMethod) {
        this.sortMethod = sortMethod;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public Integer getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(Integer publicFlag) {
        this.publicFlag = publicFlag;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }
}
