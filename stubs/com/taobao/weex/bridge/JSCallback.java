/* Stand-in for the uni-app runtime (the host that loads this plug-in): only the members that the plug-in calls. */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
