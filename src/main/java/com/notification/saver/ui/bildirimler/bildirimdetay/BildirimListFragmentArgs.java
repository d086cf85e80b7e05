/*
 * Reads the title and packageName arguments of the notification list screen out of a navigation
 * Bundle and stores them in a map. The getters return values from that map.
 */
package com.notification.saver.ui.bildirimler.bildirimdetay;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class BildirimListFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private BildirimListFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static BildirimListFragmentArgs fromBundle(@NonNull Bundle bundle) {
    BildirimListFragmentArgs __result = new BildirimListFragmentArgs();
    bundle.setClassLoader(BildirimListFragmentArgs.class.getClassLoader());
    // getString returns null for a missing key, so fromBundle succeeds even when the Bundle holds
    // neither argument.
    __result.arguments.put("title", bundle.getString("title"));
    __result.arguments.put("packageName", bundle.getString("packageName"));
    return __result;
  }

  // Null when the bundle lacks the argument; the fragment then sets up nothing.
  @Nullable
  public String getTitle() {
    return (String) arguments.get("title");
  }

  @Nullable
  public String getPackageName() {
    // Returns the value that fromBundle stored once, and nothing changes the map afterward, so
    // repeated calls give the same result.
    return (String) arguments.get("packageName");
  }
}
