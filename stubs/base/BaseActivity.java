package base;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base class: a framework Activity.
 */
public class BaseActivity extends Activity {
}
