/*
 * Simulates the device side for the tests. battery() sends a sticky battery broadcast, and
 * placeWidget() creates a widget through the widget manager shadow. After each of these,
 * runServices() drains the service starts the app asked for into one shared UpdateService
 * controller, and destroys it when the app asks for a stop. The controller and startId are shared
 * state, so one Phone serves a whole test. tap, text, image and notification read the result back
 * from views and the notification manager.
 */
package pl.raldavo.bluebatterydisc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Android's part for the start and the tests: the battery broadcast, the placed widget, and each
 * service start that the app asks for, run on one service instance as the phone does.
 */
class Phone {

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Null before the first start and again after a stop. It is kept across calls so later starts
	 * reach the same running instance.
	 */
	ServiceController<BatteryWidget.UpdateService> service;
	/**
	 * Incremented before every start, so each startCommand gets a new id, beginning at 1.
	 */
	private int startId;

	/** Sends the sticky ACTION_BATTERY_CHANGED with BatteryManager's extras. */
	void battery(int level, int scale, int status, int plugged, int temperature,
			int voltage, int health, String technology) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
				.putExtra(BatteryManager.EXTRA_HEALTH, health)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology);
		// Sticky, so a receiver registered afterwards still gets the last reading.
		app.sendStickyBroadcast(intent);
		// Runs the receiver and then the service start it requests, so callers can inspect the
		// result as soon as this returns.
		runServices();
	}

	/** Places the widget on the home screen and returns its id. */
	int placeWidget() {
		int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_layout);
		runServices();
		return id;
	}

	/** Runs each service start that the app asked for, until none is left, then a stop. */
	void runServices() {
		// Idling first delivers pending broadcasts, whose receivers queue the service starts read
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The service is created only with the first intent; later intents reuse it.
			if (service == null)
				service = Robolectric.buildService(BatteryWidget.UpdateService.class, intent).create();
			service.withIntent(intent).startCommand(0, ++startId);
			// Idling after each start lets work the service posts queue further starts, which the
			// loop then picks up.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked only after all starts are drained. The stop request is consumed even when no
		// service exists.
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Taps the widget's image and opens the screen that its click starts. */
	Activity tap(View widget) {
		widget.findViewById(R.id.widget_image).performClick();
		// The started intent is the one the widget's click fired. setup() takes the activity
		// through create, start and resume, so the checkboxes are restored and wired.
		return Robolectric.buildActivity(BatteryActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
	}

	String text(View views, int id) {
		return ((TextView) views.findViewById(id)).getText().toString();
	}

	/** The resource name of the image that an ImageView shows. */
	String image(View views, int id) {
		// Robolectric records the resource a drawable was created from, which maps back to a name
		// such as batt63.
		int resource = shadowOf(((ImageView) views.findViewById(id)).getDrawable()).getCreatedFromResId();
		return app.getResources().getResourceEntryName(resource);
	}

	/** The ongoing battery notification, or null. */
	Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looked up by NOTIFICATION_ID only, so this returns null once that id has been cancelled.
		return shadowOf(manager).getNotification(BatteryWidget.NOTIFICATION_ID);
	}

}
