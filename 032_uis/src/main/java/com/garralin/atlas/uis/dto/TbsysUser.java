/*
 * Maps each row of table tbsys_user to a JPA entity whose id comes from the sequence
 * tbsys_user_f_userid_seq. Because @Id sits on a getter, property access applies: the provider
 * reads and writes columns through the getters and setters, and their annotations decide the
 * mapping. Getters marked @Transient carry data that callers attach after loading, such as lists
 * of areas, departments, roles, rights and applications, and these never reach the table. Jackson
 * skips the password, photo and history password properties when converting to or from JSON.
 * equals and hashCode share one fixed set of mapped fields, so changing any of them changes how a
 * user behaves in hash-based collections.
 */
package com.garralin.atlas.uis.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "tbsys_user")


@AttributeOverrides({
        // Points the attribute named id at column f_userid, matching the @Column on getId below;
        // keep the two in step if the column is renamed.
        @AttributeOverride(name="id", column=@Column(name="f_userid"))
})
public class TbsysUser extends TbsysBase<TbsysUser> implements Serializable {
    // Java deserialization rejects a stream whose serialVersionUID differs from this value, so it
    // stays 1 while field changes keep the serialized form compatible.
    private static final long serialVersionUID = 1L;

    // allocationSize=1 makes the provider fetch one value from tbsys_user_f_userid_seq per insert
    // instead of reserving a block, so ids follow the sequence directly, e.g. 101 then 102; the
    // database sequence should step by 1 to match.
    @SequenceGenerator(name="sequence", sequenceName="tbsys_user_f_userid_seq", allocationSize=1)
    @GeneratedValue(strategy= GenerationType.SEQUENCE, generator="sequence")
    @Override
    @Id
    @Column(name = "f_userid")
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }
    // Null on a new user until the provider persists it; because equals and hashCode include it,
    // assigning the key changes the user's hash.
    private Integer id;

    // @JsonIgnore on the getter drops the whole password property from Jackson's JSON in both
    // directions, since the setter carries no annotation that would re-enable reading it.
    @Basic
    @JsonIgnore
    @Column(name = "f_password")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    private String password;

    // The property is called name while the column is f_username, so JPA queries must use name.
    @Basic
    @Column(name = "f_username")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    private String name;

    @Basic
    @Column(name = "f_signpass")
    public String getSignpass() {
        return signpass;
    }

    public void setSignpass(String signpass) {
        this.signpass = signpass;
    }
    private String signpass;

    @Basic
    @Column(name = "f_isdeleted")
    public Integer getIsdel() {
        return isdel;
    }

    public void setIsdel(Integer isdel) {
        this.isdel = isdel;
    }
    private Integer isdel; //0-未删除，1-删除

    @Basic
    @Column(name = "f_userposid")
    public Integer getUserposid() {
        return userposid;
    }

    public void setUserposid(Integer userposid) {
        this.userposid = userposid;
    }
    private Integer userposid;

    @Basic
    @Column(name = "f_rname")
    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }
    private String rname;

    @Basic
    @Column(name = "f_mapid")
    public Integer getMapid() {
        return mapid;
    }

    public void setMapid(Integer mapid) {
        this.mapid = mapid;
    }
    private Integer mapid;

    @Basic
    @Column(name = "f_address")
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    private String address;

    @Basic
    @Column(name = "f_phonehome")
    public String getPhonehome() {
        return phonehome;
    }

    public void setPhonehome(String phonehome) {
        this.phonehome = phonehome;
    }
    private String phonehome;

    @Basic
    @Column(name = "f_phonework")
    public String getPhonework() {
        return phonework;
    }

    public void setPhonework(String phonework) {
        this.phonework = phonework;
    }
    private String phonework;

    @Basic
    @Column(name = "f_phonemobile")
    public String getPhonemobile() {
        return phonemobile;
    }

    public void setPhonemobile(String phonemobile) {
        this.phonemobile = phonemobile;
    }
    private String phonemobile;

    @Basic
    @Column(name = "f_unit")
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
    private String unit;

    @Basic
    @Column(name = "f_bday")
    public Timestamp getBday() {
        return bday;
    }

    public void setBday(Timestamp bday) {
        this.bday = bday;
    }
    private Timestamp bday;

    // The bytes are returned and stored by reference, not copied, so a caller that edits the array
    // changes this entity's state and its hash code.
    @Basic
    @Column(name = "f_photo")
    @JsonIgnore
    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }
    private byte[] photo;

    @Basic
    @Column(name = "f_email")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    private String email;

    @Basic
    @Column(name = "f_imcode")
    public String getImcode() {
        return imcode;
    }

    public void setImcode(String imcode) {
        this.imcode = imcode;
    }
    private String imcode;

    @Basic
    @Column(name = "f_impass")
    public String getImpass() {
        return impass;
    }

    public void setImpass(String impass) {
        this.impass = impass;
    }
    private String impass;

    @Basic
    @Column(name = "f_ispaused")
    public Integer getIspaused() {
        return ispaused;
    }

    public void setIspaused(Integer ispaused) {
        this.ispaused = ispaused;
    }
    private Integer ispaused; //0-启用,1-禁用

    // The property is called desc while the column is f_userdesc, so JPA queries must use desc.
    @Basic
    @Column(name = "f_userdesc")
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    private String desc;

    @Basic
    @Column(name = "f_isautoreceive")
    public Integer getIsautoreceive() {
        return isautoreceive;
    }

    public void setIsautoreceive(Integer isautoreceive) {
        this.isautoreceive = isautoreceive;
    }
    private Integer isautoreceive;

    @Basic
    @Column(name = "f_islogin")
    public Integer getIslogin() {
        return islogin;
    }

    public void setIslogin(Integer islogin) {
        this.islogin = islogin;
    }
    private Integer islogin;

    @Basic
    @Column(name = "f_layerlimit")
    public Integer getLayerlimit() {
        return layerlimit;
    }

    public void setLayerlimit(Integer layerlimit) {
        this.layerlimit = layerlimit;
    }
    private Integer layerlimit;

    @Basic
    @Column(name = "f_imagecatalog")
    public String getImagecatalog() {
        return imagecatalog;
    }

    public void setImagecatalog(String imagecatalog) {
        this.imagecatalog = imagecatalog;
    }
    private String imagecatalog;

    @Basic
    @Column(name = "f_sex")
    public Long getSex() {
        return sex;
    }

    public void setSex(Long sex) {
        this.sex = sex;
    }
    private Long sex;

    @Basic
    @Column(name = "f_iskey")
    public BigInteger getIskey() {
        return iskey;
    }

    public void setIskey(BigInteger iskey) {
        this.iskey = iskey;
    }
    private BigInteger iskey; //0->数字密钥，1->U盾

    // Nothing in this class fills createTime; whatever a caller sets, null included, is what gets
    // persisted.
    @Basic
    @Column(name = "f_create_date")
    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    private Timestamp createTime;

    @Basic
    @Column(name = "f_appid")
    public Integer getAppid() {
        return appid;
    }

    public void setAppid(Integer appid) {
        this.appid = appid;
    }
    private Integer appid; // -1-基础框架平台

    @Basic
    @Column(name = "f_state")
    public BigInteger getState() {
        return state;
    }

    public void setState(BigInteger state) {
        this.state = state;
    }
    private BigInteger state;

    @Basic
    @Column(name = "f_usertype")
    public BigInteger getUsertype() {
        return usertype;
    }

    public void setUsertype(BigInteger usertype) {
        this.usertype = usertype;
    }
    private BigInteger usertype;

    @Basic
    @Column(name = "f_hisid")
    public Integer getHisid() {
        return hisid;
    }

    public void setHisid(Integer hisid) {
        this.hisid = hisid;
    }
    private Integer hisid;

    @Basic
    @Column(name = "f_depid")
    public String getDepId() {
        return depId;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }
    private String depId; // 部门ID

    @Basic
    @Column(name = "f_business_type")
    public Short getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Short businessType) {
        this.businessType = businessType;
    }
    private Short businessType; // 区行政区类别（1：省级，2：市级，3：县级）

    @Basic
    @Column(name = "f_regioncode")
    public String getRegioncode() {
        return regioncode;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }
    private String regioncode; // 管辖区编码

    @Basic
    @Column(name = "f_post")
    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }
    private String post;  // 岗位/职责

    // Under property access the provider reads only accessor annotations, so @Transient here is
    // what keeps regions out of the table; the list stays null until a caller sets it.
    @Transient
    public List<TbsysArea> getRegions() {
        return regions;
    }

    // Keeps the caller's list itself, so later changes the caller makes to that list show up
    // through getRegions.
    public void setRegions(List<TbsysArea> regions) {
        this.regions = regions;
    }
    // Under property access this field annotation has no effect on the mapping; it only mirrors
    // the getter's.
    @Transient
    private List<TbsysArea> regions;

    @Transient
    public List<TbsysDepartment> getDepartments() {
        return departments;
    }

    public void setDepartments(List<TbsysDepartment> departments) {
        this.departments = departments;
    }
    @Transient
    private List<TbsysDepartment> departments;

    // Like regions, the roles, rights and applications lists are filled by calling code after
    // loading and take no part in equals or hashCode.
    @Transient
    public List<TbsysRoleBs> getRoles() {
        return roles;
    }

    public void setRoles(List<TbsysRoleBs> roles) {
        this.roles = roles;
    }
    @Transient
    private List<TbsysRoleBs> roles;

    @Transient
    public List<TbsysRight> getRights() {
        return rights;
    }

    public void setRights(List<TbsysRight> rights) {
        this.rights = rights;
    }
    @Transient
    private List<TbsysRight> rights;

    @Transient
    public List<TbsysApplication> getApplications() {
        return applications;
    }

    public void setApplications(List<TbsysApplication> applications) {
        this.applications = applications;
    }
    @Transient
    private List<TbsysApplication> applications;

    @Transient
    public String getPswtip() {
        return pswtip;
    }

    public void setPswtip(String pswtip) {
        this.pswtip = pswtip;
    }
    @Transient
    private String pswtip;

    @Transient
    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }
    @Transient
    private String accid;

    @Transient
    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }
    @Transient
    private String imgid;

    /**
     * 区列表
     */
    @Transient
    public String getRegionIds() {
        return regionIds;
    }
    public void setRegionIds(String regionIds) {
        this.regionIds = regionIds;
    }
    @Transient
    private String regionIds;

    /**
     * 机构列表
     */
    @Transient
    private String orgIds;

    @Transient
    public String getOrgIds() {
        return orgIds;
    }
    public void setOrgIds(String orgIds) {
        this.orgIds = orgIds;
    }

    /**
     * 设备注册ID
     */
    @Transient
    public String getDeviceId() {
        return deviceId;
    }
    @Transient
    private String deviceId;
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * 登出原因 0-其他、1-在其他地方登录
     */
    @Transient
    public String getLogoffReson() {
        return logoffReson;
    }
    public void setLogoffReson(String logoffReson) {
        this.logoffReson = logoffReson;
    }
    @Transient
    private String logoffReson;

    @Transient
    public String getDepNo() {
        return depNo;
    }
    public void setDepNo(String depNo) {
        this.depNo = depNo;
    }
    @Transient
    private String depNo;

    /**
     * 三界融合 umps 身份证
     */
    @Transient
    public String getSjsf() {
        return sjsf;
    }
    public void setSjsf(String sjsf) {
        this.sjsf = sjsf;
    }
    @Transient
    private String sjsf;

    /**
     * 三界融合 用户删除时间
     */
    @Transient
    public Date getDeleteTime() {
        return deleteTime;
    }
    public void setDeleteTime(Date deleteTime) {
        this.deleteTime = deleteTime;
    }
    @Transient
    private Date deleteTime;

    /**
     * 三界融合 组织
     */
    @Transient
    public List getOrganizations() {
        return organizations;
    }
    // Takes a raw List, so the compiler checks no element type here or in getOrganizations;
    // elements come back as Object and must be cast by the reader.
    public void setOrganizations(List organizations) {
        this.organizations = organizations;
    }
    @Transient
    private List organizations;

    /**
     * 三界融合 设备
     */
    @Transient
    public List getDevices() {
        return devices;
    }
    // Raw List as with organizations, so element types go unchecked.
    public void setDevices(List devices) {
        this.devices = devices;
    }
    @Transient
    private List devices;

    // Overload for a primitive; the int is boxed into the same id field that setId(Integer)
    // writes, so setId(5) picks this version while setId(null) can only reach the Integer one.
    public void setId(int id) {
        this.id = id;
    }

    // Unlike the other non-column members, this getter has neither @Transient nor @Column, so
    // under property access the provider treats token as a mapped property named token.
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    private String token;


    /**
     * f_history_password 历史密码
     */
    @Basic
    @JsonIgnore
    @Column(name = "f_history_password")
    public String getHistorytPassword() {
        return historyPassword;
    }

    // JPA and Jackson take the property name from the accessors, so queries and JSON see
    // historytPassword, spelled as it stands, while the field is historyPassword; the getter's
    // @JsonIgnore keeps it out of JSON.
    public void setHistorytPassword(String historyPassword) {
        this.historyPassword = historyPassword;
    }
    private String historyPassword;


    /**
     * f_last_pwd_update_time 最后一次修改密码的时间
     */
    @Basic
    @Column(name = "f_last_pwd_update_time")
    public Date getPwdLastUpdateTime() {
        return pwdLastUpdateTime;
    }

    public void setPwdLastUpdateTime(Date pwdLastUpdateTime) {
        this.pwdLastUpdateTime = pwdLastUpdateTime;
    }
    private Date pwdLastUpdateTime;



    // Two users are equal only when every listed mapped field matches; address, unit,
    // historyPassword, pwdLastUpdateTime, token and all @Transient members play no part, so users
    // differing only there compare equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() comparison means an instance of any subclass of TbsysUser never equals a
        // plain TbsysUser, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        TbsysUser tbsysUser = (TbsysUser) o;
        // Objects.equals treats two nulls as equal, so two unsaved users with null ids and
        // matching fields are equal. photo needs Arrays.equals because arrays compare by
        // reference: two distinct arrays holding {1, 2} are equal only by content.
        return Objects.equals(id, tbsysUser.id) &&
                Objects.equals(password, tbsysUser.password) &&
                Objects.equals(name, tbsysUser.name) &&
                Objects.equals(signpass, tbsysUser.signpass) &&
                Objects.equals(isdel, tbsysUser.isdel) &&
                Objects.equals(userposid, tbsysUser.userposid) &&
                Objects.equals(rname, tbsysUser.rname) &&
                Objects.equals(mapid, tbsysUser.mapid) &&
                Objects.equals(phonehome, tbsysUser.phonehome) &&
                Objects.equals(phonework, tbsysUser.phonework) &&
                Objects.equals(phonemobile, tbsysUser.phonemobile) &&
                Objects.equals(bday, tbsysUser.bday) &&
                Arrays.equals(photo, tbsysUser.photo) &&
                Objects.equals(email, tbsysUser.email) &&
                Objects.equals(imcode, tbsysUser.imcode) &&
                Objects.equals(impass, tbsysUser.impass) &&
                Objects.equals(ispaused, tbsysUser.ispaused) &&
                Objects.equals(desc, tbsysUser.desc) &&
                Objects.equals(isautoreceive, tbsysUser.isautoreceive) &&
                Objects.equals(islogin, tbsysUser.islogin) &&
                Objects.equals(layerlimit, tbsysUser.layerlimit) &&
                Objects.equals(imagecatalog, tbsysUser.imagecatalog) &&
                Objects.equals(sex, tbsysUser.sex) &&
                Objects.equals(iskey, tbsysUser.iskey) &&
                Objects.equals(createTime, tbsysUser.createTime) &&
                Objects.equals(appid, tbsysUser.appid) &&
                Objects.equals(state, tbsysUser.state) &&
                Objects.equals(usertype, tbsysUser.usertype) &&
                Objects.equals(hisid, tbsysUser.hisid) &&
                Objects.equals(depId, tbsysUser.depId) &&
                Objects.equals(businessType, tbsysUser.businessType) &&
                Objects.equals(regioncode, tbsysUser.regioncode) &&
                Objects.equals(post, tbsysUser.post);
    }

    // Hashes exactly the fields equals compares, so equal users always give equal codes.
    @Override
    public int hashCode() {
        // photo is kept out of Objects.hash because an array inside it would hash by identity; it
        // is folded in by content on the next line instead.
        int result = Objects.hash(id, password, name, signpass, isdel, userposid, rname, mapid, phonehome, phonework, phonemobile, bday, email, imcode, impass, ispaused, desc, isautoreceive, islogin, layerlimit, imagecatalog, sex, iskey, createTime, appid, state, usertype, hisid, depId, businessType, regioncode, post);
        // Arrays.hashCode(null) is 0, so a user without a photo ends with 31 * result. Since the
        // id is hashed too, a user put in a HashSet before it is persisted and then given its id
        // is no longer found there.
        result = 31 * result + Arrays.hashCode(photo);
        return result;
    }

}
