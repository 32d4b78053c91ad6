/* Stand-in for the uni-app runtime (the host that loads this plug-in): only the members that the plug-in calls. */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
