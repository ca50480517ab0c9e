/*
 * Holds one user of a search reply. Gson fills the private fields named in @SerializedName, and
 * since no constructor is declared it uses Java's implicit one. The fields are boxed, so each
 * stays null when its key is absent.
 */
package com.dalvatix.khabriya.models;

import com.google.gson.annotations.SerializedName;

/**
 * One user of a user search. Written in Java because callers use both the isfollowing property and
 * setIsfollowing().
 */
public class UsersItems {

    @SerializedName("id")
    private Integer id;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("verified")
    private Boolean verified;

    @SerializedName("isfollowing")
    private Boolean isfollowing;

    public Integer getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public Boolean getVerified() {
        return verified;
    }

    /**
     * Kotlin sees this getter and setIsfollowing together as a var property named isfollowing.
     */
    public Boolean getIsfollowing() {
        return isfollowing;
    }

    public void setIsfollowing(Boolean isfollowing) {
        this.isfollowing = isfollowing;
    }
}
