package com.mirerio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.lanraTro.R;
import com.mirerio.mix.util.PushUtils;
import com.mirerio.mix.wechat.MixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host creates the application object from the manifest, with the packaged resources behind R. */
@RunWith(RobolectricTestRunner.class)
public class BuildHostTest {

    @Test
    public void applicationStartsFromManifestWithPackagedResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MixApplication.class, app.getClass());
        assertNotNull(MixApplication.api);
        assertEquals("wx0000000000000000", PushUtils.getMetaValue(app, "wechat_app_id"));
        assertEquals("No network connection", app.getString(R.string.noLink));
    }
}
