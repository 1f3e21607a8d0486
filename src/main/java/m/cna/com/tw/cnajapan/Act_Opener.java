/*
 * Shows a splash layout. With internet, a background thread waits 1.5 seconds and then opens the
 * web view screen; without it, a no-network dialog is shown in Japanese.
 */
package m.cna.com.tw.cnajapan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import common.tool.Enums;
import common.tool.Tools;

public class Act_Opener extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opener);
		
		if( Tools.NET._hasInternet(this) ){
			
			new Thread(){
				@Override
				public void run() {
					try{
						sleep(1500);
						// Back during the delay finishes the splash; then the web view is not opened.
						if( Act_Opener.this.isFinishing() ) return;
						startActivity( new Intent(Act_Opener.this , frags_WebView.class)  );
						// Finishing removes the splash so that Back in the web view does not
						// return to it.
						Act_Opener.this.finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}.start();
			
		}else{
			Tools.NET._openNoNetDialog(this, this, true, Enums.LANGUAGE.Japanese);
		}

		
		
	}
	
	

	
}
