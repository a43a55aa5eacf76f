package app.battery;

import android.os.BatteryManager;

import java.util.ArrayList;

/**
 * Level samples (percent, time in ms), oldest first. calculate() takes the discharge rate from
 * the falls between samples and the charge rate from the rises; formatTimeLeft turns them into
 * the time to full (while charging) or to empty, such as "5h 12m", or "???" while unknown.
 */
public final class LevelHistory {
  public final ArrayList<long[]> entries = new ArrayList<>();
  public double dischargeRate;
  public double chargeRate;

  public void addEntry(int level, long time) {
    entries.add(new long[]{level, time});
  }

  /** Rates are in percent per millisecond; 0 means not known. */
  public void calculate() {
    long fallen = 0, fallTime = 0, risen = 0, riseTime = 0;
    for (int i = 1; i < entries.size(); i++) {
      long change = entries.get(i)[0] - entries.get(i - 1)[0];
      long time = entries.get(i)[1] - entries.get(i - 1)[1];
      if (time <= 0) {
        continue;
      }
      if (change < 0) {
        fallen -= change;
        fallTime += time;
      } else if (change > 0) {
        risen += change;
        riseTime += time;
      }
    }
    dischargeRate = fallTime > 0 ? (double) fallen / fallTime : 0;
    chargeRate = riseTime > 0 ? (double) risen / riseTime : 0;
  }

  public String formatTimeLeft(int status, int level) {
    boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
    double rate = charging ? chargeRate : dischargeRate;
    if (rate <= 0) {
      return "???";
    }
    long minutes = (long) ((charging ? 100 - level : level) / rate / 60000);
    return minutes / 60 + "h " + minutes % 60 + "m";
  }
}
