package com.notification.saver.ui.bildirimler.seciliuygulamalar;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.notification.saver.R;

import java.util.HashMap;

public class SecilenUygulamalarListesiFragmentDirections {
  private SecilenUygulamalarListesiFragmentDirections() {
  }

  @NonNull
  public static ActionNavigationHomeToGroupBildirimListFragment actionNavigationHomeToGroupBildirimListFragment() {
    return new ActionNavigationHomeToGroupBildirimListFragment();
  }

  public static class ActionNavigationHomeToGroupBildirimListFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionNavigationHomeToGroupBildirimListFragment() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionNavigationHomeToGroupBildirimListFragment setPackageName(@Nullable String packageName) {
      this.arguments.put("packageName", packageName);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // packageName defaults to null when it was never set.
      Bundle __result = new Bundle();
      __result.putString("packageName", (String) arguments.get("packageName"));
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_navigation_home_to_groupBildirimListFragment;
    }
  }
}
