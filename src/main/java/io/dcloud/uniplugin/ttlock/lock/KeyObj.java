package io.dcloud.uniplugin.ttlock.lock;

/**
 * One key of the account, as the key list of the TTLock cloud gives it.
 */
public class KeyObj {
    private int lockId;
    private String lockMac;
    private String lockData;

    public int getLockId() {
        return lockId;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getLockData() {
        return lockData;
    }

    public void setLockData(String lockData) {
        this.lockData = lockData;
    }
}
