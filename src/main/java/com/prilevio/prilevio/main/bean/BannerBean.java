package com.prilevio.prilevio.main.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * A carousel item: its picture and the page it opens.
 */
public class BannerBean extends BaseBean {

    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
