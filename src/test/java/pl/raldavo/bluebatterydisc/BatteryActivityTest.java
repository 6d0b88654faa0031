/*
 * Robolectric tests of the settings screen. Each test gives the phone a battery reading and places
 * the widget, then taps it to open BatteryActivity. It clicks one checkbox and runs the requested
 * service starts through Phone. It then checks the saved preference, or what the widget,
 * notification or toast show. State is shared through the Phone instance and the PREFS_ACTIVITY
 * file, so a preference a box should open with must be written before clickOnScreen.
 */
package pl.raldavo.bluebatterydisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class BatteryActivityTest {

	private final Phone phone = new Phone();
	private final SharedPreferences toggles = phone.app.getSharedPreferences(
			BatteryWidget.PREFS_ACTIVITY, 0);
	private View widget;

	/** A widget placed at the given level, tapped open, and one box clicked on the screen. */
	private Activity clickOnScreen(int level, int checkBoxId) {
		// Status 2 (charging) with plugged 1 (AC) is the reading that later shows the onac image
		// and the title "Status: AC".
		phone.battery(level, 100, 2, 1, 305, 4150, 2, "Li-ion");
		widget = phone.widgets.getViewFor(phone.placeWidget());
		Activity screen = phone.tap(widget);
		screen.findViewById(checkBoxId).performClick();
		// Lets the service started by the checkbox listener apply the new setting before the test
		// asserts.
		phone.runServices();
		return screen;
	}

	@Test
	public void boxesOpenWithSavedStateAndSaveChanges() {
		// Written before the screen opens, so the toast box must come up checked from storage
		// alone.
		toggles.edit().putBoolean(BatteryWidget.PREF_ONSCREEN_ON, true).commit();
		Activity screen = clickOnScreen(57, R.id.checkBox1);
		assertTrue(((CheckBox) screen.findViewById(R.id.toast_CheckBox)).isChecked());
		// Nothing was stored for widget text, so this box is checked only through its default of
		// true.
		assertTrue(((CheckBox) screen.findViewById(R.id.onWidgetText)).isChecked());
		assertTrue(toggles.getBoolean(BatteryWidget.PREF_NOTI_ON, false));
	}

	@Test
	public void notificationBoxPostsAndCancelsOngoingNotification() {
		Activity screen = clickOnScreen(57, R.id.checkBox1);
		Notification notification = phone.notification();
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags);
		assertEquals(R.drawable.lista, notification.icon);
		View views = notification.contentView.apply(phone.app, null);
		assertEquals("57%", phone.text(views, R.id.noti_widget_textview));
		assertEquals("onac", phone.image(views, R.id.noti_widget_image));
		assertEquals("Battery, Status: AC", phone.text(views, R.id.title));
		// 305 tenths of a degree prints as 30.5, 4150 millivolts as 4.15, and health 2 as Good.
		assertEquals("Temperature: 30.5,Voltage: 4.15,Health: Good,Technology: Li-ion",
				phone.text(views, R.id.text));
		assertEquals(BatteryActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// A second click unchecks the box; once the service runs, the notification is cancelled.
		screen.findViewById(R.id.checkBox1).performClick();
		phone.runServices();
		assertNull(phone.notification());
	}

	@Test
	public void toastBoxShowsLevelAtMultiplesOfFive() {
		clickOnScreen(57, R.id.toast_CheckBox);
		// Level 57 is not a multiple of five, so turning the toast on shows nothing until the
		// reading of 55.
		assertEquals(0, ShadowToast.shownToastCount());
		phone.battery(55, 100, 3, 0, 305, 4150, 2, "Li-ion");
		assertEquals("55%", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void widgetTextBoxHidesLevelText() {
		clickOnScreen(57, R.id.onWidgetText);
		assertFalse(toggles.getBoolean(BatteryWidget.PREF_WIDGTXT_ON, true));
		// With the setting off, the level text becomes two spaces rather than empty.
		assertEquals("  ", phone.text(widget, R.id.widget_textview));
	}

}
