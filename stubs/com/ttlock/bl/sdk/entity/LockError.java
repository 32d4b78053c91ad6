/* Stand-in for the TTLock Bluetooth SDK (it drives a real lock device, and no registry here serves it): only the members that the plug-in calls. */
package com.ttlock.bl.sdk.entity;

public enum LockError {
    SERVICE_NOT_PREPARED("bluetooth service is not prepared"),
    BLUETOOTH_OFF("bluetooth is off"),
    INVALID_MAC("lockMac is not a bluetooth address"),
    INVALID_LOCK_DATA("lockData is empty");

    private final String description;

    LockError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
