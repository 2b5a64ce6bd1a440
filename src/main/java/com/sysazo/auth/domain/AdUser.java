/*
 * Holds the outcome of a directory lookup. It carries either six user attributes read from a map,
 * with success true and message "success", or a failure message alone, with success false and
 * every attribute left null. There are no setters, so an instance never changes after
 * construction.
 */
package com.sysazo.auth.domain;

import java.util.HashMap;

public class AdUser {
    private String displayName;
    private String cn;
    private String mobile;
    private String mail;
    private String telephoneNumber;
    private String title;
    private String message;
    private boolean success;

    /**
     * Each value is cast to String, so a key holding another type throws ClassCastException. A
     * missing key leaves its field null, and any other entries in the map are ignored.
     */
    public AdUser(HashMap<String, Object> user) {
        this.displayName = (String)user.get("displayName");
        this.cn = (String)user.get("cn");
        this.mobile = (String)user.get("mobile");
        this.mail = (String)user.get("mail");
        this.telephoneNumber = (String)user.get("telephoneNumber");
        this.title = (String)user.get("title");
        this.success = true;
        this.message = "success";
    }

    /**
     * This is the constructor every failure path uses. Success stays false and all six attribute
     * fields keep their default null.
     */
    public AdUser(String message) {
        this.success = false;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdUser{" +
                "displayName='" + this.displayName + '\'' +
                ", cn='" + this.cn + '\'' +
                ", mobile='" + this.mobile + '\'' +
                ", mail='" + this.mail + '\'' +
                ", telephoneNumber='" + this.telephoneNumber + '\'' +
                ", title='" + this.title + '\'' +
                ", message='" + this.message + '\'' +
                ", success=" + this.success +
                '}';
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCn() {
        return cn;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMail() {
        return mail;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
