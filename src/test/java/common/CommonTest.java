/*
 * Calls the common library's helpers directly under Robolectric and checks what each returns,
 * draws or shows: the count badge on a layered icon, field validation errors, an HTTP GET,
 * preferences, internal storage, unit and string helpers, the progress toggle, a square image
 * view, the web view button bar and the language-specific dialogs. Each test builds its own
 * fixtures. The application context is shared, so preference and file writes go to the same app
 * storage. Dialogs are read back as the latest alert dialog, which is why each check follows
 * directly after the call that opens the dialog.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cna.common.tool.R;
import common.badge.BadgeDrawable;
import common.customview.SquareImageView;
import common.frag.Frag_WebViewBtns;
import common.tool.Enums;
import common.tool.Tools;

/** The common code's jobs, called as a library. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /** A host of the button bar in English that records what reaches its listener. */
    public static class Host extends FragmentActivity implements Frag_WebViewBtns.OnListener {
        /**
         * Names of the callbacks that reached the host, in click order; the button-bar test
         * compares the whole list, so order and count both matter.
         */
        final List<String> pressed = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must supply fragment_container before the transaction below can add the
            // bar into it.
            setContentView(R.layout.frags_webview);
            // With these arguments the button-bar test expects all five buttons to be visible with
            // English labels.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    Frag_WebViewBtns.NewInstance(true, true, Enums.LANGUAGE.English)).commit();
        }

        /**
         * Exit has no callback here: the test expects the list to stop at these four entries and
         * an exit dialog to appear instead.
         */
        public void OnPressBtnHome() { pressed.add("home"); }
        public void OnPressBtnSetting() { pressed.add("setting"); }
        public void OnPressBtnFontSize() { pressed.add("font"); }
        public void OnPressBtnRefresh() { pressed.add("refresh"); }
    }

    /**
     * The application context, not an activity, so preferences and files written through it
     * outlive any activity a test builds.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Taken through setup (create, start, resume) so the activity is in a state where dialogs can
     * be shown and string resources for errors resolve.
     */
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void assertDialog(String title, String message) {
        // Takes the most recent alert dialog, so it checks whichever dialog the last call opened,
        // not an earlier one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    static Bitmap draw(Drawable drawable) {
        // A 48 by 48 bitmap to match the icon bounds in the badge test; pixel positions asserted
        // there are in this space.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Native graphics mode makes Robolectric render real pixels, which the getPixel and sameAs
     * checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void badge_onLayeredIcon_drawsCountAndNothingForZero() {
        // Layer 1 starts as a transparent placeholder tagged ic_badge, so the plain render is just
        // the blue layer.
        LayerDrawable icon = new LayerDrawable(new Drawable[]{
                new ColorDrawable(Color.BLUE), new ColorDrawable(Color.TRANSPARENT)});
        icon.setId(1, R.id.ic_badge);
        icon.setBounds(0, 0, 48, 48);
        Bitmap plain = draw(icon);

        Tools.UI.setBadgeCount(context, icon, 3);
        Drawable badge = icon.findDrawableByLayerId(R.id.ic_badge);
        assertTrue(badge instanceof BadgeDrawable);
        Bitmap counted = draw(icon);
        // From BadgeDrawable's math on 48 by 48 bounds: radius 48 / 4 = 12, centre (36, 12). Pixel
        // (42, 6) lies about 8.5 from the centre, inside the circle, so it is red; pixel (6, 42)
        // is far outside it and shows the blue layer.
        assertEquals(Color.RED, counted.getPixel(42, 6));
        assertEquals(Color.BLUE, counted.getPixel(6, 42));

        Tools.UI.setBadgeCount(context, icon, 0);
        // A count of 0 keeps the same BadgeDrawable in the layer rather than removing it, and it
        // draws nothing, so the render matches the plain one.
        assertSame(badge, icon.findDrawableByLayerId(R.id.ic_badge));
        assertTrue(draw(icon).sameAs(plain));
    }

    @Test
    public void isValid_setsEachErrorAndPassesGoodValues() {
        Activity activity = activity();
        EditText field = new EditText(activity);
        // isEmpty returns true on empty input, meaning the field failed, and sets the
        // required-field error.
        assertTrue(Tools.IS_VALID.isEmpty("", field, activity));
        assertEquals(activity.getString(R.string.error_field_required), field.getError().toString());
        assertFalse(Tools.IS_VALID.isEmailValid("reader.example", field, activity));
        assertEquals(activity.getString(R.string.error_invalid_email), field.getError().toString());
        assertFalse(Tools.IS_VALID.isPasswordValid("abc", field, activity));
        assertEquals(activity.getString(R.string.error_invalid_password), field.getError().toString());
        // The two-argument form rejects passwords that differ; here they differ only in the last
        // character.
        assertFalse(Tools.IS_VALID.isPasswordValid("abcd", "abce", field, activity));
        assertEquals(activity.getString(R.string.error_invalid_check_password), field.getError().toString());

        // A fresh field is needed because the first one still holds the last error; passing checks
        // must leave getError null.
        EditText good = new EditText(activity);
        assertTrue(Tools.IS_VALID.isEmailValid("reader@news-site.example", good, activity));
        assertTrue(Tools.IS_VALID.isPasswordValid("abcd", "abcd", good, activity));
        assertNull(good.getError());
    }

    @Test
    public void http_getJoinsLines_closedPortThrows() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "first\nsecond\nthird\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The server sends three newline-terminated lines and get returns them joined with no
            // separator: "firstsecondthird".
            assertEquals("firstsecondthird",
                    Tools.HTTP.get("http://127.0.0.1:" + server.getAddress().getPort() + "/news"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }

        int closedPort;
        // The socket is closed when this block ends, so the port it was given is most likely free
        // with nothing listening, and the connection below is refused with an IOException.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(IOException.class, () -> Tools.HTTP.get("http://127.0.0.1:" + closedPort + "/"));
    }

    @Test
    public void pref_valuesComeBack_missingKeysReadDefaults() {
        Tools.PREF._setPREF(context, "name", "reader");
        // 5000000000 is above the int range, so the long getter must keep all 64 bits to return it
        // unchanged.
        Tools.PREF._setPREF(context, "time", 5000000000L);
        Tools.PREF._setPREF(context, "push", true);
        Tools.PREF._setPREF(context, "size", 3);
        assertEquals("reader", Tools.PREF._getStrPREF(context, "name"));
        assertEquals(Long.valueOf(5000000000L), Tools.PREF._getLongPREF(context, "time"));
        assertTrue(Tools.PREF._getBooleanPREF(context, "push"));
        assertEquals(3, Tools.PREF._getIntPREF(context, "size"));

        // Keys never written read back as "", 0L, false and 0.
        assertEquals("", Tools.PREF._getStrPREF(context, "no_name"));
        assertEquals(Long.valueOf(0), Tools.PREF._getLongPREF(context, "no_time"));
        assertFalse(Tools.PREF._getBooleanPREF(context, "no_push"));
        assertEquals(0, Tools.PREF._getIntPREF(context, "no_size"));
    }

    @Test
    public void io_internalStorage_streams_deletes() throws Exception {
        // false works in the files directory and true in the cache directory, as the
        // getFileInInternalStorage check shows.
        for (boolean temp : new boolean[]{false, true}) {
            Tools.IO.writeStringToInternalStorage(context, temp, "note.txt", "first\nsecond");
            assertTrue(Tools.IO.isExistInInternalStorage(context, temp, "note.txt"));
            assertEquals(new File(temp ? context.getCacheDir() : context.getFilesDir(), "note.txt"),
                    Tools.IO.getFileInInternalStorage(context, temp, "note.txt"));
            // Lines come back joined without the newline, as with the HTTP helper.
            assertEquals("firstsecond", Tools.IO.readStringFromInternalStorage(context, temp, "note.txt"));
            Tools.IO.deleteInInternalStorage(context, temp, "note.txt");
            assertFalse(Tools.IO.isExistInInternalStorage(context, temp, "note.txt"));
            // Reading a missing file returns null rather than throwing.
            assertNull(Tools.IO.readStringFromInternalStorage(context, temp, "note.txt"));
        }

        // Multi-byte characters must survive the stream-to-string step, so the stream is decoded
        // as UTF-8.
        assertEquals("ニュース", Tools.IO.writeInputStreamToString(
                new ByteArrayInputStream("ニュース".getBytes(StandardCharsets.UTF_8))));

        // A non-empty folder with a nested subfolder, so deleteRecursive has to remove contents
        // before the folders themselves.
        File folder = new File(context.getFilesDir(), "folder");
        File inner = new File(folder, "inner");
        assertTrue(inner.mkdirs());
        assertTrue(new File(inner, "a.txt").createNewFile());
        assertTrue(new File(folder, "b.txt").createNewFile());
        Tools.IO.deleteRecursive(folder);
        assertFalse(folder.exists());

        File file = new File(context.getCacheDir(), "photo.jpg");
        assertTrue(file.createNewFile());
        Tools.IO.deleteFile(Uri.fromFile(file));
        assertFalse(file.exists());
    }

    @Test
    public void sizes_strings_progress() {
        // hdpi is density 1.5: 10 dp gives 15 px, and 3 dp gives 4.5, which comes back as 4, so
        // the fraction is dropped rather than rounded up.
        RuntimeEnvironment.setQualifiers("hdpi");
        assertEquals(15, Tools.DP_PX_CONVERT.convertDpToPixel(10, context));
        assertEquals(4, Tools.DP_PX_CONVERT.convertDpToPixel(3, context));
        RuntimeEnvironment.setQualifiers("xhdpi");
        // xhdpi is density 2: 25 px gives 12.5 dp, returned as 12.
        assertEquals(12, Tools.DP_PX_CONVERT.convertPixelToDp(25, context));

        // "abcdefgh" is longer than 5, so it is cut to four characters plus "..."; "abc" fits and
        // comes back unchanged.
        assertEquals("abcd...", Tools.STR.controlLength("abcdefgh", 5));
        assertEquals("abc", Tools.STR.controlLength("abc", 5));

        Activity activity = activity();
        View form = new View(activity);
        View progress = new View(activity);
        Tools.UI.showProgress(form, progress, activity, true);
        // Idling the main looper for a second lets any animation or posted work from showProgress
        // finish before the visibilities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, form.getVisibility());
        Tools.UI.showProgress(form, progress, activity, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, form.getVisibility());
    }

    @Test
    public void squareImageView_heightFollowsWidth() {
        SquareImageView view = new SquareImageView(context);
        // Both sides are given exactly, yet the measured height is set to the width: 300, not 500.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
    }

    @Test
    public void languages_englishBarRoutesToHost_dialogsInChineseAndEnglish() {
        // Setup runs onCreate, so the fragment transaction has committed and the buttons exist
        // before findViewById.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        int[] ids = {R.id.btn_home, R.id.btn_setting, R.id.btn_fontsize, R.id.btn_refresh, R.id.btn_exit};
        String[] labels = {"Home", "Settings", "Font size", "Refresh", "Exit"};
        for (int i = 0; i < ids.length; i++) {
            TextView button = host.findViewById(ids[i]);
            assertTrue(button.isShown());
            assertEquals(labels[i], button.getText().toString());
            // The first four clicks reach the host's listener; the fifth, exit, opens a dialog
            // that is checked after the loop.
            button.performClick();
        }
        assertEquals(Arrays.asList("home", "setting", "font", "refresh"), host.pressed);
        assertDialog("Exit", "Do you want to exit?");

        Activity activity = activity();
        // Passing the activity twice gives the dialog both its context and the activity it acts
        // on.
        Tools.DIALOG._exit(activity, activity, Enums.LANGUAGE.Chinese);
        assertDialog("離開", "確定要離開嗎？");
        Tools.NET._openNoNetDialog(activity, activity, false, Enums.LANGUAGE.English);
        assertDialog("No connection", "Please check your network connection and try again.");
        // With false as the third argument, OK on the no-connection dialog leaves the activity
        // running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
        Tools.NET._openNoNetDialog(activity, activity, false, Enums.LANGUAGE.Chinese);
        assertDialog("沒有網路連線", "請檢查網路連線後再試一次。");
    }
}
