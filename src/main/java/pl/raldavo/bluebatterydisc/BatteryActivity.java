/*
 * Lets the user switch three boolean settings kept in the PREFS_ACTIVITY preferences file. Each
 * checkbox opens showing the stored value, and each change is committed and then followed by a
 * start of BatteryWidget.UpdateService.
 */
package pl.raldavo.bluebatterydisc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings screen opened from the widget and the notification: the three toggles that buildUpdate
 * reads from the PREFS_ACTIVITY file.
 */
public class BatteryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitylayout);

		toggle(R.id.checkBox1, BatteryWidget.PREF_NOTI_ON, false);
		toggle(R.id.toast_CheckBox, BatteryWidget.PREF_ONSCREEN_ON, false);
		// Only the widget-text box comes up checked when nothing is stored yet; the other two
		// default to unchecked.
		toggle(R.id.onWidgetText, BatteryWidget.PREF_WIDGTXT_ON, true);
	}

	/**
	 * Shows the saved state of one toggle; a change is saved and the service refreshes the widget,
	 * the notification and the toast at once.
	 */
	private void toggle(int checkBoxId, final String key, boolean byDefault) {
		final SharedPreferences preferences = getSharedPreferences(
				BatteryWidget.PREFS_ACTIVITY, MODE_PRIVATE);
		CheckBox checkBox = findViewById(checkBoxId);
		// The stored state is set before the listener is attached, so restoring it neither writes
		// back nor starts the service.
		checkBox.setChecked(preferences.getBoolean(key, byDefault));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// commit() finishes the write before startService runs, so the service's read sees
				// the new value.
				preferences.edit().putBoolean(key, isChecked).commit();
				startService(new Intent(BatteryActivity.this,
						BatteryWidget.UpdateService.class));
			}
		});
	}

}
