// Stand-in for Baidu mobile statistics (com.baidu.mobstat, an analytics service that can't be had here):
// only the members the app calls; it accepts the calls and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setOn(Context context, int exceptionType) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int timeInterval, boolean onlyWifi) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
    }

    public static void onEventStart(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }
}
