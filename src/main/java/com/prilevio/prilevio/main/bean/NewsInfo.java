/*
 * Read-only holder for one article's detail fields, each a String with a getter only, so any of
 * them may be null.
 */
package com.prilevio.prilevio.main.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * An article's detail; content is its HTML body.
 */
public class NewsInfo extends BaseBean {

    private String id;
    private String title;
    private String subtitle;
    private String classid;
    private String author;
    private String createtime;
    /**
     * Null if never set; RichWebView.setShow, for one, turns null into an empty body.
     */
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getClassid() {
        return classid;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getContent() {
        return content;
    }
}
