/* Stand-in for the uni-app runtime (the host that loads this plug-in): only the members that the plug-in calls. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
