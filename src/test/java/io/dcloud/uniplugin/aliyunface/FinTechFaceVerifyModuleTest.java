/*
 * Robolectric tests of FinTechFaceVerifyModule: the reply verify gives with and without a
 * certifyId, and the JSON text of getMetaInfo.
 */
package io.dcloud.uniplugin.aliyunface;

import static io.dcloud.uniplugin.PluginExample.call;
import static io.dcloud.uniplugin.PluginExample.params;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinTechFaceVerifyModuleTest {
    private final FinTechFaceVerifyModule module = new FinTechFaceVerifyModule();

    {
        // An instance initializer, so each test method gets a module with its own WXSDKInstance on
        // the application context; no Activity is needed.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void verifyAnswersTheResponseWithRetCodeAndRetMessageSub() throws Exception {
        JSONObject out = (JSONObject) call(reply -> module.verify(params("certifyId", "c1", "bizCode", "FACE"), reply::set));
        // Expects code and msg repeated as retCode and retMessageSub, with 1000 when a certifyId
        // is given and 1001 with its message when it is absent.
        assertEquals(1000, out.get("retCode"));
        assertEquals(out.get("code"), out.get("retCode"));
        assertEquals(out.get("msg"), out.get("retMessageSub"));

        out = (JSONObject) call(reply -> module.verify(params("bizCode", "FACE"), reply::set));
        assertEquals(1001, out.get("retCode"));
        assertEquals("certifyId is missing", out.get("retMessageSub"));
    }

    @Test
    public void getMetaInfoDescribesThisApp() {
        JSONObject meta = JSON.parseObject(module.getMetaInfo());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), meta.get("appName"));
    }
}
