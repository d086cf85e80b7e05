package com.notification.saver.ui.kurulum;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class KurulumActivityArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private KurulumActivityArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static KurulumActivityArgs fromBundle(@NonNull Bundle bundle) {
    KurulumActivityArgs __result = new KurulumActivityArgs();
    bundle.setClassLoader(KurulumActivityArgs.class.getClassLoader());
    __result.arguments.put("coming_setting", bundle.getBoolean("coming_setting", false));
    return __result;
  }

  public boolean getComingSetting() {
    return (boolean) arguments.get("coming_setting");
  }
}
