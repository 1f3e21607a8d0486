/*
 * Runs the app's real activities under Robolectric as the app links them: the splash, the main web
 * view screen with its Japanese button bar, link and script-window routing, and the image popup.
 * Going offline is simulated by clearing the active network on the ConnectivityManager shadow,
 * either before an activity is built, to hit startup checks, or after, to hit button checks.
 * Dialogs are found as the latest alert dialog, checked by title and dismissed by a button press,
 * after which the main looper is idled so the click's effects land before the assertions.
 */
package m.cna.com.tw.cnajapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import common.activity.Act_PupupWebView;

/** The app's jobs, through its real activities as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The URL the main screen loads on start, with its tracking query; the home button loads the
     * bare site root instead.
     */
    static final String START_URL = "http://news-site.example/?utm_source=mobile&utm_medium=app&utm_campaign=android";

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection; it lasts until the test ends.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The shown dialog, checked for its title; then its button is pressed. */
    static AlertDialog pressDialog(String title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Runs work the button click posted, such as finishing the activity, before the caller
        // asserts on it.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    static frags_WebView main() {
        // Setup runs onCreate, which loads the start URL or, when offline, opens the no-connection
        // dialog.
        return Robolectric.buildActivity(frags_WebView.class).setup().get();
    }

    static WebView webView(Activity activity) {
        // The popup activity's layout uses the same web view id, so this also finds the popup's
        // view.
        return activity.findViewById(R.id.frag_webview);
    }

    @Test
    public void splash_online_opensMainScreenAndFinishes() throws Exception {
        Act_Opener opener = Robolectric.buildActivity(Act_Opener.class).setup().get();
        // The splash starts the main screen and then finishes, both on its own thread.
        for (int i = 0; i < 50 && !opener.isFinishing(); i++) {
            Thread.sleep(100);
        }
        Intent next = shadowOf(opener).getNextStartedActivity();
        assertEquals(frags_WebView.class.getName(), next.getComponent().getClassName());
        assertTrue(opener.isFinishing());
    }

    @Test
    public void splash_offline_showsNoNetDialogWhoseOkFinishes() {
        goOffline();
        Act_Opener opener = Robolectric.buildActivity(Act_Opener.class).setup().get();
        // Offline the splash stays open until the dialog's OK finishes it, and no next activity is
        // started.
        assertFalse(opener.isFinishing());
        pressDialog("ネットワーク未接続", DialogInterface.BUTTON_POSITIVE);
        assertTrue(opener.isFinishing());
        assertNull(shadowOf(opener).getNextStartedActivity());
    }

    @Test
    public void mainScreen_loadsStartUrlWithJapaneseBar() {
        frags_WebView activity = main();
        WebView webView = webView(activity);
        assertEquals(START_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("ホーム", ((TextView) activity.findViewById(R.id.btn_home)).getText().toString());
        assertEquals("更新", ((TextView) activity.findViewById(R.id.btn_refresh)).getText().toString());
        assertEquals("終了", ((TextView) activity.findViewById(R.id.btn_exit)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_home).isShown());
        // Settings and font size are hidden on this screen while home, refresh and exit are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_fontsize).getVisibility());
    }

    @Test
    public void mainScreen_offline_showsNoNetDialogWhoseOkFinishes() {
        goOffline();
        frags_WebView activity = main();
        // Offline at startup nothing is loaded into the web view.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        pressDialog("ネットワーク未接続", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttons_homeAndRefresh() {
        frags_WebView activity = main();
        WebView webView = webView(activity);
        activity.findViewById(R.id.btn_home).performClick();
        assertEquals("http://news-site.example/", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.btn_refresh).performClick();
        // Refresh reloads the current page once rather than loading a URL again.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void buttons_offline_showNoNetDialogAndStay() {
        frags_WebView activity = main();
        WebView webView = webView(activity);
        goOffline();
        activity.findViewById(R.id.btn_home).performClick();
        pressDialog("ネットワーク未接続", DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.btn_refresh).performClick();
        pressDialog("ネットワーク未接続", DialogInterface.BUTTON_POSITIVE);
        // Offline, both buttons show the dialog instead of acting: the URL stays the start URL and
        // no reload happens. Here OK does not finish the activity, unlike at startup.
        assertEquals(START_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void buttons_exitDialog_cancelStays_okFinishes() {
        frags_WebView activity = main();
        activity.findViewById(R.id.btn_exit).performClick();
        // The negative button only closes the dialog; the positive one finishes the activity.
        pressDialog("終了", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_exit).performClick();
        pressDialog("終了", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void back_goesBackInHistory_thenOffersExit() {
        frags_WebView activity = main();
        WebView webView = webView(activity);
        // Two history entries make going back possible once.
        shadowOf(webView).pushEntryToHistory(START_URL);
        shadowOf(webView).pushEntryToHistory("http://news-site.example/story");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        // Once there is no history left, back no longer calls goBack and opens the exit dialog
        // instead.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        pressDialog("終了", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void links_shareOpensOutside_otherLoads_facebookCloseLoadsJapaneseSite() {
        frags_WebView activity = main();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // True means the web view does not load the mail link; it goes out as an ACTION_VIEW
        // intent with the same URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:desk@news-site.example"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("mailto:desk@news-site.example", share.getDataString());

        // False, yet the URL is recorded as loaded, so the client loads ordinary links into the
        // view itself and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://news-site.example/a"));
        assertEquals("http://news-site.example/a", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // When the Facebook close-popup page finishes loading, the client loads the Japanese site.
        client.onPageFinished(webView, "https://www.facebook.com/plugins/close_popup.php?version=1");
        assertEquals("http://m.japanese-news.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void windowsOpenedByScript_routeImagesSharesAndOthers() {
        frags_WebView activity = main();
        WebView webView = webView(activity);
        // Multiple windows must be on for script to open windows through onCreateWindow.
        assertTrue(webView.getSettings().supportMultipleWindows());
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        // The child web view handed back through the transport is hidden; its own client decides
        // where each URL goes.
        WebView child = transport.getWebView();
        assertEquals(View.GONE, child.getVisibility());
        WebViewClient client = shadowOf(child).getWebViewClient();

        // The upper-case extension and the query string still count as an image.
        String image = "http://news-site.example/photo.JPG?x=1";
        assertTrue(client.shouldOverrideUrlLoading(child, image));
        // An image opens the popup activity for result with request code 1, carrying the URL as an
        // extra.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_PupupWebView.class.getName(), popup.getComponent().getClassName());
        assertEquals(image, popup.getStringExtra(Act_PupupWebView.EXTRA_WEBVIEW_URL));

        // A share link opens outside the app as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(child, "https://plus.google.com/share?url=http://news-site.example/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Any other URL returns false and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(child, "http://news-site.example/b"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void popup_loadsUrl_reloadsOnlyOnOkForRequestOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_PupupWebView.class)
                .putExtra(Act_PupupWebView.EXTRA_WEBVIEW_URL, "http://news-site.example/photo.jpg");
        Act_PupupWebView popup = Robolectric.buildActivity(Act_PupupWebView.class, intent).setup().get();
        WebView webView = webView(popup);
        assertEquals("http://news-site.example/photo.jpg", shadowOf(webView).getLastLoadedUrl());

        // Only request code 1 with RESULT_OK reloads the popup's page; a cancelled result leaves
        // the count at 0.
        shadowOf(popup).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        shadowOf(popup).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
