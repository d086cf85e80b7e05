package com.notification.saver.ui.bildirimler.uygulamaici;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.notification.saver.R;

import java.util.HashMap;

public class GroupBildirimListFragmentDirections {
  private GroupBildirimListFragmentDirections() {
  }

  @NonNull
  public static ActionGroupBildirimListFragmentToBildirimListFragment actionGroupBildirimListFragmentToBildirimListFragment(
      @NonNull String title, @NonNull String packageName) {
    return new ActionGroupBildirimListFragmentToBildirimListFragment(title, packageName);
  }

  public static class ActionGroupBildirimListFragmentToBildirimListFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGroupBildirimListFragmentToBildirimListFragment(@NonNull String title,
        @NonNull String packageName) {
      this.arguments.put("title", title);
      this.arguments.put("packageName", packageName);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putString("title", (String) arguments.get("title"));
      __result.putString("packageName", (String) arguments.get("packageName"));
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_groupBildirimListFragment_to_bildirimListFragment;
    }
  }
}
