package com.cyrezo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A banner's web page, with its title in the detail title bar.
 */
public class WebContent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_content);

		Bundle bundle = getIntent().getExtras();

		((TextView) findViewById(R.id.nav_detail_title)).setText(bundle.getString("title_name"));
		findViewById(R.id.btn_share).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebView web = (WebView) findViewById(R.id.webview);
		// Links open inside this page rather than in a browser
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(bundle.getString("url"));
	}
}
