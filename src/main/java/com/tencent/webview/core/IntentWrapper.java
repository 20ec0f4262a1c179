/*
 * Holds a static Intent field and a method that does nothing.
 */
package com.tencent.webview.core;

import android.content.Intent;

public class IntentWrapper {

    private static Intent intent;

    public static void initNewIntent( String text){
    }
}
