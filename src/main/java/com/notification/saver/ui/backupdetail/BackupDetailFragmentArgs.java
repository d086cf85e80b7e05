/*
 * Reads the Backup argument for the backup detail screen out of a navigation Bundle, using the
 * same "backup" key that BackupFragmentDirections writes.
 */
package com.notification.saver.ui.backupdetail;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import com.notification.saver.model.Backup;

import java.util.HashMap;

public class BackupDetailFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private BackupDetailFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static BackupDetailFragmentArgs fromBundle(@NonNull Bundle bundle) {
    BackupDetailFragmentArgs __result = new BackupDetailFragmentArgs();
    // Sets the class loader before reading, so the Serializable Backup can be resolved against
    // this app's classes when the Bundle is unpacked.
    bundle.setClassLoader(BackupDetailFragmentArgs.class.getClassLoader());
    __result.arguments.put("backup", (Backup) bundle.getSerializable("backup"));
    return __result;
  }

  // Null when the bundle lacks the argument.
  @Nullable
  public Backup getBackup() {
    return (Backup) arguments.get("backup");
  }
}
