/* Stand-in for the uni-app runtime (the host that loads this plug-in): only the members that the plug-in calls. */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
