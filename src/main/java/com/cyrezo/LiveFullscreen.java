package com.cyrezo;

/**
 * The live stream over the whole screen; the launcher opens it when the device turns to landscape.
 */
public class LiveFullscreen extends Live {

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The launcher goes back to portrait, then follows the sensor again
		CyreZo_launcher.setScreenRotate();
	}
}
