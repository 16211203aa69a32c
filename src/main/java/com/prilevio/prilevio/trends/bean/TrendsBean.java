/*
 * Holds one post with its author, upvote state and media; only the author, the upvote flag and the
 * upvote count have setters, so only those can change on an existing object.
 */
package com.prilevio.prilevio.trends.bean;

import com.prilevio.prilevio.common.bean.BaseBean;
import com.prilevio.prilevio.mine.bean.UserInfo;

/**
 * A post. fileType 1 means fileUrl holds comma-separated picture URLs; any other value means one
 * video URL.
 */
public class TrendsBean extends BaseBean {

    /**
     * A long here, unlike the String ids of the news beans.
     */
    private long id;
    private UserInfo user;
    /**
     * selfUpvote and upvote have separate setters and nothing here ties them together, so a caller
     * changing one must keep the other in step.
     */
    private boolean selfUpvote;
    private long upvote;
    private int fileType;
    private String fileUrl;
    private String content;

    public long getId() {
        return id;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public boolean isSelfUpvote() {
        return selfUpvote;
    }

    public void setSelfUpvote(boolean selfUpvote) {
        this.selfUpvote = selfUpvote;
    }

    public long getUpvote() {
        return upvote;
    }

    public void setUpvote(long upvote) {
        this.upvote = upvote;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getContent() {
        return content;
    }
}
