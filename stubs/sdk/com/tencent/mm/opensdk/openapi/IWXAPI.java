// Stand-in for the WeChat open SDK (a sign-in service that can't be had here): only the members the app calls.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);
}
