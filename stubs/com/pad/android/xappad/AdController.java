// Stand-in for the ad SDK, which no registry serves: it loads and posts no ads, and only logs
// each request with the ad id that it was built with.
package com.pad.android.xappad;

import android.content.Context;
import android.util.Log;

public class AdController {

	private final String adId;

	public AdController(Context context, String adId) {
		this.adId = adId;
	}

	public void loadNotification() {
		Log.i("AdController", "loadNotification " + adId);
	}

	public void loadIcon() {
		Log.i("AdController", "loadIcon " + adId);
	}
}
