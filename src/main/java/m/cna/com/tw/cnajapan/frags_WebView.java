/*
 * Hosts a web page fragment and a button bar fragment in one container, and routes their callbacks
 * back to the page. _setVariables builds the start URL before the fragments are created, so that
 * call must come first. Back, Refresh and Home are forwarded to the web view fragment; the other
 * buttons and page events do nothing.
 */
package m.cna.com.tw.cnajapan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import common.frag.Frag_WebView;
import common.frag.Frag_WebViewBtns;
import common.tool.Enums;

public class frags_WebView extends FragmentActivity 
		implements Frag_WebView.OnListener ,Frag_WebViewBtns.OnListener{
	
	private static final String HOME_PAGE_URL = "http://news-site.example/";          //首頁網址
	
	String frag_WebView_Tag = "FragWebViewTag";
	String frag_WebViewBtns_Tag = "FragWebViewBtnsTag";
	
	Frag_WebView		fragWebView;
	Frag_WebViewBtns	fragWebViewBtns;
	
	
	String m_webview_url; //主頁網址
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frags_webview);
		_setVariables();
		
		FragmentTransaction 			fmt = getSupportFragmentManager().beginTransaction();
		
		// Looking each fragment up by tag first reuses the ones the fragment manager restored
		// after recreation, so a rotation does not add duplicates. Only the missing fragments are
		// added, in this single transaction.
		fragWebView = (Frag_WebView) getSupportFragmentManager().findFragmentByTag(frag_WebView_Tag);
		if( fragWebView == null ){
			
			fragWebView = Frag_WebView.NewInstance(m_webview_url , Enums.LANGUAGE.Japanese);
			fmt.add(R.id.fragment_container, fragWebView ,frag_WebView_Tag);
		} 
		
		fragWebViewBtns = (Frag_WebViewBtns) getSupportFragmentManager().findFragmentByTag(frag_WebViewBtns_Tag);
		if( fragWebViewBtns == null ){
			fragWebViewBtns = Frag_WebViewBtns.NewInstance(false, false, Enums.LANGUAGE.Japanese);
			fmt.add(R.id.fragment_container, fragWebViewBtns ,frag_WebViewBtns_Tag);
		}
		
		fmt.commit();
		

	}
	
	@Override
	public void onBackPressed() {
		// Back never reaches super, so its handling rests entirely on the fragment's _goBack.
		fragWebView._goBack();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//設定變數
	private void _setVariables(){
		// The tracking query is added only to the first load; Home loads the bare address.
		m_webview_url = HOME_PAGE_URL + "?utm_source=mobile&utm_medium=app&utm_campaign=android";

	}
	
	
	
	@Override
	public boolean OnShouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void OnPageFinished(WebView view, String url) {
		
	}

	@Override
	public void OnPressBtnRefresh() {
		fragWebView._reload();
		
	}

	@Override
	public void OnPressBtnFontSize() {
		
	}

	@Override
	public void OnPressBtnSetting() {
		
	}

	@Override
	public void OnPressBtnHome() {
		fragWebView._loadUrl( HOME_PAGE_URL );
		
	}

}
