/*
 * Builds the navigation action from the backup list to the backup detail screen, carrying the
 * chosen Backup. The static factory stores the Backup in a map. getArguments later writes it into
 * a new Bundle under the key "backup", and BackupDetailFragmentArgs.fromBundle reads it back with
 * that same key.
 */
package com.notification.saver.ui.backup;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.notification.saver.R;
import com.notification.saver.model.Backup;

import java.util.HashMap;

public class BackupFragmentDirections {
  private BackupFragmentDirections() {
  }

  @NonNull
  public static ActionNavigationBackupToBackupDetailFragment actionNavigationBackupToBackupDetailFragment(
      @NonNull Backup backup) {
    return new ActionNavigationBackupToBackupDetailFragment(backup);
  }

  public static class ActionNavigationBackupToBackupDetailFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionNavigationBackupToBackupDetailFragment(@NonNull Backup backup) {
      // Keeps the Backup reference as passed, and it reaches a Bundle only when getArguments is
      // called.
      this.arguments.put("backup", backup);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // Backup is Serializable, not Parcelable.
      Bundle __result = new Bundle();
      __result.putSerializable("backup", (Backup) arguments.get("backup"));
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_navigation_backup_to_backupDetailFragment;
    }
  }
}
