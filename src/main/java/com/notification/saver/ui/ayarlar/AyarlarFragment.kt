/*
 * Builds the settings screen: it shows stored notification, recoverable-media and selected-app
 * counts, lets the user clear notifications or media, toggle media receiving and the passcode
 * lock, and opens system, billing, contract and e-mail screens. Views are looked up once in
 * onCreateView, and every listener is attached there; onResume then refreshes the counts and the
 * problem banner each time the screen comes back. Database work runs in coroutines on the IO
 * dispatcher through one DbRepository made at construction, and results reach views through the
 * main looper. The passcode switch shares a local flag with the HomeActivity lock-screen listener,
 * so the new state is saved only after that screen reports success.
 */
package com.notification.saver.ui.ayarlar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.notification.saver.R
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.service.MyApplication
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AyarlarFragment : Fragment() {

    /**
     * Labels for the clear-notifications dialog, filled from string resources in onCreateView;
     * each stays empty when the fragment has no context at that moment.
     */
    var ONE_DAY = ""
    var ONE_WEEK = ""
    var ONE_MONTH = ""
    var ALL_DAY = ""
    private lateinit var issueCheckContainer: ConstraintLayout
    private lateinit var tv_state: TextView
    private lateinit var tv_notification_count: TextView
    private lateinit var tv_recover_media_count: TextView
    private lateinit var tv_app_count: TextView

    private lateinit var btn_application_selection: Button
    private lateinit var btn_hata_gonder: Button

    private lateinit var tv_version_number: TextView
    private lateinit var btn_notification_clear: Button
    private lateinit var btn_media_clear: Button
    private lateinit var btn_privacy_policy: Button
    private lateinit var btn_restart_service: Button
    private lateinit var btn_charge_optimization: Button
    private lateinit var btn_remove_ads: Button
    private lateinit var sw_password: Switch
    private lateinit var sw_media_receiver: Switch

    private var mServiceIntent: Intent? = null
    val NOTIFICATION_CHANNEL_ID = "10001"
    private val default_notification_channel_id = "default"

    /**
     * The four indices match the order of the items array built in the clear-notifications
     * handler, so the dialog's which value can be compared with them directly.
     */
    companion object {
        const val PRODUCT_PREMIUM_ID = "remove_ads_year"
        val ONE_DAY_INDEX = 0
        val ONE_WEEK_INDEX = 1
        val ONE_MONTH_INDEX = 2
        val ALL_DAY_INDEX = 3
    }

    private var dbRepository: DbRepository?

    init {
        // Uses the application context, so the repository can be built before the fragment is
        // attached to any activity.
        val dao = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()
        dbRepository = DbRepository(dao)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_settings, container, false)

        issueCheckContainer = root.findViewById(R.id.issue_check_container)
        tv_state = root.findViewById(R.id.tv_state)
        tv_app_count = root.findViewById(R.id.tv_app_count)
        tv_notification_count = root.findViewById(R.id.tv_notification_count)
        tv_recover_media_count = root.findViewById(R.id.tv_recover_media_count)
        tv_version_number = root.findViewById(R.id.tv_version_number)

        btn_application_selection = root.findViewById(R.id.btn_application_selection)
        btn_hata_gonder = root.findViewById(R.id.btn_hata_gonder)
        btn_notification_clear = root.findViewById(R.id.btn_notification_clear)
        btn_media_clear = root.findViewById(R.id.btn_media_clear)
        btn_privacy_policy = root.findViewById(R.id.btn_privacy_policy)
        btn_restart_service = root.findViewById(R.id.btn_restart_service)
        btn_charge_optimization = root.findViewById(R.id.btn_charge_optimization)
        btn_remove_ads = root.findViewById(R.id.btn_remove_ads)

        sw_password = root.findViewById(R.id.sw_password)
        sw_media_receiver = root.findViewById(R.id.sw_media_receiver)

        // Read on every view creation, so the labels follow the current locale resources.
        ONE_DAY = context?.resources?.getString(R.string.bir_gunden_eskileri_sil) ?: ""
        ONE_WEEK = context?.resources?.getString(R.string.bir_haftadan_eskileri_sil) ?: ""
        ONE_MONTH = context?.resources?.getString(R.string.bir_aydan_eskileri_sil) ?: ""
        ALL_DAY = context?.resources?.getString(R.string.tumunu_sil) ?: ""

        // The switch state is restored before its listener is attached below, so restoring it does
        // not write the value straight back.
        activity?.let {
            val mediaReceiverStatus = SharedPreferencesManager(it).getValueBoolean(SharedKey.MEDIARECEIVER, true)
            sw_media_receiver.isChecked = mediaReceiverStatus
        }

        // Also restored before the listener exists, so showing the stored state does not open the
        // lock screen.
        activity?.let {
            val isActive = SharedPreferencesManager(it).getValueBoolean(SharedKey.PASS_CODE_ACTIVE_STATUS, false)
            sw_password.isChecked = isActive
        }

        // The media receiver setting is stored at once on every toggle, with no confirmation step.
        sw_media_receiver.setOnCheckedChangeListener { _, isChecked ->
            activity?.let {
                SharedPreferencesManager(it).save(SharedKey.MEDIARECEIVER, isChecked)
            }
        }

        // Saved only after the lock screen confirms the change
        var passCodeActiveStatus: Boolean = false

        // Only records the wanted state in the shared flag and asks HomeActivity for the lock
        // screen; nothing is persisted here.
        sw_password.setOnCheckedChangeListener { _, isChecked ->
            activity?.let {

                if (activity != null) {
                    passCodeActiveStatus = isChecked
                    (activity as? HomeActivity)?.showLockScreenFragment()
                }
            }
        }

        (activity as? HomeActivity)?.lockScreenListener = object : HomeActivity.LockScreenLoginListener {
            // Each success callback writes whatever the switch last set in passCodeActiveStatus,
            // so one listener serves turning the lock on and turning it off.
            override fun onCodeInputSuccessful() {
                context?.let {
                    SharedPreferencesManager(it).save(SharedKey.PASS_CODE_ACTIVE_STATUS, passCodeActiveStatus)
                }
            }

            override fun onCodeCreated() {
                context?.let {
                    SharedPreferencesManager(it).save(SharedKey.PASS_CODE_ACTIVE_STATUS, passCodeActiveStatus)
                }
            }

            override fun onFingerprintSuccessful() {
                context?.let {
                    SharedPreferencesManager(it).save(SharedKey.PASS_CODE_ACTIVE_STATUS, passCodeActiveStatus)
                }
            }

            // On a failed PIN or fingerprint nothing is saved, so the stored status keeps its
            // previous value even though the switch has already moved.
            override fun onPinLoginFailed() {
            }

            override fun onFingerprintLoginFailed() {
            }

        }



        // The toast explains the step before the system notification-listener settings screen
        // opens.
        btn_restart_service.setOnClickListener {
            Toast.makeText(context, context?.getString(R.string.warning_restart_service), Toast.LENGTH_LONG).show()
            context?.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }

        btn_charge_optimization.setOnClickListener {
            context?.let { Utility.openPowerSettings(it) }
        }

        btn_remove_ads.setOnClickListener {

            // When the user is already premium and a context exists, a dialog is shown and the
            // handler returns early; otherwise the product list is shown.
            if (BillingManager.getInstance().isPremium()) {
                context?.let {
                    MaterialAlertDialogBuilder(it)
                        .setTitle(it.resources.getString(R.string.remove_ads))
                        .setMessage(it.resources.getString(R.string.u_have_already_premium))
                        .show()
                    return@setOnClickListener
                }
            }

            BillingManager.getInstance().showProducts()

        }

        btn_application_selection.setOnClickListener {
            // Generated directions object for the navigation graph edge from settings to the
            // dashboard.
            val action = AyarlarFragmentDirections.actionNavigationSettingsToNavigationDashboard()
            findNavController().navigate(action)
        }


        btn_notification_clear.setOnClickListener {

            val items = arrayOf(
                ONE_DAY,
                ONE_WEEK,
                ONE_MONTH,
                ALL_DAY
            )

            // The dialog lists the four labels in index order; which tells the lambda the chosen
            // row.
            context?.let { it1 ->
                MaterialAlertDialogBuilder(it1)
                    .setTitle(context?.getString(R.string.warning_notification_clear))
                    .setItems(
                        items
                    ) { dialog, which ->
                        if (which == ONE_DAY_INDEX) {
                            // Goes back one day from now and hands the result of
                            // Utility.atStartOfDay to deleteNotifications; for example, on day 10
                            // of the year the cutoff is built from day 9.
                            val now = Calendar.getInstance()
                            now.time = Date()
                            now.add(Calendar.DAY_OF_YEAR, -1)
                            val date = now.time
                            val minus_one_day = Utility.atStartOfDay(date)
                            deleteNotifications(minus_one_day?.time)
                        } else if (which == ONE_WEEK_INDEX) {
                            // Same steps with seven days, so from day 10 of the year the cutoff is
                            // built from day 3.
                            val now = Calendar.getInstance()
                            now.time = Date()
                            now.add(Calendar.DAY_OF_YEAR, -7)
                            val date = now.time
                            val minus_one_week = Utility.atStartOfDay(date)
                            deleteNotifications(minus_one_week?.time)
                        } else if (which == ONE_MONTH_INDEX) {
                            // Calendar.getInstance already holds the current time, so subtracting
                            // one month works without setting it again.
                            val now = Calendar.getInstance()
                            now.add(Calendar.MONTH, -1)
                            val date = now.time
                            val minus_one_month = Utility.atStartOfDay(date)
                            deleteNotifications(minus_one_month?.time)
                        } else if (which == ALL_DAY_INDEX) {
                            // The all option passes -1L instead of a cutoff time; how that value
                            // is treated rests with deleteAllNotificationDataWithDate.
                            deleteNotifications(-1L)
                        }

                        // Runs after every choice in the dialog, not only after the all option.
                        deleteProfilImages()
                    }
                    .show()
            }
        }

        // Deletes all media and then reads the backup count; each async is awaited at once, so the
        // count is read only after the delete has finished.
        btn_media_clear.setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch {
                (activity as? HomeActivity)?.showProgress(true)
                async { dbRepository?.deleteAllMedia() }.await()
                val mediaCount =
                    async { dbRepository?.getDeleteBackupCount() }.await()
                (activity as? HomeActivity)?.showProgress(false)
                // The toast and the text change are posted to the main looper because this
                // coroutine runs on an IO thread.
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    Toast.makeText(
                        activity,
                        context?.getString(R.string.warning_media_clear_complated),
                        Toast.LENGTH_LONG
                    ).show()
                    tv_recover_media_count.text = "($mediaCount)"
                }
            }
        }

        btn_privacy_policy.setOnClickListener {

            // Row 0 is the privacy policy and row 1 the terms; the row index is passed on
            // unchanged.
            val items = arrayOf(
                activity?.resources?.getString(R.string.privacy_policy_title),
                activity?.resources?.getString(R.string.termsandcondition_title)
            )

            context?.let { it1 ->
                MaterialAlertDialogBuilder(it1)
                    .setTitle(context?.getString(R.string.sozlesmeler))
                    .setItems(
                        items
                    ) { dialog, which ->

                        val builder = NavOptions.Builder()
                        // Fade animations are set for both forward and back navigation to the
                        // contract dialog.
                        builder.setEnterAnim(android.R.anim.fade_in)
                            .setExitAnim(android.R.anim.fade_out)
                            .setPopEnterAnim(android.R.anim.fade_in)
                            .setPopExitAnim(android.R.anim.fade_out)
                        val navOptions = builder.build()

                        // The contract dialog receives which under the contract_type key.
                        val bundle = bundleOf("contract_type" to which)
                        activity?.findNavController(R.id.nav_host_fragment)
                            ?.navigate(R.id.contractDialog, bundle, navOptions)

                    }
                    .show()
            }
        }

        btn_hata_gonder.setOnClickListener {

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail
            // addresses.
            val email = context?.resources?.getString(R.string.email)
            val emailIntent =
                Intent(
                    Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", email, null
                    )
                )

            val konu = context?.resources?.getString(R.string.konu)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, konu)

            val bodyContent = context?.resources?.getString(R.string.body_content)
            emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                bodyContent
            )

            startActivity(
                Intent.createChooser(
                    emailIntent,
                    context?.resources?.getString(R.string.hata_aciklama_metni)
                        ?: ""
                )
            )
        }

        // The version label is set from a fixed string in the code, not read from the package.
        tv_version_number.text = "2.1.3 (1740)"

        (activity as? HomeActivity)?.showProgress(false)
        return root
    }

    /**
     * Deletes notifications older than the given time, then reads the new count and shows it with
     * a toast; a null time is possible when atStartOfDay returns null.
     */
    private fun deleteNotifications(time: Long?) {

        (activity as? HomeActivity)?.showProgress(true)

        // A new CoroutineScope is made for each call, so the work is not tied to the fragment's
        // lifecycle.
        CoroutineScope(Dispatchers.IO).launch {

            (activity as? HomeActivity)?.showProgress(true)

            // Awaiting the delete before reading the count makes the shown number reflect the
            // deletion.
            async { dbRepository?.deleteAllNotificationDataWithDate(time) }.await()
            val itemCount = async { dbRepository?.getNotificationCount() }.await()
            (activity as? HomeActivity)?.showProgress(false)
            // View updates go through the main looper since this block runs on the IO dispatcher.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    activity,
                    context?.getString(R.string.bildirimleriniz_temizlendi),
                    Toast.LENGTH_LONG
                ).show()
                tv_notification_count.text = "($itemCount)"
                (activity as? HomeActivity)?.showProgress(false)
            }
        }
    }

    /**
     * Counts are reloaded on every resume, so changes made on other screens show up when the user
     * returns.
     */
    override fun onResume() {
        super.onResume()

        // The three queries run one after another on the IO dispatcher, and all three labels are
        // updated together on the main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val notificationCount =
                dbRepository?.getNotificationCount()
            val mediaCount =
                dbRepository?.getDeleteBackupCount()
            val appCount =
                dbRepository?.getSelectAppCount()

            withContext(Dispatchers.Main) {
                tv_notification_count.text = "($notificationCount)"
                tv_recover_media_count.text = "($mediaCount)"
                tv_app_count.text = "($appCount)"
            }

        }

        // checkIssues reads permission and service state synchronously on the main thread, next to
        // the coroutine above.
        checkIssues()
        (activity as? HomeActivity)?.showNavView(true)
        (activity as? HomeActivity)?.showGecisReklami()
    }

    /**
     * Checks run in order and stop at the first problem, so the permission warning comes before
     * the listener-service warning; if both pass, the all-clear text is shown.
     */
    private fun checkIssues() {

        if (!Utility.permissionControl(context)) {

            tv_state.text = context?.getString(R.string.warning_permission)

            // Tapping the banner opens the setup activity with comingSetting set to true.
            issueCheckContainer.setOnClickListener {
                val action = AyarlarFragmentDirections.actionNavigationSettingsToKurulumActivity()
                action.setComingSetting(true)
                findNavController().navigate(action)
            }

            return
        }

        // Reached only when the permission check passed; looks for a running
        // MyNotificationListener service.
        if (!Utility
                .isMyServiceRunning(context, MyNotificationListener::class.java)
        ) {
            tv_state.text =
                context?.getString(R.string.warning_notification_listener_service)
            issueCheckContainer.setOnClickListener {
                val action = AyarlarFragmentDirections.actionNavigationSettingsToKurulumActivity()
                action.setComingSetting(true)
                findNavController().navigate(action)
            }
            return
        }

        tv_state.text = context?.getString(R.string.her_sey_yolunda_gorunuyor)
    }

    /**
     * Removes the profile image folder under the app's external files directory on an IO
     * coroutine; a null context or a missing folder leaves nothing to delete.
     */
    private fun deleteProfilImages() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // getExternalFilesDir may return null, which the safe call below absorbs.
                val folder =
                    context?.getExternalFilesDir("bildirimkaydedici/ProfilImages")
                folder?.deleteRecursively()
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
                Logger.i(Logger.TAG_WORKER, "Ayarlar Fragment | deleteFiles Exc: ${e.message}")
            }
        }
    }
}
