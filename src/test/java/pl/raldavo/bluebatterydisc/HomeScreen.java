/*
 * Runs as a single Robolectric test that prints what a user would see instead of asserting it. It
 * feeds one battery reading built from system properties and places the widget. Optionally it taps
 * the widget and clicks the named boxes. It then prints the widget text and image, any
 * notification and the latest toast.
 */
package pl.raldavo.bluebatterydisc;

import android.app.Activity;
import android.app.Notification;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): a phone with the battery given by -D values and the widget placed on
 * its home screen. -Dclick=checkBox1,toast_CheckBox,onWidgetText taps the widget and clicks those
 * boxes on the screen it opens. Prints what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class HomeScreen {

	@Test
	public void run() {
		Phone phone = new Phone();
		// Status defaults to 3 when unplugged and to 2 when plugged, so setting only -Dplugged
		// gives a consistent charging reading.
		int plugged = Integer.getInteger("plugged", 0);
		phone.battery(Integer.getInteger("level", 57), Integer.getInteger("scale", 100),
				Integer.getInteger("status", plugged == 0 ? 3 : 2), plugged,
				Integer.getInteger("temperature", 305), Integer.getInteger("voltage", 4150),
				Integer.getInteger("health", 2), System.getProperty("technology", "Li-ion"));
		int id = phone.placeWidget();
		View widget = phone.widgets.getViewFor(id);

		String click = System.getProperty("click", "");
		if (!click.isEmpty()) {
			Activity screen = phone.tap(widget);
			// Each name is resolved as an id resource of the app's package at run time, so it must
			// match a checkbox id in the layout.
			for (String box : click.split(","))
				screen.findViewById(phone.app.getResources().getIdentifier(box, "id",
						phone.app.getPackageName())).performClick();
			// Services run once after all the clicks, so the printout reflects every toggle
			// together.
			phone.runServices();
			System.out.println("screen: " + screen.getLocalClassName() + ", clicked " + click);
		}

		System.out.println("widget: text '" + phone.text(widget, R.id.widget_textview)
				+ "', image " + phone.image(widget, R.id.widget_image));
		// The notification exists only when its setting is on, so its lines print only then.
		Notification notification = phone.notification();
		if (notification != null) {
			View views = notification.contentView.apply(phone.app, null);
			System.out.println("notification: '" + phone.text(views, R.id.noti_widget_textview)
					+ "', image " + phone.image(views, R.id.noti_widget_image) + ", icon "
					+ phone.app.getResources().getResourceEntryName(notification.icon));
			System.out.println("  " + phone.text(views, R.id.title));
			System.out.println("  " + phone.text(views, R.id.text));
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

}
