/* Stand-in for the TTLock Bluetooth SDK (it drives a real lock device, and no registry here serves it): only the members that the plug-in calls. */
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
}
