/*
 * Read-only carrier of the bucket name, endpoint, key pair, session token and path prefix for an
 * upload. The class never assigns its fields, so each getter returns null until the object is
 * filled from outside.
 */
package com.prilevio.prilevio.common.bean;

/**
 * Temporary upload credentials from api/oss/sts.
 */
public class OssStsBean extends BaseBean {

    private String bucketname;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String pathPrefix;

    public String getBucketname() {
        return bucketname;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }
}
