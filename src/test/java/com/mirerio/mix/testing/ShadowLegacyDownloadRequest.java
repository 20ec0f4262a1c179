/*
 * Stands in for DownloadManager.Request.setDestinationInExternalPublicDir under Robolectric so
 * that, for an app targeting below 29 on legacy storage, any dirType becomes a folder under shared
 * storage, not only a standard one.
 */
package com.mirerio.mix.testing;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Host gap under SDK 35: Robolectric's request takes only the standard public folders, as the download provider
 * does for an app on scoped storage. For an app that targets below 29 on legacy storage the framework makes the
 * folder itself under the shared storage, as this does.
 */
@Implements(DownloadManager.Request.class)
public class ShadowLegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Override
    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        // A target of 29 or more, or non-legacy storage, keeps Robolectric's own handling.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 29 || !Environment.isExternalStorageLegacy()) {
            return super.setDestinationInExternalPublicDir(dirType, subPath);
        }
        // After Host.freshProcess the base is ConfigUtil.ROOT_SRC, so dirType "abc" with subPath
        // "x.zip" leads to ROOT_SRC/abc/x.zip.
        File dir = new File(Environment.getExternalStorageDirectory(), dirType);
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        // Returns the real request, so chained calls on it keep working.
        return request;
    }
}
