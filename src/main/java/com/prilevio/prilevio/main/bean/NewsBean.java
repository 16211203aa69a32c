/*
 * Holds one list item's fields with getters only; nothing in this class sets or checks them, so a
 * String field may be null and a number field 0.
 */
package com.prilevio.prilevio.main.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * A news, video or topic item of a list. type 3 is a video; actiontime is the paging cursor.
 */
public class NewsBean extends BaseBean {

    private String id;
    private String title;
    private String subtitle;
    private String thumbnail;
    private int type;
    /**
     * A long, so a large cursor value is read back whole; a field never set stays 0.
     */
    private long actiontime;
    private long recommend;
    private String filepath;
    private String author;
    /**
     * Kept as a raw string; no date parsing happens here.
     */
    private String createtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }

    public long getActiontime() {
        return actiontime;
    }

    public long getRecommend() {
        return recommend;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreatetime() {
        return createtime;
    }
}
