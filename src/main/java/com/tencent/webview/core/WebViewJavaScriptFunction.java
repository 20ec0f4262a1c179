/*
 * Single-method callback interface that receives a string argument named json.
 */
package com.tencent.webview.core;

public interface WebViewJavaScriptFunction {
	public void onJsFunctionCalled(String json);
}
