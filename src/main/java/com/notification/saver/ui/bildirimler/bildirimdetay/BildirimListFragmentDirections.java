/*
 * Builds the navigation action from the notification list to the media dialog, carrying a message
 * and a date string. The factory stores both values in a map. Each call to getArguments copies
 * them into a new Bundle under the keys "message" and "date".
 */
package com.notification.saver.ui.bildirimler.bildirimdetay;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.notification.saver.R;

import java.util.HashMap;

public class BildirimListFragmentDirections {
  private BildirimListFragmentDirections() {
  }

  @NonNull
  public static ActionBildirimListFragmentToMediaDialog actionBildirimListFragmentToMediaDialog(
      @Nullable String message, @Nullable String date) {
    return new ActionBildirimListFragmentToMediaDialog(message, date);
  }

  public static class ActionBildirimListFragmentToMediaDialog implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionBildirimListFragmentToMediaDialog(@Nullable String message,
        @Nullable String date) {
      // Either string may be null, and putString accepts null, so a missing message or date
      // reaches the dialog's Bundle as a null entry.
      this.arguments.put("message", message);
      this.arguments.put("date", date);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putString("message", (String) arguments.get("message"));
      __result.putString("date", (String) arguments.get("date"));
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_bildirimListFragment_to_mediaDialog;
    }
  }
}
