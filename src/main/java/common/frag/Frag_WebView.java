/*
 * Hosts a single WebView that loads a URL given through fragment arguments, with string resources
 * picked by a language enum. onActivityCreated reads the arguments and asks Tools.NET._hasInternet
 * for a connection. With one, it builds the page client, then configures and loads the WebView;
 * without one, it only calls Tools.NET._openNoNetDialog. Share links of listed services leave the
 * app through an ACTION_VIEW intent, and script-opened windows are caught by a hidden child
 * WebView. Finished pages and leftover popup URL decisions go to the host activity, which must
 * implement OnListener. Public methods let the host load, reload, go back or reach the WebView
 * itself.
 */
package common.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cna.common.tool.R;

import common.activity.Act_PupupWebView;
import common.tool.Enums;
import common.tool.Tools;

public class Frag_WebView extends Fragment {

    // ======================================================================================
    // ---------------- tags
    // ======================================================================================
    public static final String EXTRA_WEBVIEW_URL = Frag_WebView.class.getName() + ".webview_url";
    /**
     * The language travels as its ordinal, so reordering the enum constants changes which language
     * an existing argument bundle restores.
     */
    public static final String EXTRA_LANGUAGE = Frag_WebView.class.getName() + ".language";

    // ======================================================================================
    // ---------------- Activities
    // ======================================================================================
    private FragmentActivity m_Activity;


    // ======================================================================================
    // ---------------- resources
    // ======================================================================================
    int m_loading_title = R.string.loading_title;
    /**
     * The defaults hold the Chinese resources; onActivityCreated swaps both for the English or
     * Japanese pair.
     */
    int m_loading_msg = R.string.loading_msg;


    // ======================================================================================
    // ---------------- variables
    // ======================================================================================
    private String m_webview_url;
    /**
     * Restored from the arguments in onActivityCreated, and also passed on to the Tools dialog
     * calls.
     */
    private Enums.LANGUAGE m_language;

    // ======================================================================================
    // ---------------- ui
    // ======================================================================================
    private WebView m_ui_WebView;
    /**
     * Built by _setWebViewClient, which has to run before _setWebView installs it on the view.
     */
    private WebViewClient m_WebViewClient;

    // ======================================================================================
    // ---------------- listeners
    // ======================================================================================
    OnListener onListener;


    // ======================================================================================
    // ---------------- interface
    // ======================================================================================
    public interface OnListener {
        /**
         * Called only from the popup child WebView's client, for URLs that are neither share links
         * nor images; its return value becomes that client's answer.
         */
        boolean OnShouldOverrideUrlLoading(WebView view, String url);

        /**
         * Called after each finished page except the close-popup page, which is redirected
         * instead.
         */
        void OnPageFinished(WebView view, String url);
    }

    // ======================================================================================
    // ---------------- funcs
    // ======================================================================================
    public static Frag_WebView NewInstance(String url, Enums.LANGUAGE language) {
        // URL and language are kept in the argument bundle rather than in fields, so the framework
        // can rebuild the fragment with the same values.
        Frag_WebView fragment = new Frag_WebView();
        Bundle args = new Bundle();
        args.putString(EXTRA_WEBVIEW_URL, url);
        args.putInt(EXTRA_LANGUAGE, language.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //=== 呼叫layout  ===
        View rootView = inflater.inflate(R.layout.frag_webview, container, false);
        // Only the view is looked up here; it is configured later in onActivityCreated, once the
        // host activity is attached.
        m_ui_WebView = rootView.findViewById(R.id.frag_webview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m_Activity = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            //=== content ===
            m_webview_url = args.getString(EXTRA_WEBVIEW_URL);
            // Indexes values() by the stored ordinal, so 1 selects the second declared constant.
            m_language = Enums.LANGUAGE.values()[args.getInt(EXTRA_LANGUAGE)];

            //=== language setting ===
            switch (m_language) {
                case Chinese:
                    m_loading_title = R.string.loading_title;
                    m_loading_msg = R.string.loading_msg;
                    break;
                case English:
                    m_loading_title = R.string.e_loading_title;
                    m_loading_msg = R.string.e_loading_msg;
                    break;
                case Japanese:
                    m_loading_title = R.string.j_loading_title;
                    m_loading_msg = R.string.j_loading_msg;
                    break;
            }
        }

        //=== check internet ===
        boolean hasInternet = Tools.NET._hasInternet(m_Activity);
        // Without a connection the method stops after the dialog, so onListener and the page
        // client stay unset and no URL is loaded.
        if (hasInternet == false) {
            Tools.NET._openNoNetDialog(m_Activity, m_Activity, true, m_language);
            return;
        } else {
            //=== instantiate ===
            onListener = (OnListener) m_Activity;

            //=== webviewclient ===
            _setWebViewClient();

            //=== setwebview ===
            _setWebView();
        }
    }


    //--------------------------------------------------------------------------------------
    private WebChromeClient _getWebChromeClient() {
        // Because multiple windows are enabled in _setWebView, links that ask for a new window
        // arrive at onCreateWindow instead of loading in the main view.
        return new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message result) {
                // Child view that receives the new window's URL; its client decides where that URL
                // goes.
                WebView newWebView = new WebView(m_Activity);

                newWebView.setWebViewClient(new WebViewClient(){


                    @Override
                    public boolean shouldOverrideUrlLoading( WebView view,  String url){

                        // Share links open in an external app, and returning true keeps the child
                        // view from loading them.
                        if( url.startsWith( "https://plus.google.com/share") ){ //google plus 分享連結直接開啟外部瀏覽器
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); //開啟新網頁
                            m_Activity.startActivity(intent2);
                            return true;
                        }

                        // Matches the extension anywhere in the URL, query string included, and
                        // opens the URL in Act_PupupWebView for result.
                        if(url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".png") ){
                            Intent intent = new Intent(m_Activity, Act_PupupWebView.class);
                            intent.putExtra(Act_PupupWebView.EXTRA_WEBVIEW_URL, url);
                            m_Activity.startActivityForResult(intent, Act_PupupWebView.REQUEST_CODE_TARTGET_BLANKE);
                            return true;
                        }

                        return onListener.OnShouldOverrideUrlLoading(view, url);
                    }
                });
                // The child stays hidden, so any page it does load is not shown inside this
                // fragment.
                newWebView.setVisibility(View.GONE);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setSupportZoom(true);
                view.addView(newWebView);
                // The platform passes a WebViewTransport in result.obj; setting the child on it
                // and sending the message connects the new window, and returning true reports that
                // a window was made.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) result.obj;
                transport.setWebView(newWebView);
                result.sendToTarget();
                return true;
            }
        };
    }

    //--------------------------------------------------------------------------------------
    @SuppressLint("SetJavaScriptEnabled")
    private void _setWebView() {
        //--setupWebview_default  --
        m_ui_WebView.setWebViewClient(m_WebViewClient);
        // A chrome client is needed here because onCreateWindow belongs to WebChromeClient, not
        // WebViewClient.
        m_ui_WebView.setWebChromeClient(_getWebChromeClient());
        m_ui_WebView.setScrollbarFadingEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie control exists only from Lollipop on; older versions keep their
            // default.
            CookieManager.getInstance().setAcceptThirdPartyCookies(m_ui_WebView, true);
        }

        //--setupWebview_setting  --
        WebSettings webSettings = m_ui_WebView.getSettings();  //webview 設定選項
        webSettings.setJavaScriptEnabled(true);  //開放javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //允許js開新視窗
        // Together with the line above, this lets script-opened windows reach onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Overview mode together with the wide viewport fits the page width to the screen on first
        // load.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is turned on only when the app is built
            // debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (m_Activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        //--goto main  --
        m_ui_WebView.loadUrl(m_webview_url);
    }

    //--------------------------------------------------------------------------------------
    private void _setWebViewClient() {
        m_WebViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation in the main view is routed through _shouldOverrideUrlLoading.
                return _shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // When the plugin close-popup page finishes, the view is sent to the home page for
                // the current language, and the method returns before the listener or super runs.
                if (url.contains(".facebook.com/plugins/close_popup.php")) {
                    switch (m_language) {
                        case Chinese:
                            view.loadUrl("https://www.newsagency.example/");
                            break;
                        case English:
                            view.loadUrl("http://m.english-news.example/");
                            break;
                        case Japanese:
                            view.loadUrl("http://m.japanese-news.example/");
                            break;
                    }
                    return;
                }
                // The host is told about every other finished page, before the base class
                // callback.
                onListener.OnPageFinished(view, url);

                super.onPageFinished(view, url);
            }
        };
    }

    //--------------------------------------------------------------------------------------
    private boolean _shouldOverrideUrlLoading(WebView view, String url) {
        // URLs starting with one of the listed share prefixes leave through an ACTION_VIEW intent
        // and return true so the view skips them; every other URL is passed to view.loadUrl in the
        // same view.
        Log.d("DevTrace", "shouldOverrideUrlLoading url:" + url);
        //-- share  --
        if (!url.startsWith("https://www.facebook.com/sharer.php") &&
                !url.startsWith("https://m.facebook.com/sharer.php") &&
                !url.startsWith("http://www.plurk.com/m/") &&
                !url.startsWith("https://twitter.com/") &&
                !url.startsWith("mailto:") &&
                !url.startsWith("https://plus.google.com/share") &&
                !url.startsWith("http://line.me/R/msg/text/") &&
                !url.startsWith("https://line.me/R/ti/p/")

                ) {

        } else {
            Log.d("DevTrace", "url_1:" + url);
            // mailto links also take this path and go to whatever app handles that scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            m_Activity.startActivity(intent);
            return true;
        }

        Log.d("DevTrace", "url_4:" + url);
        view.loadUrl(url);
        return false;
    }


    //--------------------------------------------------------------------------------------
    public void _loadUrl(String url) {

        //=== check internet ===
        boolean hasInternet = Tools.NET._hasInternet(m_Activity);
        // Loads only when Tools.NET._hasInternet reports a connection; otherwise it calls the
        // dialog with false as the third argument, unlike the true passed at startup.
        if (hasInternet) {
            m_ui_WebView.loadUrl(url);
        } else {
            Tools.NET._openNoNetDialog(m_Activity, m_Activity, false, m_language);
        }
    }
    //--------------------------------------------------------------------------------------
    public WebView _getWebView()
    {
        // Returns null until onCreateView has run.
        return m_ui_WebView;
    }

    //--------------------------------------------------------------------------------------
    public void _reload()
    {

        //=== check internet ===
        boolean hasInternet = Tools.NET._hasInternet(m_Activity);
        // Same connectivity check as _loadUrl, but reloads the current page.
        if (hasInternet) {
            m_ui_WebView.reload();
        } else {
            Tools.NET._openNoNetDialog(m_Activity, m_Activity, false, m_language);
        }
    }

    //--------------------------------------------------------------------------------------
    public void _goBack()
    {
        // Steps back through the page history; at the first page, Tools.DIALOG._exit is called
        // instead.
        if(m_ui_WebView.canGoBack())
        m_ui_WebView.goBack();
        else
        {
            Tools.DIALOG._exit(m_Activity, m_Activity, m_language);
        }
    }

}
