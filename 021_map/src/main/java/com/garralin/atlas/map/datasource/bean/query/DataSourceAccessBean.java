/*
 * Plain holder for the connection details of a datastore: address, numeric type code, user and
 * password, with no validation or derived values.
 */
package com.garralin.atlas.map.datasource.bean.query;

/**
 * How to reach a datastore.
 */
public class DataSourceAccessBean {

    private String address;
    /**
     * Boxed, so an unset type stays null instead of 0.
     */
    private Integer type;
    private String user;
    private String password;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
