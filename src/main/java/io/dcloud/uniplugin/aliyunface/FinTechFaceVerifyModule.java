/*
 * Exposes face verification to the JavaScript side as a Weex module. getMetaInfo installs
 * ZIMFacade on the instance context and returns its meta info string, off the UI thread. verify
 * copies every params entry into a string map, starts verification for params' certifyId, and
 * passes the response to callback.
 */
package io.dcloud.uniplugin.aliyunface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.aliyunface.api.ZIMCallback;
import com.aliyun.aliyunface.api.ZIMFacade;
import com.aliyun.aliyunface.api.ZIMFacadeBuilder;
import com.aliyun.aliyunface.api.ZIMResponse;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

public class FinTechFaceVerifyModule extends WXModule {

  @JSMethod(uiThread = false)
  public String getMetaInfo() {
    ZIMFacade.install(mWXSDKInstance.getContext());
    return ZIMFacade.getMetaInfos(mWXSDKInstance.getContext());
  }

  @JSMethod(uiThread = true)
  public void verify(JSONObject params, final JSCallback callback) {
    HashMap<String, String> extParam = new HashMap<String,String>();
    for (String key: params.keySet()) {
      // Each value is read with getString, so every entry reaches extParam as text, certifyId
      // included.
      extParam.put(key, params.getString(key));
    }
    String certifyId = params.getString("certifyId");

    ZIMFacadeBuilder.create(mWXSDKInstance.getContext()).verify(certifyId, false, extParam, new ZIMCallback() {
      public boolean response(ZIMResponse response) {
        // The whole response is turned into a JSON object, and its code and msg are also copied
        // under retCode and retMessageSub.
        JSONObject result = (JSONObject) JSON.toJSON(response);
        result.put("retCode", response.code);
        result.put("retMessageSub", response.msg);
        callback.invoke(result);
        return true;
      }
    });
  }
}
