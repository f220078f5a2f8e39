// Stand-in for the WeChat SDK (billing / sign-in): see WXAPIFactory; WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
