package com.prilevio.prilevio.common.bean;

/**
 * An on/off switch from api/dict/switch/*.
 */
public class SwitchBean extends BaseBean {

    private boolean dictvalue;

    public boolean isDictvalue() {
        return dictvalue;
    }
}
