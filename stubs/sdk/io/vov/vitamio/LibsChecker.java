// Stand-in for Vitamio's core (io.vov.vitamio): the check that its native libraries are unpacked. Here no
// native library is needed (android.media.MediaPlayer plays), so the check always passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
