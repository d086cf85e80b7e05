/*
 * Builds the navigation actions that lead away from the settings screen: one to the dashboard,
 * which carries no arguments, and one to KurulumActivity, which carries a coming_setting flag. A
 * caller gets a direction object from a static factory and may chain setComingSetting on the
 * KurulumActivity action. Navigation code then reads getActionId and getArguments from it.
 */
package com.notification.saver.ui.ayarlar;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.notification.saver.R;

import java.util.HashMap;

public class AyarlarFragmentDirections {
  private AyarlarFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavigationSettingsToNavigationDashboard() {
    return new ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_dashboard);
  }

  @NonNull
  public static ActionNavigationSettingsToKurulumActivity actionNavigationSettingsToKurulumActivity() {
    return new ActionNavigationSettingsToKurulumActivity();
  }

  public static class ActionNavigationSettingsToKurulumActivity implements NavDirections {
    /**
     * Holds values in a raw map until getArguments copies them into a fresh Bundle, so each call
     * returns a separate Bundle.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavigationSettingsToKurulumActivity() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionNavigationSettingsToKurulumActivity setComingSetting(boolean comingSetting) {
      this.arguments.put("coming_setting", comingSetting);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // coming_setting defaults to false when it was never set.
      Bundle __result = new Bundle();
      __result.putBoolean("coming_setting", Boolean.TRUE.equals(arguments.get("coming_setting")));
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_navigation_settings_to_kurulumActivity;
    }
  }
}
