/*
 * Shows one row per PermissionModel, each with a title, a message and an allow button that is
 * visible only while that permission is missing. Binding calls permissionControl to check the
 * current state. The button's click dispatches on permissionType to the matching request: the
 * autostart helper, the notification-listener settings screen, runtime permission dialogs, or a
 * document-tree picker. Runtime requests and the picker are started from the context given to the
 * adapter, so that context must be an Activity, and their outcomes arrive in that Activity's
 * callbacks rather than here. Button visibility is recomputed on each bind, and for AUTOSTART also
 * right after its click.
 */
package com.notification.saver.ui.kurulum

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.RecyclerView

import com.notification.saver.R
import com.notification.saver.common.Logger
import com.notification.saver.enums.PermissionType
import com.notification.saver.helper.AutoStartHelper
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.manager.Constants
import com.notification.saver.model.PermissionModel

class PermissionsAdapter(val context: Context, val permissionList : List<PermissionModel> ) : RecyclerView.Adapter<PermissionsAdapter.ModelViewHolder>() {

    var activity: Context? =null

    class ModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_permission_title: TextView = view.findViewById(R.id.tv_permission_title)
        val tv_permission_description: TextView = view.findViewById(R.id.tv_permission_description)
        val btn_allow_permission: Button = view.findViewById(R.id.btn_allow_permission)

        /**
         * Sets the texts, shows or hides the button from the current grant state, then installs
         * the click handler. The try only guards this setup, so exceptions thrown later inside the
         * click lambda are not caught here.
         */
        fun bindItems(item: PermissionModel, context: Context) {
            try {
                tv_permission_title.setText(item.title)
                tv_permission_description.setText(item.message)

                permissionControl( context, item.permissionType)

                btn_allow_permission.setOnClickListener {
                    when (item.permissionType) {
                        // AUTOSTART rechecks visibility right away from the stored
                        // PREF_KEY_APP_AUTO_START flag. The other branches leave the button
                        // unchanged until the row is rebound.
                        PermissionType.AUTOSTART-> {
                            AutoStartHelper.instance.getAutoStartPermission(context)
                            permissionControl( context, item.permissionType)
                        }
                        PermissionType.READNOTIFICATION->{
                            readNotification(context)
                        }
                        PermissionType.POSTNOTIFICATION->{
                            postNotificationPermission(context)
                        }
                        PermissionType.WHATSAPPURI->{
                            whatsAppUriPermission(context)
                        }
                        PermissionType.MULTIMEDIA->{
                            // Asks only when at least one media permission is still missing.
                            if (!checkReadMedia(context)) {
                                requestMediaPermissions(context)
                            }
                        }
                    }
                }
            }catch (ex:Exception){
                Logger.e(Logger.TAG,ex)
            }
        }

        /**
         * Launches the system folder picker, and the chosen tree comes back to the Activity under
         * request code 6. hasPermissionForUri only sees it once a persistable grant for it has
         * been taken.
         */
        private fun whatsAppUriPermission(context: Context) {
            // The folder picker opens at WhatsApp's media directory
            val documentFile = DocumentFile.fromTreeUri(context, Uri.parse(Constants.WHATSAPP_URI_CONTENT_PATH))

            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            // EXTRA_INITIAL_URI exists from API 26, so older versions open the picker at its
            // default location. If fromTreeUri gives null, the extra is null too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, documentFile?.uri)
            }
            (context as Activity).startActivityForResult(intent,6)
        }

        private fun postNotificationPermission(context: Context) {
            try {
                // S_V2 is API 32, so this runs only on API 33 and above, where POST_NOTIFICATIONS
                // is a runtime permission; below that the click does nothing. Exceptions,
                // including a failed Activity cast, are swallowed.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    ActivityCompat.requestPermissions(context as Activity, arrayOf(
                        Manifest.permission.POST_NOTIFICATIONS),
                        123)
                }
            }catch (ex:Exception){
            }
        }

        private fun checkNotificationPermission(context: Context):Boolean {
            var result = false
            try {
                // Below API 33 this reports false, so the button stays visible there. Any
                // exception also leaves the result false.
                result = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    ContextCompat
                        .checkSelfPermission(context,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) == PackageManager.PERMISSION_GRANTED
                } else{
                    false
                }
            }catch (ex:Exception){
            }
            return result
        }

        private fun checkReadMedia(context: Context): Boolean {
            // On API 33+ all three READ_MEDIA permissions must be held. For example, with images
            // and video granted but audio denied, the filter keeps one entry, the list is not
            // empty, and the result is false. Older versions check WRITE_EXTERNAL_STORAGE instead.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val perms = arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
                )

                val permissionsToRequest = perms.filter { permission ->
                    ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                }
                permissionsToRequest.isEmpty()
            } else {
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Requests only the missing permissions and returns true only when nothing was missing on
         * API 33+. Below API 33 it always asks for WRITE_EXTERNAL_STORAGE and returns false, since
         * the dialog's answer arrives later in the Activity.
         */
        private fun requestMediaPermissions(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val perms = arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
                )

                val permissionsToRequest = perms.filter { permission ->
                    ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                }

                if (permissionsToRequest.isNotEmpty()) {
                    ActivityCompat.requestPermissions(context as Activity,
                        permissionsToRequest.toTypedArray(),
                        1001)

                    return false
                } else {
                    return true
                }
            }
            else {
                ActivityCompat.requestPermissions(context as Activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    100)

                return false
            }
        }

        /**
         * Shows the button while the permission is missing and hides it once the permission is
         * held.
         */
        private fun permissionControl(context: Context, permissionType: PermissionType) {
            when (permissionType) {
                PermissionType.AUTOSTART -> {
                    btn_allow_permission.visibility = if (!SharedPreferencesManager(context).getValueBoolean( SharedKey.PREF_KEY_APP_AUTO_START,false)) View.VISIBLE else View.GONE
                }
                PermissionType.READNOTIFICATION ->{
                    // Notification access counts as granted when this package is among the enabled
                    // listener packages.
                    btn_allow_permission.visibility = if (!NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)) View.VISIBLE else View.GONE
                }
                PermissionType.POSTNOTIFICATION ->{
                    btn_allow_permission.visibility = if (!checkNotificationPermission(context)) View.VISIBLE else View.GONE
                }
                PermissionType.WHATSAPPURI ->{
                    btn_allow_permission.visibility = if (!hasPermissionForUri(context)) View.VISIBLE else View.GONE
                }
                PermissionType.MULTIMEDIA ->{
                    btn_allow_permission.visibility = if (!checkReadMedia(context)) View.VISIBLE else View.GONE
                }
            }
        }

        /**
         * Scans the persisted grants and stops at the first one whose URI matches the tree URI in
         * Constants.WHATSAPP_URI_CONTENT_PATH. With no persisted grants it returns false.
         */
        private fun hasPermissionForUri(context: Context): Boolean {
            val targetUri: Uri = Uri.parse(Constants.WHATSAPP_URI_CONTENT_PATH)

            for (uriPermission in context.contentResolver.persistedUriPermissions) {
                val permissionUri: Uri = uriPermission.uri
                if (uriMatchesPermission(targetUri, permissionUri)) {
                    return true
                }
            }
            return false
        }
        private fun uriMatchesPermission(targetUri: Uri?, permissionUri: Uri): Boolean {
            return targetUri?.scheme == permissionUri.scheme &&
                    targetUri?.authority == permissionUri.authority &&
                    targetUri?.pathSegments == permissionUri.pathSegments
        }

        /**
         * Does nothing if access is already enabled. Otherwise it shows a long toast and opens the
         * system notification-listener settings, where the user must switch access on by hand.
         */
        private fun readNotification(context: Context) {
            val enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(context)
            if (!enabledListenerPackages.contains(context.packageName)) {
                Toast.makeText(
                    context, context.resources.getString(R.string.lutfen_bildirim_kaydedici_uygulamasini_etkinlestirin),
                    Toast.LENGTH_LONG
                ).show()
                context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }
        }
    }

    override fun getItemCount(): Int {
        // One row per PermissionModel, so an empty list shows no rows.
        return permissionList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_permission,parent,false)
        return ModelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
        // Passes the adapter's constructor context, not the row view's, so the Activity casts in
        // the click handlers depend on what the adapter was built with.
        holder.bindItems(permissionList[holder.adapterPosition],context)
    }
}
