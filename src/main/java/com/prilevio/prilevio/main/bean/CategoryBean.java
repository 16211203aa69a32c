package com.prilevio.prilevio.main.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * A news category; its id is the classid of the news list.
 */
public class CategoryBean extends BaseBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
