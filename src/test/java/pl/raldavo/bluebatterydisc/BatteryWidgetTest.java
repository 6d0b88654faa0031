/*
 * Robolectric tests of the widget and the service that draws it, driven through Phone. A battery
 * broadcast or a placed widget runs UpdateService, and the test then reads the widget's views, the
 * notification or the started activity. The cases cover how the level maps to text and image, the
 * charging image and the notification content. They also cover the tap target, how long the
 * notification lasts across widget removal, disabling and service destruction, and delivery of the
 * boot broadcast.
 */
package pl.raldavo.bluebatterydisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class BatteryWidgetTest {

	private final Phone phone = new Phone();

	private View placeWidgetAt(int level, int status, int plugged) {
		// Callers pass status 3 with plugged 0 for a discharging reading, so the image follows the
		// level band instead of a charging picture.
		phone.battery(level, 100, status, plugged, 305, 4150, 2, "Li-ion");
		return phone.widgets.getViewFor(phone.placeWidget());
	}

	private void notificationOn() {
		phone.app.getSharedPreferences(BatteryWidget.PREFS_ACTIVITY, 0).edit()
				.putBoolean(BatteryWidget.PREF_NOTI_ON, true).commit();
	}

	@Test
	public void placedWidgetShowsLevelBandAndChargingImage() {
		View widget = placeWidgetAt(57, 3, 0);
		assertEquals("57%", phone.text(widget, R.id.widget_textview));
		// A level of 57 falls in the band drawn by batt63.
		assertEquals("batt63", phone.image(widget, R.id.widget_image));

		// The same level while charging on AC swaps the band image for onac.
		phone.battery(57, 100, 2, 1, 305, 4150, 2, "Li-ion");
		assertEquals("onac", phone.image(widget, R.id.widget_image));
	}

	@Test
	public void levelTextAndBandEdges() {
		View widget = placeWidgetAt(100, 3, 0);
		// At 100 the text is the bare number, without a percent sign.
		assertEquals("100", phone.text(widget, R.id.widget_textview));
		assertEquals("batt100", phone.image(widget, R.id.widget_image));
		// Band edges: 95 still draws batt100 while 94 draws batt94, and 56 draws batt56. Each case
		// is compared by resource name.
		int[][] levelsAndImages = { { 95, R.drawable.batt100 }, { 94, R.drawable.batt94 },
				{ 56, R.drawable.batt56 }, { 3, R.drawable.batt3 } };
		for (int[] levelAndImage : levelsAndImages) {
			phone.battery(levelAndImage[0], 100, 3, 0, 305, 4150, 2, "Li-ion");
			assertEquals(phone.app.getResources().getResourceEntryName(levelAndImage[1]),
					phone.image(widget, R.id.widget_image));
		}
		phone.battery(0, 100, 3, 0, 305, 4150, 2, "Li-ion");
		// Zero is padded with a leading space to " 0%".
		assertEquals(" 0%", phone.text(widget, R.id.widget_textview));
	}

	@Test
	public void widgetAndNotificationFollowNewReading() {
		notificationOn();
		View widget = placeWidgetAt(57, 3, 0);
		assertEquals("57%", phone.text(widget, R.id.widget_textview));

		// Level 20 on scale 50 becomes 40%. Plugged 2 is USB, health 3 is Overheat, 312 tenths
		// print as 31.2 and 4020 mV as 4.02.
		phone.battery(20, 50, 2, 2, 312, 4020, 3, "Li-poly");
		assertEquals("40%", phone.text(widget, R.id.widget_textview));
		assertEquals("onac", phone.image(widget, R.id.widget_image));
		View notification = phone.notification().contentView.apply(phone.app, null);
		assertEquals("Battery, Status: USB", phone.text(notification, R.id.title));
		assertEquals("Temperature: 31.2,Voltage: 4.02,Health: Overheat,Technology: Li-poly",
				phone.text(notification, R.id.text));
	}

	@Test
	public void tapOnWidgetOpensSettingsInNewTask() {
		placeWidgetAt(57, 3, 0).findViewById(R.id.widget_image).performClick();
		Intent opened = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(BatteryActivity.class.getName(), opened.getComponent().getClassName());
		// The widget starts the screen from outside any activity, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void removingWidgetOrEndingServiceClearsNotification() {
		notificationOn();
		int id = phone.placeWidget();
		assertNotNull(phone.notification());
		// Deleting the widget cancels the notification at once, but the next reading posts it
		// again because the setting is still on.
		phone.widgets.getAppWidgetProviderFor(id).onDeleted(phone.app, new int[] { id });
		assertNull(phone.notification());

		phone.battery(57, 100, 3, 0, 305, 4150, 2, "Li-ion");
		assertNotNull(phone.notification());
		// After the disabled broadcast and its service run, new readings no longer post the
		// notification until a widget is placed again.
		phone.widgets.getAppWidgetProviderFor(id).onReceive(phone.app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		phone.runServices();
		assertNull(phone.notification());
		phone.battery(57, 100, 3, 0, 305, 4150, 2, "Li-ion");
		assertNull(phone.notification());

		phone.placeWidget();
		assertNotNull(phone.notification());
		// Destroying the service cancels the notification as well.
		phone.service.destroy();
		assertNull(phone.notification());
	}

	@Test
	public void bootCompletedReachesBootReceiver() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// A receiver for boot must be declared. The AdsClass log line then proves the broadcast
		// reached it.
		assertFalse(shadowOf(phone.app).getReceiversForIntent(boot).isEmpty());
		ShadowLog.clear();
		phone.app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("showAdsInBootReceiver: stand-in, no ad shown",
				ShadowLog.getLogsForTag("AdsClass").get(0).msg);
	}

}
