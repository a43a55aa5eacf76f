/*
 * Dialog button handler with two behaviors chosen by kind. Kind 0 stores the howTo_dontShow flag
 * on a BaseBatteryActivity and dismisses the dialog. Any other kind resets a
 * WidgetDesignerActivity's widget settings to fixed defaults and refreshes its previews. The
 * activity must match the kind, or onClick throws ClassCastException.
 */
package app.battery;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;

public final class HowToClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public HowToClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                BaseBatteryActivity baseBatteryActivity = (BaseBatteryActivity) this.activity;
                // apply writes in the background, so the dialog closes without waiting for the
                // disk.
                baseBatteryActivity.preferences.edit().putBoolean("howTo_dontShow", true).apply();
                dialogInterface.dismiss();
                return;
            default:
                // Only the positive button resets. Colors are ARGB ints.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    WidgetDesignerActivity widgetDesignerActivity = (WidgetDesignerActivity) this.activity;
                    BatterySettings batterySettings = widgetDesignerActivity.settings;
                    // Only the in-memory settings object is changed here, with no save call.
                    // refreshAllPreviews redraws the previews from these values before the dialog
                    // closes.
                    batterySettings.lowColor = -1436395;
                    batterySettings.midColor = -1381868;
                    batterySettings.hiColor = -8328684;
                    batterySettings.fontColor = Color.WHITE;
                    batterySettings.fontType = "digital-7.ttf";
                    batterySettings.fontSize = 46;
                    batterySettings.bgColor = Color.BLACK;
                    batterySettings.lowLimit = 14;
                    batterySettings.midLimit = 29;
                    widgetDesignerActivity.refreshAllPreviews();
                    dialogInterface.dismiss();
                    return;
                }
                return;
        }
    }
}
