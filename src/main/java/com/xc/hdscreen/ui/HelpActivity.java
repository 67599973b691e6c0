/*
 * Shows one help image in a zoomable, uncached WebView and picks the image URL from the device
 * language. The back button closes the screen.
 */
package com.xc.hdscreen.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.xc.hdscreen.R;

import java.util.Locale;

public class HelpActivity extends BaseActivity  implements View.OnClickListener{

	private WebView helpView;
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		
		helpView = (WebView) findViewById(R.id.webview);
		back = (ImageView) findViewById(R.id.help_back);
		back.setOnClickListener(this);
		// Overview mode combined with a wide viewport scales the image to the screen width at
		// first, and the zoom controls let the user enlarge it.
		helpView.getSettings().setLoadWithOverviewMode(true);
		helpView.getSettings().setUseWideViewPort(true);
	    // The image is fetched from the network each time, never from cache.
	    helpView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

	    helpView.getSettings().setSupportZoom(true);
	    helpView.getSettings().setBuiltInZoomControls(true);
	    
	    localImage();
	}
	
	// 语言设置
	private String isCh() {
		// Returns the language code of the resource configuration, for example "zh" or "en".
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return language;
	}
	
	// 按语言加载帮助图片
	private void localImage() {
		try {
			// English is the default image. Codes ending in "zh", "pt" or "ru" switch the image,
			// and any other code, such as "fr", keeps English.
			String content = "http://www.help-host.example/some_file/help_en.png";
			if(isCh().endsWith("zh")) {
			  content = "http://www.help-host.example/some_file/help_ch.png";
			}else if(isCh().endsWith("pt")) {
			  content = "http://www.help-host.example/some_file/help_pt.png";
			}else if(isCh().endsWith("ru")) {
			  content = "http://www.help-host.example/some_file/help_rus.png";
			}
			helpView.loadUrl(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_back:
			finish();
			break;
		}
	}
}
