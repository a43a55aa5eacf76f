/*
 * Answers whether asset-only updates are on from a settings map that is filled with defaults on
 * demand. Any missing or non-Boolean value reads as false.
 */
package app.settings;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AssetUpdateFlags {

  public final HashMap settings = new HashMap();
  public final AtomicBoolean loaded = new AtomicBoolean(false);

  public final synchronized boolean isAssetOnlyUpdates() {
    if (!loaded.get()) {
      loadDefaults();
    }
    var object = settings.get("assetOnlyUpdates");
    if (!(object instanceof Boolean)) {
      return false;
    }
    return (boolean) object;
  }

  public final synchronized void loadDefaults() {
    settings.put("assetOnlyUpdates", Boolean.FALSE);
  }

}
