/*
 * Sets up the main screen. It wires the mini menu, schedules and triggers an in-app review prompt,
 * shows one-time dialogs and binds the info views. The review time is stored in seconds under
 * askForReview, one week after the first launch. Once that time has passed, onCreate requests a
 * review and passes the outcome, along with the current time, to ReviewCallback.
 */
package it.brivivik.android.batteryace;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.Task;

import listeners.ClickDispatcher;

import com.google.android.play.core.review.ReviewException;
import review.ReviewRequestTask;

import storage.SettingsStore;

import remote.RemoteBinder;
import remote.RemoteLogger;

import inappreview.ReviewClient;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.battery.BaseBatteryActivity;
import app.battery.HowToClickListener;
import app.battery.ReviewCallback;

public class MainActivity extends BaseBatteryActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity);
    LinearLayout l = findViewById(R.id.miniMenu);
    l.setOnClickListener(new ClickDispatcher(4, this));

    // Review and dialog flags live in a private local preferences file, apart from the settings
    // store that the service reads.
    preferences = getSharedPreferences("localPreferences", MODE_PRIVATE);
    long askTime = preferences.getLong("askForReview", -1);
    // A missing value (-1) marks the first launch. A first launch at t seconds stores t + 604800.
    if (askTime < 0) {
      askTime = System.currentTimeMillis() / 1000L + (7 * 24 * 3600); // one week
      preferences.edit().putLong("askForReview", askTime).apply();
    } else {
      long now = System.currentTimeMillis() / 1000L;
      if (now > askTime) {
        Context context = getApplicationContext();
        if (context == null) {
          context = this;
        }
        final SettingsStore reviewManager = new SettingsStore(new ReviewClient(context));
        // The client is read back through the store's delegate, so one instance backs both the
        // store and the request.
        ReviewClient reviewClient = (ReviewClient) reviewManager.delegate;
        RemoteLogger logger = ReviewClient.logger;
        logger.debug("requestInAppReview (%s)", new Object[]{reviewClient.packageName});
        RemoteBinder binder = reviewClient.binder;
        Task task;
        // With no binder, an error is handed to a new task instead of posting a request. The
        // callback is attached on both paths.
        if (binder == null) {
          logger.error("Play Store app is either not installed or not the official version");
          ReviewException error = new ReviewException(-1, 1);
          task = new Task();
          task.setException(error);
        } else {
          TaskCompletionSource source = new TaskCompletionSource();
          binder.post(new ReviewRequestTask(reviewClient, source, source, 3), source);
          task = source.task;
        }
        task.addOnCompleteListener(new ReviewCallback(this, reviewManager, now));
      }
    }

    // The how-to dialog is considered only when it was not turned off and no widget is placed, and
    // even then only if isNotAccepted is stored as false.
    if (!preferences.getBoolean("howTo_dontShow", false) && BatteryWidget.countWidgets(this) <= 0) {
      if (!preferences.getBoolean("isNotAccepted", true)) {
        //AlertDialog popup
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.generalnotitle));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.how_to_widget, null, false);
        builder.setTitle(getString(R.string.how_to_widget_title));
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.common_ok), null);
        // OK has no listener and just closes the dialog. The don't-show choice is handled by
        // HowToClickListener.
        builder.setNeutralButton(R.string.dont_show, new HowToClickListener(this, 0));
        builder.show();
      }
    }
    // Runs once: the flag is cleared before the autostart dialog is shown.
    if (preferences.getBoolean("oneTimeIssueDialog", true)) {
      preferences.edit().putBoolean("oneTimeIssueDialog", false).apply();
      showAutostart(null);
    }
    // Binds fields inherited from the base activity to views in this layout.
    levelView = findViewById(R.id.infoTime);
    voltageView = findViewById(R.id.infostatus);
    estimateView = findViewById(R.id.infovoltage);
    healthView = findViewById(R.id.infotemp);
    historyView = findViewById(R.id.infotech);
    temperatureView = findViewById(R.id.infohealt);
  }

  @Override
  public final void onResume() {
    super.onResume();
  }
}
