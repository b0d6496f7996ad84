package com.cyrezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test (its name keeps it out of the test run): starts the
 * stand-in server and the app from its MAIN/LAUNCHER intent as a device would, then prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server: " + StandIn.start(Integer.getInteger("port", 8080)));
		CyreZo_launcher launcher = LauncherTest.launch(LauncherTest.mainIntent());

		// A device's TabHost starts the selected tab's activity; Robolectric's does not
		Intent tab = shadowOf(shadowOf(CyreZo_launcher.mTabHost).getCurrentTabSpec()).getContentAsIntent();
		Activity page = Robolectric.buildActivity(
				Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("== " + launcher.getClass().getSimpleName() + " ==");
		print(launcher.findViewById(R.id.tabBar), "");
		System.out.println("== tab " + CyreZo_launcher.mTabHost.getCurrentTabTag() + ": " + page.getClass().getSimpleName() + " ==");
		print(page.getWindow().getDecorView(), "");
	}

	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		else if (v instanceof AdapterView)
			System.out.println(indent + "[" + ((AdapterView<?>) v).getCount() + " items]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
