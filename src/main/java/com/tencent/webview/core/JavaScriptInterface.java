/*
 * Marker annotation with no members, documented and targeting API 17.
 */
package com.tencent.webview.core;

import android.annotation.TargetApi;

import java.lang.annotation.Documented;

@Documented
@TargetApi(value = 17)
@JavaScriptInterface
public @interface JavaScriptInterface {
}
