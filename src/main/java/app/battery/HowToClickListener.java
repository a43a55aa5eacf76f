package app.battery;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler. kind 0 stores the "don't show again" choice, and any other kind resets
 * the widget designer to its default look.
 */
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
                baseBatteryActivity.preferences.edit().putBoolean("howTo_dontShow", true).apply();
                dialogInterface.dismiss();
                return;
            default:
                // Only the positive button (-1) resets. Colors are ARGB ints: -1 is opaque white
                // and -16777216 is opaque black.
                if (which == -1) {
                    WidgetDesignerActivity widgetDesignerActivity = (WidgetDesignerActivity) this.activity;
                    BatterySettings batterySettings = widgetDesignerActivity.settings;
                    batterySettings.lowColor = -1436395;
                    batterySettings.midColor = -1381868;
                    batterySettings.hiColor = -8328684;
                    batterySettings.fontColor = -1;
                    batterySettings.fontType = "digital-7.ttf";
                    batterySettings.fontSize = 46;
                    batterySettings.bgColor = -16777216;
                    batterySettings.lowLimit = 14;
                    batterySettings.midLimit = 29;
                    // The previews are redrawn so the reset is visible before the dialog closes.
                    widgetDesignerActivity.refreshAllPreviews();
                    dialogInterface.dismiss();
                    return;
                }
                return;
        }
    }
}
