/*
 * Declares a public class that has no fields or methods.
 */
package com.tencent.webview.core;

public class X5WebViewDataBase {

}
