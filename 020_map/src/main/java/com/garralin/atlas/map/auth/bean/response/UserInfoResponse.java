/*
 * Holds a user's profile, set once in the constructor and read only through getters, so an
 * instance cannot change after it is built.
 */
package com.garralin.atlas.map.auth.bean.response;

/**
 * The signed-in user's profile.
 */
public class UserInfoResponse {

    private String userId;
    private String userName;
    private String photo;
    private String rName;
    private String phone;
    private String phoneWork;
    private String eMail;
    private String post;

    public UserInfoResponse(String userId, String userName, String photo, String rName, String phone, String phoneWork,
                            String eMail, String post) {
        this.userId = userId;
        this.userName = userName;
        this.photo = photo;
        this.rName = rName;
        this.phone = phone;
        this.phoneWork = phoneWork;
        this.eMail = eMail;
        this.post = post;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * The getters getrName and geteMail keep the field's lowercase first letter; renaming them may
     * change the property names that a serializer derives.
     */
    public String getrName() {
        return rName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneWork() {
        return phoneWork;
    }

    public String geteMail() {
        return eMail;
    }

    public String getPost() {
        return post;
    }
}
