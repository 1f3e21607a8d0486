/*
 * Bar of five text buttons: home, setting, font size, refresh and exit. Arguments set in
 * NewInstance decide whether the setting and font-size buttons are shown and which language the
 * labels use. onActivityCreated applies these after onCreateView has found the buttons. Clicks on
 * home, setting, font size and refresh go to the host activity, which must implement OnListener,
 * while exit calls Tools.DIALOG._exit directly. The host can show or hide the setting and
 * font-size buttons later through the two setters.
 */
package common.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cna.common.tool.R;

import common.tool.Enums;
import common.tool.Tools;

public class Frag_WebViewBtns extends Fragment implements View.OnClickListener {

    // ======================================================================================
    // ---------------- tags
    // ======================================================================================
    public static final String EXTRA_WEBVIEWBTNS_SETTING = Frag_WebViewBtns.class.getName() + ".webviewbtns_setting";
    /**
     * Boolean flags for the setting and font-size buttons; getBoolean gives false when a flag is
     * missing, which hides that button.
     */
    public static final String EXTRA_WEBVIEWBTNS_FONTSIZE = Frag_WebViewBtns.class.getName() + ".webviewbtns_fontsize";
    /**
     * The language is stored as its enum ordinal, as in Frag_WebView.
     */
    public static final String EXTRA_LANGUAGE = Frag_WebViewBtns.class.getName() + ".language";

    // ======================================================================================
    // ---------------- Activities
    // ======================================================================================
    private FragmentActivity m_Activity;


    // ======================================================================================
    // ---------------- variables
    // ======================================================================================
    private boolean m_showSetting = false;
    /**
     * The false defaults apply only when there are no arguments, and then both buttons keep their
     * layout visibility.
     */
    private boolean m_showFontSize = false;
    private Enums.LANGUAGE m_language;

    // ======================================================================================
    // ---------------- ui
    // ======================================================================================
    private TextView m_ui_Home;
    private TextView m_ui_Setting;
    private TextView m_ui_FontSize;
    private TextView m_ui_Refresh;
    private TextView m_ui_Exit;

    // ======================================================================================
    // ---------------- listeners
    // ======================================================================================
    OnListener onListener;


    // ======================================================================================
    // ---------------- interface
    // ======================================================================================
    public interface OnListener {
        /**
         * Exit has no callback here because the fragment handles that click itself.
         */
        void OnPressBtnHome();
        void OnPressBtnSetting();
        void OnPressBtnFontSize();
        void OnPressBtnRefresh();

    }


    // ======================================================================================
    // ---------------- funcs
    // ======================================================================================
    public static Frag_WebViewBtns NewInstance(boolean showSetting, boolean showFontSize, Enums.LANGUAGE language) {
        // Values go into the argument bundle so that a rebuilt fragment restores the same buttons
        // and language.
        Frag_WebViewBtns fragment = new Frag_WebViewBtns();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_WEBVIEWBTNS_SETTING, showSetting);
        args.putBoolean(EXTRA_WEBVIEWBTNS_FONTSIZE, showFontSize);
        args.putInt(EXTRA_LANGUAGE, language.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //=== 呼叫layout  ===
        View rootView = inflater.inflate(R.layout.frag_webviewbtns, container, false);
        // All five buttons share this fragment as their click listener, and onClick tells them
        // apart by view id.
        m_ui_Home = rootView.findViewById(R.id.btn_home);
        m_ui_Home.setOnClickListener(this);

        m_ui_Setting = rootView.findViewById(R.id.btn_setting);
        m_ui_Setting.setOnClickListener(this);

        m_ui_FontSize = rootView.findViewById(R.id.btn_fontsize);
        m_ui_FontSize.setOnClickListener(this);

        m_ui_Refresh = rootView.findViewById(R.id.btn_refresh);
        m_ui_Refresh.setOnClickListener(this);

        m_ui_Exit = rootView.findViewById(R.id.btn_exit);
        m_ui_Exit.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //=== instantiate in ui ===
        m_Activity = getActivity();

        //=== instantiate ===
        onListener = (OnListener) getActivity();

        // With no arguments, visibility and labels stay as the layout defines them.
        Bundle args = getArguments();
        if (args != null) {
            m_showSetting = args.getBoolean(EXTRA_WEBVIEWBTNS_SETTING);
            if (!m_showSetting) {
                // GONE also removes the button's space from the bar.
                m_ui_Setting.setVisibility(View.GONE);
            }

            m_showFontSize = args.getBoolean(EXTRA_WEBVIEWBTNS_FONTSIZE);
            if (!m_showFontSize) {
                m_ui_FontSize.setVisibility(View.GONE);
            }

            m_language = Enums.LANGUAGE.values()[args.getInt(EXTRA_LANGUAGE)];


            // The Chinese resources serve as the fallback if the language matches no case.
            int home = R.string.home;
            int setting = R.string.setting;
            int font = R.string.font;
            int refresh = R.string.refresh;
            int exit = R.string.exit;

            //=== language setting ===
            switch (m_language) {
                case Chinese:
                    home = R.string.home;
                    setting = R.string.setting;
                    font = R.string.font;
                    refresh = R.string.refresh;
                    exit = R.string.exit;
                    break;
                case English:
                    home = R.string.e_home;
                    setting = R.string.e_setting;
                    font = R.string.e_font;
                    refresh = R.string.e_refresh;
                    exit = R.string.e_exit;
                    break;
                case Japanese:
                    home = R.string.j_home;
                    setting = R.string.j_setting;
                    font = R.string.j_font;
                    refresh = R.string.j_refresh;
                    exit = R.string.j_exit;
                    break;
            }

            // setText with an int takes a string resource id, so each label shows the text chosen
            // above.
            m_ui_Home.setText(home);
            m_ui_Setting.setText(setting);
            m_ui_FontSize.setText(font);
            m_ui_Refresh.setText(refresh);
            m_ui_Exit.setText(exit);

        }

    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one branch runs per click.
        if (v.getId() == R.id.btn_home) {
            onListener.OnPressBtnHome();
        }
        if (v.getId() == R.id.btn_setting) {
            onListener.OnPressBtnSetting();
        }
        if (v.getId() == R.id.btn_fontsize) {
            onListener.OnPressBtnFontSize();
        }
        if (v.getId() == R.id.btn_refresh) {
            onListener.OnPressBtnRefresh();
        }
        if (v.getId() == R.id.btn_exit) {
            // Exit needs no host callback; the stored language is passed to the dialog call.
            Tools.DIALOG._exit(m_Activity, m_Activity, m_language);
        }
    }
    /**
     * Takes a View visibility constant such as View.GONE and overrides the argument setting; the
     * button exists only after onCreateView has run.
     */
    public void _setSettingBtnVisible(int visibility)
    {
        m_ui_Setting.setVisibility(visibility);
    }
    public void _setFontSizeBtnVisible(int visibility)
    {
        m_ui_FontSize.setVisibility(visibility);
    }
}
