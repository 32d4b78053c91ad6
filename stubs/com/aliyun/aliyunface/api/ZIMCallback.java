/* Stand-in for the Aliyun face SDK (it needs a camera and Aliyun's identity service, and no registry here serves it): only the members that the plug-in calls. */
package com.aliyun.aliyunface.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
