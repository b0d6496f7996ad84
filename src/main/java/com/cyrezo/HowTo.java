package com.cyrezo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brarivan.MyHorizontalScrollView;
import com.brarivan.ViewUtils;

/**
 * How to use the app: a page of text beside the slide menu.
 */
public class HowTo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slideMenu(this, R.layout.howto, ViewUtils.Menu_HowTo, R.string.menu_howto);
	}

	/**
	 * Puts the slide menu beside the page's layout, as Teaser does, and gives the page's view.
	 */
	static View slideMenu(Activity activity, int layout, int menuPage, int title) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		MyHorizontalScrollView scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.horz_scroll_with_list_menu, null);
		activity.setContentView(scrollView);

		View menu = inflater.inflate(R.layout.horz_scroll_menu, null);
		View app = inflater.inflate(layout, null);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		ListView listView = (ListView) menu.findViewById(R.id.list);
		ViewUtils.initListView(activity, listView, scrollView, menu, menuPage, false);
		ImageButton btnSlide = (ImageButton) tabBar.findViewById(R.id.BtnSlide);
		btnSlide.setOnClickListener(new CyreZo_launcher.ClickListenerForScrolling(scrollView, menu));
		((TextView) tabBar.findViewById(R.id.nav_title)).setText(title);

		// Index 0 is the menu, and the page is shown when the layout is done
		scrollView.initViews(new View[] { menu, app }, 1, new CyreZo_launcher.SizeCallbackForMenu(btnSlide));
		return app;
	}
}
