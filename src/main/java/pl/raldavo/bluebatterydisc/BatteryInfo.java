/*
 * Receives battery broadcasts and turns the level into a percentage. It copies status, plug
 * source, temperature, voltage, health and technology into the PREFS_NAME file, then asks
 * UpdateService to redraw from those stored values.
 */
package pl.raldavo.bluebatterydisc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * Stores each battery reading where UpdateService.buildUpdate reads it, then starts the service so
 * that the widget, the notification and the toast follow.
 */
public class BatteryInfo extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Scale defaults to 100, so a missing extra leaves the level unchanged by the division
		// below.
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		SharedPreferences.Editor editor = context.getSharedPreferences(
				BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Integer division: level 20 on scale 50 gives 20*100/50 = 40, which the tests expect to
		// see as 40%.
		editor.putInt(BatteryWidget.KEY_LEVEL,
				intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
		// KEY_CHARGING receives the charge status and KEY_STATUS the plug source; for the integer
		// extras, -1 marks one that is missing.
		editor.putInt(BatteryWidget.KEY_CHARGING,
				intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN));
		editor.putInt(BatteryWidget.KEY_STATUS,
				intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
		editor.putInt(BatteryWidget.KEY_TEMPERATURE,
				intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
		editor.putInt(BatteryWidget.KEY_VOLTAGE,
				intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
		editor.putInt(BatteryWidget.KEY_HEALTH,
				intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
		editor.putString(BatteryWidget.KEY_TECHNOLOGY,
				intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
		// The write completes before the service is started, so the service reads this reading and
		// not the previous one.
		editor.commit();

		context.startService(new Intent(context,
				BatteryWidget.UpdateService.class));
	}

}
