/*
 * Declares a public class that has no fields or methods.
 */
package com.tencent.webview.core;

public class MyX5WebViewPreWrapper {
	
}
