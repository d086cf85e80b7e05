package com.notification.saver.ui.bildirimler.bildirimdetay;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class MediaDialogArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private MediaDialogArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static MediaDialogArgs fromBundle(@NonNull Bundle bundle) {
    MediaDialogArgs __result = new MediaDialogArgs();
    bundle.setClassLoader(MediaDialogArgs.class.getClassLoader());
    __result.arguments.put("message", bundle.getString("message"));
    __result.arguments.put("date", bundle.getString("date"));
    return __result;
  }

  @Nullable
  public String getMessage() {
    return (String) arguments.get("message");
  }

  @Nullable
  public String getDate() {
    return (String) arguments.get("date");
  }
}
