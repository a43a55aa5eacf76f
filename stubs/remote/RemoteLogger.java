package remote;

import android.util.Log;

/**
 * Stand-in for the store library's logger: writes to the Android log.
 */
public final class RemoteLogger {
  public final String tag;

  public RemoteLogger(String tag) {
    this.tag = tag;
  }

  public void debug(String format, Object[] args) {
    Log.d(tag, String.format(format, args));
  }

  public void error(String message) {
    Log.e(tag, message);
  }
}
