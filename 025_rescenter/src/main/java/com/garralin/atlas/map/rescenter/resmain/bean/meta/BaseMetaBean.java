/*
 * Base carrier for resource metadata: ten String fields, each with a plain getter and setter. The
 * fields are protected, so subclasses can read and write them directly. Implementing Serializable
 * lets instances of this class and of its subclasses be written with Java serialization.
 */
package com.garralin.atlas.map.rescenter.resmain.bean.meta;

import java.io.Serializable;

public class BaseMetaBean implements Serializable {
    /**
     * Every value is kept as free text, and no field is checked for presence or format, so each
     * starts as null until a setter runs.
     */
    protected String ident;
    protected String keyword;
    protected String idOwnEntity;
    protected String idPubDep;
    /**
     * Kept as a String rather than a date type, so whatever text a caller sets is stored and
     * returned unparsed, and any ordering or comparison on this value is textual.
     */
    protected String idUpdateDate;
    protected String secClass;
    protected String pubRang;
    protected String dtPrsContact;
    protected String dtNumContact;
    protected String dtAdrContact;

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getIdOwnEntity() {
        return idOwnEntity;
    }

    public void setIdOwnEntity(String idOwnEntity) {
        this.idOwnEntity = idOwnEntity;
    }

    public String getIdPubDep() {
        return idPubDep;
    }

    public void setIdPubDep(String idPubDep) {
        this.idPubDep = idPubDep;
    }

    public String getIdUpdateDate() {
        return idUpdateDate;
    }

    public void setIdUpdateDate(String idUpdateDate) {
        this.idUpdateDate = idUpdateDate;
    }

    public String getSecClass() {
        return secClass;
    }

    public void setSecClass(String secClass) {
        this.secClass = secClass;
    }

    public String getPubRang() {
        return pubRang;
    }

    public void setPubRang(String pubRang) {
        this.pubRang = pubRang;
    }

    public String getDtPrsContact() {
        return dtPrsContact;
    }

    public void setDtPrsContact(String dtPrsContact) {
        this.dtPrsContact = dtPrsContact;
    }

    public String getDtNumContact() {
        return dtNumContact;
    }

    public void setDtNumContact(String dtNumContact) {
        this.dtNumContact = dtNumContact;
    }

    public String getDtAdrContact() {
        return dtAdrContact;
    }

    public void setDtAdrContact(String dtAdrContact) {
        this.dtAdrContact = dtAdrContact;
    }
}
