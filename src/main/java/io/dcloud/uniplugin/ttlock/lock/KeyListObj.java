package io.dcloud.uniplugin.ttlock.lock;

import java.util.ArrayList;

/**
 * The key list reply of the TTLock cloud.
 */
public class KeyListObj {
    private ArrayList<KeyObj> list;

    public ArrayList<KeyObj> getList() {
        return list;
    }
}
