package it.brivivik.android.batteryace;

import app.battery.WidgetDesignerActivity;

/**
 * Widget designer screen; all behaviour comes from the base class.
 */
public class DesignActivity extends WidgetDesignerActivity {
}
