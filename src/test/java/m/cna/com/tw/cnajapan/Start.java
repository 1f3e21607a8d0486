package m.cna.com.tw.cnajapan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher activity as a user does (network on), lets the splash pass, follows
 * it into the main screen and prints what that screen shows. Run with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric reports a connected network by default, so the splash takes its online path.
        Act_Opener opener = Robolectric.buildActivity(Act_Opener.class).setup().get();
        ViewGroup content = opener.findViewById(android.R.id.content);
        // Expects the splash's first content child to be a TextView; anything else fails the cast.
        System.out.println("Splash shows: " + ((TextView) content.getChildAt(0)).getText());

        // The splash starts the main screen and then finishes, both on its own thread.
        for (int i = 0; i < 50 && !opener.isFinishing(); i++) {
            Thread.sleep(100);
        }
        // Null if the splash started nothing within the 5 s, and getComponent then throws.
        Intent next = shadowOf(opener).getNextStartedActivity();
        System.out.println("Splash started: " + next.getComponent().getClassName()
                + (opener.isFinishing() ? ", and finished" : ""));

        // Built from the splash's own intent, so the main screen gets whatever extras it sent.
        frags_WebView main = Robolectric.buildActivity(frags_WebView.class, next).setup().get();
        for (int id : new int[]{R.id.btn_home, R.id.btn_setting, R.id.btn_fontsize, R.id.btn_refresh, R.id.btn_exit}) {
            TextView button = main.findViewById(id);
            // Hidden buttons, settings and font size here, are skipped.
            if (button.isShown()) {
                System.out.println("Button: " + button.getText());
            }
        }
        WebView webView = main.findViewById(R.id.frag_webview);
        System.out.println("Web view loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
