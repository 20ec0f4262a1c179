// Stand-in for Baidu push (com.baidu.android.pushservice, a push service that can't be had here):
// only the members the app calls; it accepts the calls and delivers no messages.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void stopWork(Context context) {
    }
}
