package pl.raldavo.bluebatterydisc;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's class, which this project does not have: it shows no ad and only
 * logs each call.
 */
public class AdsClass {

	public AdsClass(Context context) {
	}

	public void showAds() {
		Log.d("AdsClass", "showAds: stand-in, no ad shown");
	}

	public void showAdsInBootReceiver() {
		Log.d("AdsClass", "showAdsInBootReceiver: stand-in, no ad shown");
	}

}
