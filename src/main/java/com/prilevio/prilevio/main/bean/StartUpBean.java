/*
 * Read-only holder of the start-up image string, with a getter and no setter.
 */
package com.prilevio.prilevio.main.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * The start-up picture.
 */
public class StartUpBean extends BaseBean {

    private String image;

    public String getImage() {
        return image;
    }
}
