/*
 * Read-only holder for one comment: its text, its author as a UserInfo, and an update time kept as
 * an unparsed string.
 */
package com.prilevio.prilevio.main.bean;

import com.prilevio.prilevio.common.bean.BaseBean;
import com.prilevio.prilevio.mine.bean.UserInfo;

/**
 * A comment with its author.
 */
public class CommentBean extends BaseBean {

    private UserInfo user;
    private String comment;
    private String updatetime;

    public UserInfo getUser() {
        return user;
    }

    public String getComment() {
        return comment;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
