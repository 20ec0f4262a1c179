/*
 * Drives the app from its launcher screen through each screen it opens, printing every screen with
 * its visible texts. start() first points the app at the in-JVM server through TestServer and
 * drops CommonDAO's static database through Host.freshProcess. It then launches WelcomeActivity
 * and loops: show the screen, agree to a visible privacy panel, fill and submit the login form
 * once if properties were given, wait through Host.nextStarted for the next intent that names a
 * component, and launch it. The loop stops on MainActivity_V2, on the login screen without
 * credentials, when nothing further starts, or after 12 steps.
 */
package com.mirerio.mix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanraTro.R;
import com.mirerio.mix.activity.login.LoginActivity;
import com.mirerio.mix.activity.login.WelcomeActivity;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README, "Start"): starts the stand-in server on this machine, then the app from its
 * launcher as the host does (the application object, WelcomeActivity, then each activity the app starts),
 * and prints each screen it reaches with its visible texts. -Dcode, -Daccount and -Dpassword are typed into
 * the login screen; the privacy consent, when shown, is agreed to.
 * Run: mvn -q test -Dtest=StartProgram [-Dcode=demo -Daccount=alice -Dpassword=alice123]
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() {
        // Must run before the app's classes read mix.server, so it comes ahead of freshProcess and
        // the first launch.
        String server = TestServer.start();
        print("stand-in server: " + server);
        Host.freshProcess();
        String code = System.getProperty("code"), account = System.getProperty("account"), password = System.getProperty("password");
        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // ShadowToast's count grows over the whole run, so this remembers how many were already
        // printed and each step reports only toasts shown since.
        int toasts = 0;
        // The cap of 12 screens keeps two screens that open each other from looping without end.
        for (int step = 0; step < 12; step++) {
            show(screen);
            if (screen instanceof MainActivity_V2) {
                break;
            }
            // The consent panel may be missing from the layout (null) or present but hidden; only
            // a shown one is tapped.
            View policy = screen.findViewById(R.id.layout_private_policy);
            if (policy != null && policy.isShown()) {
                print("  (tap: agree)");
                screen.findViewById(R.id.tv_agree).performClick();
            }
            if (screen instanceof LoginActivity) {
                // code also marks whether a login was tried: it is cleared after the first
                // attempt, so reaching a login screen again stops here instead of typing the same
                // values a second time.
                if (code == null) {
                    print("(no -Dcode/-Daccount/-Dpassword given: staying on the login screen)");
                    break;
                }
                ((EditText) screen.findViewById(R.id.login_edit_customer)).setText(code);
                ((EditText) screen.findViewById(R.id.login_edit_account)).setText(account);
                ((EditText) screen.findViewById(R.id.login_edit_pwd)).setText(password);
                print("  (typed code, account, password; tap: log in)");
                screen.findViewById(R.id.login_btn_login).performClick();
                code = null;
            }
            Intent next = null;
            try {
                // an intent without a component goes to the system (a permission request, the installer)
                while (next == null || next.getComponent() == null) {
                    // On the first pass next is still null and is only fetched; later passes print
                    // the system intent just skipped, then fetch the one after it.
                    if (next != null) {
                        print("  (to the system: " + next.getAction() + (next.getType() == null ? "" : " " + next.getType()) + ")");
                    }
                    next = Host.nextStarted(screen);
                }
            } catch (AssertionError e) {
                next = null;
            }
            // With 1 toast seen before and 2 now, the latest text is printed and 2 is kept; if two
            // toasts appear in one step only the latest is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                print("  toast: " + ShadowToast.getTextOfLatestToast());
                toasts = ShadowToast.shownToastCount();
            }
            if (next == null) {
                print("(no further screen)");
                break;
            }
            screen = Host.launch(next);
        }
    }

    /**
     * Prints the class name and the shown texts of the whole window; for an ActivityGroup it also
     * names the child activity that is current, if any.
     */
    private static void show(Activity a) {
        print("== screen: " + a.getClass().getName());
        texts(a.getWindow().getDecorView());
        if (a instanceof ActivityGroup) {
            Activity tab = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
            if (tab != null) {
                print("  (its tab: " + tab.getClass().getName() + ")");
            }
        }
    }

    /**
     * Depth-first walk; a hidden view ends the walk for its whole subtree, since nothing under it
     * can be shown.
     */
    private static void texts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // A plain TextView always uses its text, even when empty; only an empty EditText falls
            // back to its hint, so an empty field with hint "Account" prints as "[Account]".
            CharSequence s = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : t.getHint();
            // Null or whitespace-only texts are left out, which drops empty labels.
            if (s != null && s.toString().trim().length() > 0) {
                print("  " + (v instanceof EditText ? "[" + s + "]" : s.toString()));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void print(String s) {
        System.out.println(s);
    }
}
