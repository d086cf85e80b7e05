package com.notification.saver.ui.bildirimler.uygulamaici;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class GroupBildirimListFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private GroupBildirimListFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static GroupBildirimListFragmentArgs fromBundle(@NonNull Bundle bundle) {
    GroupBildirimListFragmentArgs __result = new GroupBildirimListFragmentArgs();
    bundle.setClassLoader(GroupBildirimListFragmentArgs.class.getClassLoader());
    // A missing packageName reads as its default, null.
    __result.arguments.put("packageName", bundle.getString("packageName"));
    return __result;
  }

  @Nullable
  public String getPackageName() {
    return (String) arguments.get("packageName");
  }
}
