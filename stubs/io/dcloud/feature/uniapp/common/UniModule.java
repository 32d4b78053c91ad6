/* Stand-in for the uni-app runtime (the host that loads this plug-in): only the members that the plug-in calls. */
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.common.WXModule;

public class UniModule extends WXModule {
    public void onActivityDestroy() {
    }
}
