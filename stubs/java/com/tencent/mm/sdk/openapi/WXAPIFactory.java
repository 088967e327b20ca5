// Stand-in for the WeChat SDK's WXAPIFactory (billing, not rebuilt here): there is no WeChat app
// on this device, so a request is logged under the tag "WXAPI" and nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // This only compares the ids, while the WeChat SDK registers the app with the
                // WeChat client.
                return appId.equals(id);
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.i("WXAPI", "PayReq " + req.appId + " " + req.prepayId + " not sent: no WeChat app");
                return false;
            }
        };
    }
}
