package com.prilevio.prilevio.common.bean;

/**
 * One row of a mixed list: type is the row's view type, data a String title, NewsBean or
 * CommentBean.
 */
public class ComposeBean {

    private final int type;
    private final Object data;

    public ComposeBean(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
