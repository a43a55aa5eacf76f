/*
 * Holds one snapshot of battery state. It is filled either from a battery-change intent's extras
 * or from a SettingsStore, and written back to that store under the same key names.
 * updateFromIntent and readFrom set the same numeric fields plus technology, but only readFrom
 * sets timeLeft. writeTo stores just level, status, temperature, voltage and health.
 * getHealthStringId turns the health code into a display string resource.
 */
package app.battery;

import android.content.Intent;
import android.os.BatteryManager;

import it.brivivik.android.batteryace.R;

import storage.SettingsStore;

public final class BatteryInfo {
    public int level;
    public int status;
    public int temperature;
    public String technology;
    public int voltage;
    public String timeLeft;
    public int health;

    /**
     * Covers five BatteryManager health constants. Any other value maps to Unknown, including 0
     * after readFrom finds no stored health.
     */
    public final int getHealthStringId() {
        int health = this.health;
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            return R.string.batteryHealthGood;
        }
        if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            return R.string.batteryHealthOverheat;
        }
        if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            return R.string.batteryHealthDead;
        }
        if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            return R.string.batteryHealthOverVoltage;
        }
        if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            return R.string.batteryHealthUnspecifiedFailure;
        }
        return R.string.Unknown;
    }

    /**
     * Missing keys give 0 for the numbers, Unknown for technology and ??? for timeLeft; ??? is the
     * value HistoryGraphThread treats as no estimate.
     */
    public final void readFrom(SettingsStore store) {
        this.status = store.getInt("status", 0);
        this.health = store.getInt("health", 0);
        store.getBoolean("present", false);
        this.level = store.getInt("level", 0);
        store.getInt("scale", 0);
        store.getInt("icon-small", 0);
        store.getInt("plugged", 0);
        this.voltage = store.getInt("voltage", 0);
        this.temperature = store.getInt("temperature", 0);
        this.technology = store.getString("technology", "Unknown");
        this.timeLeft = store.getString("time_left", "???");
    }

    /**
     * Defaults differ from readFrom: a missing status gives 1 and a missing level gives 80.
     * technology becomes null when the extra is absent, and timeLeft keeps its previous value.
     */
    public final void updateFromIntent(Intent intent) {
        this.status = intent.getIntExtra("status", 1);
        this.health = intent.getIntExtra("health", 0);
        intent.getBooleanExtra("present", false);
        // The raw level is kept without dividing by scale, so it is a percentage only when scale
        // is 100.
        this.level = intent.getIntExtra("level", 80);
        intent.getIntExtra("scale", 100);
        intent.getIntExtra("icon-small", 0);
        intent.getIntExtra("plugged", 3);
        this.voltage = intent.getIntExtra("voltage", 0);
        this.temperature = intent.getIntExtra("temperature", 0);
        this.technology = intent.getStringExtra("technology");
    }

    /**
     * technology and timeLeft are not written here, so a later readFrom gets them only if
     * something else stored those keys.
     */
    public final void writeTo(SettingsStore store) {
        store.putInt("level", this.level);
        store.putInt("status", this.status);
        store.putInt("temperature", this.temperature);
        store.putInt("voltage", this.voltage);
        store.putInt("health", this.health);
    }
}
