/*
 * Draws a battery-level home screen widget from battery readings kept in shared preferences, and
 * can also show an ongoing status-bar notification and toasts. Every broadcast the provider
 * receives starts UpdateService. On its first start the service registers a BatteryInfo receiver
 * for battery-change broadcasts. Each time it starts, buildUpdate reads the stored level, charging
 * state, temperature, voltage, health, technology and plug type, picks an icon and text, and
 * pushes the views to every instance of the widget. The provider and the service share static
 * flags and the notification manager, and removing widgets or destroying the service cancels the
 * notification and clears the flags.
 */
package pl.raldavo.bluebatterydisc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class BatteryWidget extends AppWidgetProvider {

	/**
	 * Set only when notification() runs, so it stays null until a notification has been shown; the
	 * callers either null-check it or sit inside a catch.
	 */
	static NotificationManager notificationManager;

	/**
	 * Preference file holding the user's on/off switches, which buildUpdate reads under
	 * PREF_NOTI_ON, PREF_ONSCREEN_ON and PREF_WIDGTXT_ON.
	 */
	public static String PREFS_ACTIVITY = "ACT_PREFS";
	public static String PREF_NOTI_ON = "KEY_NOTI_ON";
	public static String PREF_ONSCREEN_ON = "KEY_ONSCREEN_ON";
	public static String PREF_WIDGTXT_ON = "KEY_WIDGTXT_ON";
	/**
	 * Preference file holding the last battery readings, which buildUpdate reads with the KEY_
	 * constants below.
	 */
	public static String PREFS_NAME = "BATWIDG_PREFS";
	public static String KEY_LEVEL = "BATWIDG_LEVEL";
	public static String KEY_STATUS = "BATWIDG_STATUS";
	public static String KEY_CHARGING = "BATWIDG_CHARGING";
	public static String KEY_TEMPERATURE = "BATWIDG_TEMPERATURE";
	public static String KEY_VOLTAGE = "BATWIDG_VOLTAGE";
	public static String KEY_HEALTH = "BATWIDG_HEALTH";
	public static String KEY_TECHNOLOGY = "BATWIDG_TECHNOLOGY";
	/**
	 * Copies of the user switches: buildUpdate overwrites them from PREFS_ACTIVITY on every run,
	 * and they are reset to false when widgets or the service go away.
	 */
	public static Boolean NOTIFICATION_ON = false;
	public static Boolean TOAST_ON = false;
	public static Boolean ONWIDGETTEXT = true;

	/**
	 * A fixed id, so each notify replaces the one ongoing notification and cancel removes it.
	 */
	public static int NOTIFICATION_ID = 29845;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs for every widget broadcast, including deletion and disabling, before the base class
		// dispatches to onUpdate, onDeleted and the other callbacks.
		context.startService(new Intent(context, UpdateService.class));
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		AdsClass reklama = new AdsClass(context);

		reklama.showAds();
		final int N = appWidgetIds.length;

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		for (int i = 0; i < N; i++) {
			Intent intent = new Intent(context, BatteryActivity.class);
			// Needed because the activity is started from a non-activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Request code 0 with no flags, so every pass of the loop yields the same
			// PendingIntent for BatteryActivity.
			PendingIntent myPI = PendingIntent.getActivity(context, 0, intent,
					0);
			RemoteViews v = new RemoteViews(context.getPackageName(),
					R.layout.battery_layout);
			v.setOnClickPendingIntent(R.id.widget_image, myPI);

			Log.d("BatteryWidget", "onUpdate method");
			mgr.updateAppWidget(appWidgetIds, v);

		}

		// The service then draws the level icon and text from the stored values.
		context.startService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Runs whenever any widget instance is removed, even if others remain, so one deletion
		// drops the notification and both flags.
		if (notificationManager != null)
			notificationManager.cancelAll();
		NOTIFICATION_ON = false;
		TOAST_ON = false;
		if (notificationManager != null)
			notificationManager.cancel(NOTIFICATION_ID);
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		if (notificationManager != null)
			notificationManager.cancelAll();
		NOTIFICATION_ON = false;
		TOAST_ON = false;
		if (notificationManager != null)
			notificationManager.cancel(NOTIFICATION_ID);
		// The last widget is gone: stop the service that onReceive has just started again.
		context.stopService(new Intent(context, UpdateService.class));

		super.onDisabled(context);
	}

	public static class UpdateService extends Service {
		/**
		 * Receiver for ACTION_BATTERY_CHANGED, registered on the first onStart and unregistered in
		 * onDestroy; null means it is not registered.
		 */
		BatteryInfo mBI = null;

		@Override
		public void onDestroy() {

			// Stopping the service drops the notification and the flags, and releases the battery
			// receiver so it does not outlive the service.
			if (notificationManager != null)
				notificationManager.cancelAll();
			NOTIFICATION_ON = false;
			if (notificationManager != null)
				notificationManager.cancel(NOTIFICATION_ID);
			TOAST_ON = false;
			if (mBI != null)
				unregisterReceiver(mBI);

			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent) {
			// Used only as a started service; binding returns nothing.
			return null;
		}

		/**
		 * Builds and posts the ongoing notification with a custom layout. The same level bands as
		 * the widget choose the image, and charging replaces that image. The title and body show
		 * plug status, temperature, voltage, health and technology. The manager is stored in the
		 * shared static field so the provider and the service can cancel the notification later.
		 */
		void notification(String name, int level, Boolean charging,
				Double temperature, double voltage, String health,
				String technology, String status) {

			// Manager do powiadomienia
			BatteryWidget.notificationManager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);

			// Wiadomosc bedaca w belce
			CharSequence tickerText = String.valueOf(level) + "%";
			long when = System.currentTimeMillis();

			// Obiek Notyfication
			Notification noti = new Notification(R.drawable.batt100, tickerText,
					when);
			Context context = getApplicationContext();
			// The status-bar icon ends up as lista, not the batt100 passed to the constructor,
			// with the percentage as its level.
			noti.iconLevel = level;
			noti.icon = R.drawable.lista;
			// Uklad RemoveViews
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notification_layout);

			// Bands are checked top-down and do not overlap: level 60 fails every test until 63 >=
			// 60 > 56 and shows batt63. Level 0, or anything above 100, matches none and keeps the
			// layout's own image.
			if (level <= 100 && level > 94) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt100);
			}
			if (level <= 94 && level > 88) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt94);
			}
			if (level <= 88 && level > 81) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt88);
			}
			if (level <= 81 && level > 75) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt81);
			}
			if (level <= 75 && level > 69) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt75);
			}
			if (level <= 69 && level > 63) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt69);
			}
			if (level <= 63 && level > 56) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt63);
			}
			if (level <= 56 && level > 50) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt56);
			}
			if (level <= 50 && level > 44) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt50);
			}
			if (level <= 44 && level > 38) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt44);
			}
			if (level <= 38 && level > 31) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt38);
			}
			if (level <= 31 && level > 25) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt31);
			}
			if (level <= 25 && level > 19) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt25);
			}
			if (level <= 19 && level > 13) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt19);
			}
			if (level <= 13 && level > 6) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt13);
			}
			if (level <= 6 && level > 3) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt6);
			}
			if (level <= 3 && level > 0) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt3);
			}

			// Charging overrides whatever band image was set above.
			if (charging == true)
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.onac);

			// At exactly 100 the text ends up as a single space, leaving only the image.
			String s = String.valueOf(level) + "%";
			if (level == 100)
				s = "100";
			if (level == 100)
				s = " ";

			contentView.setTextViewText(R.id.noti_widget_textview, s);

			contentView.setTextViewText(R.id.title,
					getString(R.string.app_name_short) + ", " + "Status: "
							+ status);

			// Temperature and voltage arrive already scaled by buildUpdate, for example 31.5 and
			// 4.2.
			contentView.setTextViewText(
					R.id.text,
					"Temperature: " + temperature + "," + "Voltage: "
							+ String.valueOf(voltage) + "," + "Health: "
							+ health + "," + "Technology: " + technology);

			// Co ma sie wydazyc po kliknieciu na belke powiadomien
			Intent notificationIntent = new Intent(context,
					BatteryActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			// Ustawiania danych dla Notification
			noti.contentView = contentView;
			noti.contentIntent = contentIntent;
			// The ongoing flag keeps the notification in place until NOTIFICATION_ID is cancelled;
			// the user's clear-all does not remove it.
			noti.flags = Notification.FLAG_ONGOING_EVENT;

			notificationManager.notify(NOTIFICATION_ID, noti);

		}

		@Override
		public void onStart(Intent intent, int startId) {

			// onStart runs on each startService call, which happens on every widget broadcast, so
			// this guard keeps one registration per service instance.
			if (mBI == null) {
				mBI = new BatteryInfo();
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(mBI, mIntentFilter);
			}

			// The update targets the provider's ComponentName rather than ids, so every instance
			// of the widget is redrawn.
			RemoteViews updateViews = buildUpdate(UpdateService.this);

			if (updateViews != null) {
				try {
					ComponentName thisWidget = new ComponentName(this,
							BatteryWidget.class);
					if (thisWidget != null) {
						AppWidgetManager manager = AppWidgetManager
								.getInstance(this);
						if (manager != null && updateViews != null) {
							manager.updateAppWidget(thisWidget,
									updateViews);
						}
					}
				} catch (Exception e) {
					Log.e("Widget", "Update Service Failed to Start", e);
				}
			}
		}

		/**
		 * Reads the switches and readings from the two preference files and maps them to an icon,
		 * label text and readable strings. It then posts or cancels the notification and may show
		 * a toast. The views it returns are applied by onStart.
		 */
		public RemoteViews buildUpdate(Context context) {
			SharedPreferences activity_preferences = getSharedPreferences(
					BatteryWidget.PREFS_ACTIVITY, Context.MODE_PRIVATE);
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_layout);

			Log.d("BatteryWidget", "Updating Views");

			// These defaults apply only if the preference lookup returns null; missing keys
			// instead take the getInt defaults below.
			int level = 0;
			boolean charging = false;
			int temperature = 0;

			int voltage = 0;
			int health = 0;
			int status = 0;
			String technology = "Li-ion";

			SharedPreferences settings = getSharedPreferences(
					BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE);
			if (settings != null) {
				level = settings.getInt(BatteryWidget.KEY_LEVEL, 0);
				// Charging only when the stored status is charging; a missing key reads as unknown,
				// so not charging.
				if (settings.getInt(BatteryWidget.KEY_CHARGING,
						BatteryManager.BATTERY_STATUS_UNKNOWN)
						== BatteryManager.BATTERY_STATUS_CHARGING)
					charging = true;
				else
					charging = false;
				// Missing numeric readings become -1, which the conversions below turn into -0.1
				// degrees and -0.01 volts.
				temperature = settings.getInt(BatteryWidget.KEY_TEMPERATURE, -1);

				voltage = settings.getInt(BatteryWidget.KEY_VOLTAGE, -1);
				health = settings.getInt(BatteryWidget.KEY_HEALTH, -1);
				technology = settings.getString(BatteryWidget.KEY_TECHNOLOGY,
						"technology");

				status = settings.getInt(BatteryWidget.KEY_STATUS, -1);
			}

			// Same bands as in notification(): level 90 matches 94 >= 90 > 88 and gets batt94.
			if (level <= 100 && level > 94) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt100);
			}
			if (level <= 94 && level > 88) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt94);
			}
			if (level <= 88 && level > 81) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt88);
			}
			if (level <= 81 && level > 75) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt81);
			}
			if (level <= 75 && level > 69) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt75);
			}
			if (level <= 69 && level > 63) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt69);
			}
			if (level <= 63 && level > 56) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt63);
			}
			if (level <= 56 && level > 50) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt56);
			}
			if (level <= 50 && level > 44) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt50);
			}
			if (level <= 44 && level > 38) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt44);
			}
			if (level <= 38 && level > 31) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt38);
			}
			if (level <= 31 && level > 25) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt31);
			}
			if (level <= 25 && level > 19) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt25);
			}
			if (level <= 19 && level > 13) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt19);
			}
			if (level <= 13 && level > 6) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt13);
			}
			if (level <= 6 && level > 3) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt6);
			}
			if (level <= 3 && level > 0) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt3);
			}

			if (charging == true)
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.onac);

			// Unmatched codes, including the -1 default, read as Good.
			String shealth = "Good";
			if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN)
				shealth = "Unknown";
			if (health == BatteryManager.BATTERY_HEALTH_GOOD)
				shealth = "Good";
			if (health == BatteryManager.BATTERY_HEALTH_COLD)
				shealth = "Cold";
			if (health == BatteryManager.BATTERY_HEALTH_DEAD)
				shealth = "Dead";
			if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
				shealth = "Overheat";
			if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
				shealth = "Over Voltage";

			// Any value other than AC or USB, including the -1 default, shows "DC".
			String sstatus = "DC";
			if (status == BatteryManager.BATTERY_PLUGGED_AC)
				sstatus = "AC";
			if (status == BatteryManager.BATTERY_PLUGGED_USB)
				sstatus = "USB";

			// Values of 1000 or more are treated as thousandths and smaller ones as hundredths, so
			// both 4200 and 420 give 4.2.
			Double volts = Double.valueOf(voltage);
			if (voltage >= 1000)
				volts = volts / 1000;
			if (voltage < 1000)
				volts = volts / 100;
			Double degrees;
			// Stored in tenths of a degree: 315 becomes 31.5.
			degrees = Double.valueOf(temperature) / 10;

			ONWIDGETTEXT = activity_preferences.getBoolean(PREF_WIDGTXT_ON,
					true);
			String levelText;
			if (ONWIDGETTEXT == true) {

				// 100 is shown without the percent sign; 57 gives 57%, and 0 is overridden below
				// to " 0%" with a leading space.
				if (level == 100) {
					levelText = "100";
				} else {

					levelText = String.valueOf(level) + "%";
				}

				if (level == 0) {
					levelText = " 0%";
				}
			} else {
				// Two spaces clear the label when the user turns widget text off.
				levelText = "  ";
			}

			NOTIFICATION_ON = activity_preferences.getBoolean(PREF_NOTI_ON,
					false);

			// notificationManager is null until the first notification is built, so the cancel
			// branch can throw; the empty catch absorbs that and any failure inside
			// notification().
			try {
				if (NOTIFICATION_ON == true) {
					notification(String.valueOf(level), level, charging,
							degrees, volts, shealth, technology,
							sstatus);
				} else {
					notificationManager.cancel(NOTIFICATION_ID);
				}
			} catch (Exception e) {
			}

			TOAST_ON = activity_preferences.getBoolean(PREF_ONSCREEN_ON, false);

			if (TOAST_ON == true) {
				// The toast appears on every rebuild while the level is a multiple of 5, so a
				// steady 80 can toast repeatedly, and 0 toasts too.
				if (level % 5 == 0) { // TOAST
					Toast.makeText(context,
							String.valueOf(level) + "%",
							Toast.LENGTH_SHORT).show();

				}
			}

			updateViews.setTextViewText(R.id.widget_textview, levelText);
			return updateViews;

		}

	}

}
