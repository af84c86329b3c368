/*
 * JPA entity mapping one row of tbds_datastore: an id, a separate key, a connection url,
 * credentials and an integer type code. No generator is declared, so the caller must assign the id
 * before saving. The entity holds the values exactly as stored and derives nothing from them.
 */
package com.garralin.atlas.map.datasource.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user datastore: a database (url without the JDBC prefix) of a DataSourceType code.
 */
@Entity
@Table(name = "tbds_datastore")
public class TbdsDatastore {

    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * A lookup key kept alongside the primary id; the mapping does not declare it unique.
     */
    @Column(name = "f_key")
    private String key;

    /**
     * Stored as plain text; the entity neither adds nor strips any prefix.
     */
    @Column(name = "f_url")
    private String url;

    @Column(name = "f_user")
    private String user;

    @Column(name = "f_password")
    private String password;

    /**
     * Boxed, so a row without a type code reads as null.
     */
    @Column(name = "f_datasourcetype")
    private Integer datasourcetype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public Integer getDatasourcetype() {
        return datasourcetype;
    }

    public void setDatasourcetype(Integer datasourcetype) {
        this.datasourcetype = datasourcetype;
    }

}
