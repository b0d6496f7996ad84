/*
 * Shows one programme from the extras of the Intent that opened it. The texts go straight into
 * their TextViews, the detail is parsed as HTML, and the thumbnail loads through
 * AppConfig.imageLoader behind the loading_detail placeholder. The back button finishes the
 * activity, and the share button offers AppConfig.URL_SITE rather than a link to the programme.
 */
package com.cyrezo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One programme: its picture, title, on-air time, subtitle and detail.
 */
public class TeaserDetail extends Activity implements View.OnClickListener {

	/**
	 * Extra keys put by Home and Teaser.
	 */
	public static String TEASER_ID = "teaser_id";
	public static String TEASER_TITLE = "teaser_title";
	public static String TEASER_SUBTITLE = "teaser_subtitle";
	public static String TEASER_THUMB = "teaser_thumb";
	public static String TEASER_IMAGE_S = "teaser_image_s";
	public static String TEASER_ONAIR = "teaser_onair";
	public static String TEASER_DETAIL = "teaser_detail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teaser_detail);

		// Every value shown below is read from this bundle by the keys declared above.
		Bundle bundle = getIntent().getExtras();

		/* Header */
		((TextView) findViewById(R.id.nav_detail_title)).setText(R.string.menu_program);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText(bundle.getString(TEASER_TITLE));
		((TextView) findViewById(R.id.onair)).setText(bundle.getString(TEASER_ONAIR));
		((TextView) findViewById(R.id.subtitle)).setText(bundle.getString(TEASER_SUBTITLE));
		((TextView) findViewById(R.id.detail)).setText(Html.fromHtml(bundle.getString(TEASER_DETAIL)));
		// The placeholder stays up when the download fails, because the loader sets nothing on a
		// null bitmap.
		AppConfig.imageLoader(this, (ImageView) findViewById(R.id.thumb), bundle.getString(TEASER_THUMB),
				R.drawable.loading_detail);
	}

	@Override
	public void onClick(View v) {
		// One listener serves both header buttons, and they are told apart by view id.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			AppConfig.clickShare(this, AppConfig.URL_SITE);
			break;
		}
	}
}
