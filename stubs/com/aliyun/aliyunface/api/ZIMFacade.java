/* Stand-in for the Aliyun face SDK (it needs a camera and Aliyun's identity service, and no registry here serves it): only the members that the plug-in calls. */
package com.aliyun.aliyunface.api;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class ZIMFacade {
    public static void install(Context context) {
    }

    /** JSON text that describes this app and device. */
    public static String getMetaInfos(Context context) {
        JSONObject meta = new JSONObject(true);
        meta.put("appName", context.getPackageName());
        meta.put("deviceManufacturer", Build.MANUFACTURER);
        meta.put("deviceModel", Build.MODEL);
        meta.put("osName", "Android");
        meta.put("osVersion", Build.VERSION.RELEASE);
        return meta.toJSONString();
    }

    public void verify(String certifyId, boolean useMsgBox, HashMap<String, String> extParams, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        if (certifyId == null || certifyId.isEmpty()) {
            response.code = 1001;
            response.msg = "certifyId is missing";
        } else {
            response.code = 1000;
            response.msg = "verified " + certifyId;
        }
        callback.response(response);
    }
}
