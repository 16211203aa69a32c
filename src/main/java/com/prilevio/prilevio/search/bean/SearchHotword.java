package com.prilevio.prilevio.search.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * The hot search words, comma separated.
 */
public class SearchHotword extends BaseBean {

    private String dictvalue;

    public String getDictvalue() {
        return dictvalue;
    }
}
