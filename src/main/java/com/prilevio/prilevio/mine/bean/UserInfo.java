package com.prilevio.prilevio.mine.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * The user. Every field is a String: the bean is also sent as request parameters through Gson.
 * avatar is an http URL or the name of a built-in avatar drawable.
 */
public class UserInfo extends BaseBean {

    private String id;
    private String username;
    private String tellphone;
    private String summary;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTellphone() {
        return tellphone;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
