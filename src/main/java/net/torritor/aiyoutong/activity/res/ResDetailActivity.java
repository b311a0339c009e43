/*
 * Shows one resource in a web view with JavaScript on, loading the url passed as the "content"
 * intent extra, and gives a back control that closes the screen.
 */
package net.torritor.aiyoutong.activity.res;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.view.ProgressWebView;

public class ResDetailActivity extends Activity {

	protected ProgressWebView mWebView;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res_detail);
		mWebView = (ProgressWebView) findViewById(R.id.res_baseweb_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		initData();
		
	}
	
	protected void initData() {
		findViewById(R.id.res_detail_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResDetailActivity.this.finish();
			}
		});
		// The extra is loaded directly as a url and kept in content so that onResume can load it
		// again.
		content = getIntent().getStringExtra("content");
		mWebView.loadUrl(content);
	}
	
	@Override
	protected void onResume() {
		// This also runs right after onCreate, so the first display loads the same url a second
		// time.
		mWebView.loadUrl(content);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mWebView.reload();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView = null;
	}
}
