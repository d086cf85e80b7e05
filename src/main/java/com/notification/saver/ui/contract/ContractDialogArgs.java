package com.notification.saver.ui.contract;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ContractDialogArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ContractDialogArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ContractDialogArgs fromBundle(@NonNull Bundle bundle) {
    ContractDialogArgs __result = new ContractDialogArgs();
    bundle.setClassLoader(ContractDialogArgs.class.getClassLoader());
    // 0 is the privacy policy, 1 the terms.
    __result.arguments.put("contract_type", bundle.getInt("contract_type"));
    return __result;
  }

  public int getContractType() {
    return (int) arguments.get("contract_type");
  }
}
