package io.dcloud.uniplugin.ttlock.model;

/**
 * The login reply of the TTLock cloud: errcode 0 and an access token, or errcode and errmsg.
 */
public class AccountInfo {
    public int errcode;
    public String errmsg;
    private String access_token;
    private String md5Pwd;

    public String getAccess_token() {
        return access_token;
    }

    public void setMd5Pwd(String md5Pwd) {
        this.md5Pwd = md5Pwd;
    }
}
