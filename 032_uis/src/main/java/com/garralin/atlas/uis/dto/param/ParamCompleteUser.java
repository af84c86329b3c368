/*
 * Holds the full set of attributes for one user as a plain bean: identity, contact details, status
 * flags, organization and region links, and a group of values excluded from persistence. Each
 * field is private and is reached through accessor methods. There is no validation, no conversion
 * and no link between fields. Most fields carry a Swagger description for the API docs, and the
 * rest carry none.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Transient;

@ApiModel(value = "用户属性类", description = "用户属性类")
public class ParamCompleteUser{
        /**
         * This is a primitive int, so it can never be null. A fresh object reports 0, and an id
         * that was never set cannot be told apart from an id of 0.
         */
        @ApiModelProperty(value = "主键")
        private int id;
        @ApiModelProperty(value = "用户名称")
        private String name;
        @ApiModelProperty(value = "指示信息")
        private String signpass;
        /**
         * isdel, ispaused and islogin are boxed Integer values, so each may be null, and null is
         * distinct from 0.
         */
        @ApiModelProperty(value = "用户是否删除状态")
        private Integer isdel;
        private Integer userposid;
        private String rname;
        private Integer mapid;
        @ApiModelProperty(value = "家庭电话")
        private String phonehome;
        @ApiModelProperty(value = "工作电话")
        private String phonework;
        @ApiModelProperty(value = "电话号码")
        private String phone;
        /**
         * bday and createTime use java.sql.Timestamp while deleteTime uses java.util.Date. Callers
         * must pass the exact type that each setter declares.
         */
        private Timestamp bday;
        /**
         * The array is held by reference: setPhoto keeps the caller's array and getPhoto hands
         * back that same array, so a change made on either side shows through.
         */
        @ApiModelProperty(value = "图片信息")
        private byte[] photo;
        @ApiModelProperty(value = "电子邮箱")
        private String email;
        private String imcode;
        private String impass;
        @ApiModelProperty(value = "是否停用")
        private Integer ispaused;
        @ApiModelProperty(value = "描述信息")
        private String desc;
        private Integer isautoreceive;
        @ApiModelProperty(value = "是否登录")
        private Integer islogin;
        private Integer layerlimit;
        private String imagecatalog;
        /**
         * sex is a Long while the other flags are Integer. No conversion happens here, so a caller
         * holding an Integer must widen it first.
         */
        @ApiModelProperty(value = "性别")
        private Long sex;
        /**
         * iskey, state and usertype are BigInteger values, so numbers of any size are kept without
         * overflow. Compare them with equals or compareTo, not ==.
         */
        private BigInteger iskey;
        @ApiModelProperty(value = "注册时间")
        private Timestamp createTime;
        @ApiModelProperty(value = "应用程序id")
        private Integer appid;
        @ApiModelProperty(value = "状态")
        private BigInteger state;
        @ApiModelProperty(value = "用户类别")
        private BigInteger usertype;
        private Integer hisid;
        /**
         * This starts as an empty string, so a fresh object returns "" rather than null from
         * getDepId. Only an explicit setDepId(null) makes it null.
         */
        @ApiModelProperty(value = "机构id")
        private String depId = "";
        /**
         * businessType is a Short, the narrowest numeric field here, so only values from -32768 to
         * 32767 fit.
         */
        @ApiModelProperty(value = "单位类别")
        private Short businessType;
        @ApiModelProperty(value = "注册码")
        private String regioncode;
        @ApiModelProperty(value = "岗位信息")
        private String post;
        @Transient
        private String pswtip;
        @Transient
        private String accid;
        @ApiModelProperty(value = "图片id")
        @Transient
        private String imgid;
        @ApiModelProperty(value = "区域id")
        @Transient
        private String regionIds;
        @ApiModelProperty(value = "组织机构id")
        @Transient
        private String orgIds;
        @ApiModelProperty(value = "设备id")
        @Transient
        private String deviceId;
        @ApiModelProperty(value = "注销原因")
        @Transient
        private String logoffReson;
        @ApiModelProperty(value = "机构码")
        @Transient
        private String depNo;
        @Transient
        private String sjsf;
        @ApiModelProperty(value = "注销时间")
        @Transient
        private Date deleteTime;

        public int getId() {
            return id;
        }

        /**
         * This takes a primitive, so passing a null Integer here throws a NullPointerException on
         * unboxing.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSignpass() {
            return signpass;
        }

        public void setSignpass(String signpass) {
            this.signpass = signpass;
        }

        public Integer getIsdel() {
            return isdel;
        }

        public void setIsdel(Integer isdel) {
            this.isdel = isdel;
        }

        public Integer getUserposid() {
            return userposid;
        }

        public void setUserposid(Integer userposid) {
            this.userposid = userposid;
        }

        public String getRname() {
            return rname;
        }

        public void setRname(String rname) {
            this.rname = rname;
        }

        public Integer getMapid() {
            return mapid;
        }

        public void setMapid(Integer mapid) {
            this.mapid = mapid;
        }

        public String getPhonehome() {
            return phonehome;
        }

        public void setPhonehome(String phonehome) {
            this.phonehome = phonehome;
        }

        public String getPhonework() {
            return phonework;
        }

        public void setPhonework(String phonework) {
            this.phonework = phonework;
        }

        /**
         * Returns the phone field. Under JavaBeans naming, this getter defines a read property
         * named phonemobile, while setPhone defines a write property named phone. Tools that pair
         * getters with setters by name therefore see two separate properties, and a value set as
         * phone is read back as phonemobile.
         */
        public String getPhonemobile() {
            return phone;
        }

        /**
         * This writes the same field that getPhonemobile reads. For example, setPhone("123")
         * followed by getPhonemobile() returns "123".
         */
        public void setPhone(String phone) {
            this.phone = phone;
        }

        public Timestamp getBday() {
            return bday;
        }

        /**
         * Timestamp is mutable and is kept by reference, so a later change the caller makes to the
         * passed object also alters bday.
         */
        public void setBday(Timestamp bday) {
            this.bday = bday;
        }

        public byte[] getPhoto() {
            return photo;
        }

        public void setPhoto(byte[] photo) {
            this.photo = photo;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getImcode() {
            return imcode;
        }

        public void setImcode(String imcode) {
            this.imcode = imcode;
        }

        public String getImpass() {
            return impass;
        }

        public void setImpass(String impass) {
            this.impass = impass;
        }

        public Integer getIspaused() {
            return ispaused;
        }

        public void setIspaused(Integer ispaused) {
            this.ispaused = ispaused;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public Integer getIsautoreceive() {
            return isautoreceive;
        }

        public void setIsautoreceive(Integer isautoreceive) {
            this.isautoreceive = isautoreceive;
        }

        public Integer getIslogin() {
            return islogin;
        }

        public void setIslogin(Integer islogin) {
            this.islogin = islogin;
        }

        public Integer getLayerlimit() {
            return layerlimit;
        }

        public void setLayerlimit(Integer layerlimit) {
            this.layerlimit = layerlimit;
        }

        public String getImagecatalog() {
            return imagecatalog;
        }

        public void setImagecatalog(String imagecatalog) {
            this.imagecatalog = imagecatalog;
        }

        public Long getSex() {
            return sex;
        }

        public void setSex(Long sex) {
            this.sex = sex;
        }

        public BigInteger getIskey() {
            return iskey;
        }

        /**
         * BigInteger is immutable, so the stored value cannot change behind this object once it is
         * set.
         */
        public void setIskey(BigInteger iskey) {
            this.iskey = iskey;
        }

        public Timestamp getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Timestamp createTime) {
            this.createTime = createTime;
        }

        public Integer getAppid() {
            return appid;
        }

        public void setAppid(Integer appid) {
            this.appid = appid;
        }

        public BigInteger getState() {
            return state;
        }

        public void setState(BigInteger state) {
            this.state = state;
        }

        public BigInteger getUsertype() {
            return usertype;
        }

        public void setUsertype(BigInteger usertype) {
            this.usertype = usertype;
        }

        public Integer getHisid() {
            return hisid;
        }

        public void setHisid(Integer hisid) {
            this.hisid = hisid;
        }

        public String getDepId() {
            return depId;
        }

        /**
         * Whatever is passed, including null, replaces the empty-string default that the field
         * starts with.
         */
        public void setDepId(String depId) {
            this.depId = depId;
        }

        public Short getBusinessType() {
            return businessType;
        }

        public void setBusinessType(Short businessType) {
            this.businessType = businessType;
        }

        public String getRegioncode() {
            return regioncode;
        }

        public void setRegioncode(String regioncode) {
            this.regioncode = regioncode;
        }

        public String getPost() {
            return post;
        }

        public void setPost(String post) {
            this.post = post;
        }

        public String getPswtip() {
            return pswtip;
        }

        public void setPswtip(String pswtip) {
            this.pswtip = pswtip;
        }

        public String getAccid() {
            return accid;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public String getImgid() {
            return imgid;
        }

        public void setImgid(String imgid) {
            this.imgid = imgid;
        }

        public String getRegionIds() {
            return regionIds;
        }

        public void setRegionIds(String regionIds) {
            this.regionIds = regionIds;
        }

        public String getOrgIds() {
            return orgIds;
        }

        public void setOrgIds(String orgIds) {
            this.orgIds = orgIds;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getLogoffReson() {
            return logoffReson;
        }

        public void setLogoffReson(String logoffReson) {
            this.logoffReson = logoffReson;
        }

        public String getDepNo() {
            return depNo;
        }

        public void setDepNo(String depNo) {
            this.depNo = depNo;
        }

        public String getSjsf() {
            return sjsf;
        }

        public void setSjsf(String sjsf) {
            this.sjsf = sjsf;
        }

        /**
         * The Date is stored and returned as is. A caller who changes the returned Date changes
         * this object's value too.
         */
        public Date getDeleteTime() {
            return deleteTime;
        }

        public void setDeleteTime(Date deleteTime) {
            this.deleteTime = deleteTime;
        }
}
