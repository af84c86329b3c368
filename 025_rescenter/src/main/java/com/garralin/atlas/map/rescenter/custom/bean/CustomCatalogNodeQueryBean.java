package com.garralin.atlas.map.rescenter.custom.bean;

/**
 * Query of the user's own catalogue tree.
 */
public class CustomCatalogNodeQueryBean {

    private String menuId;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

}
