package com.prilevio.prilevio.mine.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

/**
 * Device details sent with the device log and feedback. Every field is a String: the bean is
 * turned into request parameters through Gson, and its field names are the parameter keys.
 */
public class DeviceInfo extends BaseBean {

    private String userid;
    private String deviceId;
    private String distinctId;
    private String ip;
    private String platform;
    private String brand;
    private String phoneModle;
    private String osVersion;
    private String location;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPhoneModle(String phoneModle) {
        this.phoneModle = phoneModle;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
