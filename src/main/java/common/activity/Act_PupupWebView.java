/*
 * Shows one web page full screen by hosting a single Frag_WebView in the container layout. The
 * fragment is built from the URL in the launching intent, always with the Chinese language
 * setting. The activity is also the fragment's listener: after each finished page it asks for a
 * larger initial scale, and it never takes over a URL load. Frag_WebView starts this activity for
 * result when a popup window link contains an image extension. When such a child returns
 * RESULT_OK, the page shown here is reloaded.
 */
package common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import cna.common.tool.R;

import common.frag.Frag_WebView;
import common.tool.Enums;

public class Act_PupupWebView extends FragmentActivity implements Frag_WebView.OnListener {

    // ======================================================================================
    // ---------------- constants
    // ======================================================================================
    public static final String EXTRA_WEBVIEW_URL = "EXTRA_WEBVIEW_URL";
    /**
     * Request code passed to startActivityForResult for image popups and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_TARTGET_BLANKE = 1;
    // ======================================================================================
    // ---------------- variables
    // ======================================================================================
    Frag_WebView fragWebView;
    /**
     * Stays null when the intent carries no EXTRA_WEBVIEW_URL extra, and is handed to the fragment
     * as is.
     */
    String m_url = null;

    // ======================================================================================
    // ---------------- tags
    // ======================================================================================
    String frag_WebView_Tag = "frag_WebView_Tag";

    // ======================================================================================
    // ---------------- main
    // ======================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);

        Intent intent = getIntent();
        m_url = intent.getStringExtra(EXTRA_WEBVIEW_URL);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Looks the fragment up by tag first, so that when the activity is recreated and the
        // fragment manager restores it, a second copy is not added on top.
        fragWebView = (Frag_WebView) getSupportFragmentManager()
                .findFragmentByTag(frag_WebView_Tag);

        if (fragWebView == null) {
            fragWebView = Frag_WebView.NewInstance(m_url, Enums.LANGUAGE.Chinese);
            fragmentTransaction.add(R.id.fragment_container, fragWebView, frag_WebView_Tag);
        }
        fragmentTransaction.commit();


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Frag_WebView uses this code when it opens an image link in this activity.
            case REQUEST_CODE_TARTGET_BLANKE:
                if (resultCode == Activity.RESULT_OK) {
                    if (fragWebView != null) {
                        fragWebView._getWebView().reload();
                    }
                }
                break;
        }
    }
    @Override
    public void OnPageFinished(WebView view, String url) {
        // The value is a percentage, so 200 asks for twice the default zoom, set again after every
        // finished page.
        view.setInitialScale(200);
    }
    @Override
    public boolean OnShouldOverrideUrlLoading(WebView view, String url) {
        // Returning false tells the popup child WebView's client to let that WebView load the URL
        // itself.
        return false;
    }
}
