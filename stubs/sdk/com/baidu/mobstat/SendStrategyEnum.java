// Stand-in for Baidu mobile statistics (com.baidu.mobstat): the log sending strategies the app names.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
