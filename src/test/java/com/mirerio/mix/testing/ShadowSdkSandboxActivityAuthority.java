/*
 * Answers false to every sandbox-activity check, so starting a child activity of an ActivityGroup
 * never reaches the package manager call that Robolectric lacks.
 */
package com.mirerio.mix.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap under SDK 35: starting a child activity of an ActivityGroup asks this authority, which needs
 * PackageManager.getSdkSandboxPackageName, a call Robolectric's package manager lacks. No intent of this
 * app is a sandbox activity intent.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
