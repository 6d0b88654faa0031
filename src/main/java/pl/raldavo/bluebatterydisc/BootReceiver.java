/*
 * Handles its broadcast only by passing the context to AdsClass and calling showAdsInBootReceiver.
 */
package pl.raldavo.bluebatterydisc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        AdsClass reklama = new AdsClass(context);
       reklama.showAdsInBootReceiver();
	}

}
