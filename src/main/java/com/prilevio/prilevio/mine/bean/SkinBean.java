package com.prilevio.prilevio.mine.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * A skin choice: its label and its colour string such as "#1D98E3".
 */
public class SkinBean extends BaseBean {

    private final String name;
    private final String value;

    public SkinBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
