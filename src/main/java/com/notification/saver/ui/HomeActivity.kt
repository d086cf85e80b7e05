/*
 * Hosts the app's main screen behind an optional PIN lock and coordinates the listener service,
 * ads, billing and setup warnings. onCreate starts the notification listener service, registers
 * with ObserverDataRepository, wires the bottom navigation to the nav host, loads an interstitial
 * and starts billing. If a pass code is enabled, the main container stays hidden until the lock
 * fragment reports a successful login or code creation, which calls showMainFragment. Receivers
 * registered in onResume reveal the notification animation, and tapping it hides it again and asks
 * the repository to refresh. showGecisReklami counts calls in preferences, shows the loaded
 * interstitial only when the count matches AdUtility.AD_INTERSTITIAL, and refreshes the
 * setup-issue button through checkIssues.
 */
package com.notification.saver.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.documentfile.provider.DocumentFile
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController

import com.airbnb.lottie.LottieAnimationView
import com.beautycoder.pflockscreen.PFFLockScreenConfiguration
import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment
import com.beautycoder.pflockscreen.viewmodels.PFPinCodeViewModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.notification.saver.R
import com.notification.saver.common.AdUtility
import com.notification.saver.common.AnimUtility
import com.notification.saver.common.LanguageUtility
import com.notification.saver.common.Logger
import com.notification.saver.common.MyContextWrapper
import com.notification.saver.common.Utility
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.manager.Constants
import com.notification.saver.observer.ObserverDataRepository
import com.notification.saver.observer.ObserverKanal
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.ui.ayarlar.BillingManager

import java.util.Locale

class HomeActivity : AppCompatActivity(), ObserverKanal {

    companion object {
        /**
         * Action matched by broadcastReceiver. It is a var, and onResume reads it each time it
         * builds the filter, so a change applies from the next resume.
         */
        var TIMEISUP = "com.domain.action.REFRESH_UI"
    }

    /**
     * One lock fragment instance is kept for the activity's lifetime. Each showLockScreenFragment
     * call reconfigures this same object and puts it back into R.id.pass_code_fragment.
     */
    val fragment = PFLockScreenFragment()

    private lateinit var container: ConstraintLayout
    var progressBar: ProgressBar? = null
    var progress_container: RelativeLayout? = null
    private lateinit var passCodeContainer: LinearLayout
    private var animNotification: LottieAnimationView? = null
    private var issueCheckBtn: Button? = null
    /**
     * Optional outside hook. It is called after the activity has already toasted and, on success,
     * switched back to the main container. Code creation is forwarded as onCodeInputSuccessful.
     */
    var lockScreenListener: LockScreenLoginListener? = null
    /**
     * Set in onCreate and reused by onDestroy to stop the same service, so onDestroy relies on
     * onCreate having reached that assignment.
     */
    private lateinit var mServiceIntent: Intent

    private var navView: BottomNavigationView? = null
    /**
     * Null until the load callback delivers an ad. It is cleared on a failed load, a failed show
     * or a dismissal, and only a dismissal starts a new load.
     */
    private var mInterstitialAd: InterstitialAd? = null
    lateinit var billingManager: BillingManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        mServiceIntent = Intent(this, MyNotificationListener::class.java)
        Utility.startServiceFunc(this, mServiceIntent)

        // Paired with removeObserver in onDestroy, so the repository keeps a reference to this
        // activity only while it exists.
        ObserverDataRepository.getInstance().registerObserver(this)
        container = findViewById(R.id.container)
        animNotification = findViewById(R.id.anim_notification)
        progressBar = findViewById(R.id.progressBar)
        progress_container = findViewById(R.id.progress_container)
        passCodeContainer = findViewById(R.id.pass_code_fragment_container)

        navView = findViewById(R.id.nav_view)
        issueCheckBtn = findViewById(R.id.issue_check_btn)

        val navController = findNavController(R.id.nav_host_fragment)

        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.navigation_home, R.id.navigation_backup, R.id.navigation_settings
            )
        ).setOpenableLayout(null)
            .setFallbackOnNavigateUpListener {
                false
            }
            .build()
        // Bottom navigation items now select nav-graph destinations, and the selected item follows
        // the controller's current destination.
        navView?.setupWithNavController(navController)

        // The receivers below make this animation visible when new data arrives. Tapping it hides
        // it and asks every observer to reload.
        animNotification?.setOnClickListener {
            AnimUtility.HideAnim(animNotification)
            ObserverDataRepository.getInstance().refreshData(true)
        }

        initGecisReklami()
        initBillingSystem()

        val sharedPreferencesManager = SharedPreferencesManager(this)
        // Defaults to false, so the lock appears only after the setting has been saved as true.
        // Otherwise the main container stays as the layout defines it.
        val passCodeEnable = sharedPreferencesManager.getValueBoolean(SharedKey.PASS_CODE_ACTIVE_STATUS, false)
        if (passCodeEnable) {
            showLockScreenFragment()
        }

    }

    /**
     * Reads the stored tree URI. If one exists, finds the voice-notes folder through
     * getVoiceNotesPath and logs recently changed files two levels below it. Any exception ends
     * the scan without logging.
     */
    private fun getfile() {
        try {
            val sharedPreferencesManager = SharedPreferencesManager(this)
            val whatsappUri = sharedPreferencesManager.getValueString(SharedKey.WHATSAPP_URI)
            if (whatsappUri != null) {
                val directoryPickerUri = Uri.parse(whatsappUri)

                val documentFile: DocumentFile? = DocumentFile.fromTreeUri(this, directoryPickerUri)
                val tempUri = Uri.parse(Constants.WHATSAPP_URI_CONTENT_PATH + "%2FMedia%2FWhatsApp%20Voice%20Notes")

                val voiceNotesPath = getVoiceNotesPath(documentFile)
                // Walks the folder's children, then their files. Example: a file modified 4000 ms
                // ago has age 4000 < 10000 and is logged, while one modified 12000 ms ago is
                // skipped.
                voiceNotesPath?.listFiles()?.forEach { file1 ->
                    file1.listFiles()?.forEach { file2 ->
                        val age = System.currentTimeMillis() - file2.lastModified()

                        // Log voice notes modified within the last 10 seconds
                        if (age < 10000) {
                            Logger.i(Logger.FILE_TAG, "onChangeAudio | File2 ${file2.name}")
                        }
                    }
                }

            }
        } catch (e: Exception) {
        }
    }

    /**
     * Searches only the grandchildren of the tree root for an exact name match and returns the
     * first one in listing order. Returns null when the root is null or nothing matches. The inner
     * lambda parameter shadows the method's documentFile.
     */
    private fun getVoiceNotesPath(documentFile: DocumentFile?): DocumentFile? {
        documentFile?.let {
            documentFile.listFiles()?.forEach { file ->
                file.listFiles().forEach { documentFile ->
                    if (documentFile.name == "WhatsApp Voice Notes") {
                        return documentFile
                    }
                }
            }
        }
        return null
    }

    /**
     * Runs before onCreate and wraps the base context with the saved language. When newBase is
     * null, the language is null too, and both are passed to wrap as they are.
     */
    override fun attachBaseContext(newBase: Context?) {
        val language = newBase?.let {
            LanguageUtility.getInstance(it).getLanguage()
        }
        super.attachBaseContext(MyContextWrapper.wrap(newBase, language))
    }

    /**
     * Forces the saved language's Locale onto the override configuration. The !! throws if the
     * framework passes null.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        val language = LanguageUtility.getInstance(applicationContext).getLanguage()
        val locale = Locale(language)
        overrideConfiguration!!.setLocale(locale)
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Contract for the forwarded lock-screen outcomes that lockScreenListener receives.
     */
    interface LockScreenLoginListener {
        fun onPinLoginFailed()
        fun onFingerprintSuccessful()
        fun onFingerprintLoginFailed()
        fun onCodeInputSuccessful()
        fun onCodeCreated()
    }

    private val mCodeCreateListener = object : PFLockScreenFragment.OnPFLockScreenCodeCreateListener {
        override fun onCodeCreated(encodedCode: String) {
            Toast.makeText(this@HomeActivity, "Code created", Toast.LENGTH_SHORT).show()
            // Saves the encoded code under PASS_CODE. showLockScreenFragment later reads that key
            // to give the fragment the code to check in auth mode.
            SharedPreferencesManager(this@HomeActivity).save(SharedKey.PASS_CODE, encodedCode)
            showMainFragment()
            lockScreenListener?.onCodeInputSuccessful()
        }

        // Only a toast. The lock view stays up, so the user can try again.
        override fun onNewCodeValidationFailed() {
            Toast.makeText(this@HomeActivity, "Code validation error", Toast.LENGTH_SHORT).show()
        }
    }

    private val mLoginListener = object : PFLockScreenFragment.OnPFLockScreenLoginListener {
        override fun onCodeInputSuccessful() {
            Toast.makeText(this@HomeActivity, "Code successfull", Toast.LENGTH_SHORT).show()
            showMainFragment()
            lockScreenListener?.onCodeInputSuccessful()
        }

        override fun onFingerprintSuccessful() {
            Toast.makeText(this@HomeActivity, "Fingerprint successfull", Toast.LENGTH_SHORT).show()
            showMainFragment()
            lockScreenListener?.onFingerprintSuccessful()
        }

        // Failures leave the main container hidden. Only a successful callback calls
        // showMainFragment.
        override fun onPinLoginFailed() {
            Toast.makeText(this@HomeActivity, "Pin failed", Toast.LENGTH_SHORT).show()

            lockScreenListener?.onPinLoginFailed()

        }

        override fun onFingerprintLoginFailed() {
            Toast.makeText(this@HomeActivity, "Fingerprint failed", Toast.LENGTH_SHORT).show()
            lockScreenListener?.onFingerprintLoginFailed()

        }
    }


    /**
     * Returns early without Play Services, so mInterstitialAd stays null. MobileAds.initialize
     * also runs again on every reload after a dismissal.
     */
    private fun initGecisReklami() {
        if (!Utility.isGooglePlayServicesAvailable(this@HomeActivity)) {
            return
        }
        MobileAds.initialize(this) {}

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            resources.getString(R.string.ad_interstitial_unit_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            }
        )
    }

    /**
     * The issue check runs on every call, even when Play Services is missing or no ad is due.
     */
    fun showGecisReklami() {
        checkIssues()
        if (!Utility.isGooglePlayServicesAvailable(this)) {
            return
        }

        // The interstitial is only shown once the counter reaches the configured threshold
        var count = SharedPreferencesManager(this).getValueInt(SharedKey.AD_COUNT, 24)
        if (count == AdUtility.AD_INTERSTITIAL) {
            count = 0
            SharedPreferencesManager(this).save(SharedKey.AD_COUNT, count)

        } else {
            count += 1
            SharedPreferencesManager(this).save(SharedKey.AD_COUNT, count)
            return
        }


        // The counter has already been reset to 0 here, so if no ad is loaded this turn passes
        // without an ad and a full new cycle is needed.
        if (mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                // An interstitial can be shown once, so after dismissal the reference is dropped
                // and a fresh ad is loaded for the next cycle.
                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                    initGecisReklami()
                }

                // Clears the ad without reloading it, so later cycles log "not loaded" until
                // something else calls initGecisReklami.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                }
            }
            mInterstitialAd?.show(this)
        } else {
            Logger.i(Logger.TAG, "The interstitial wasn't loaded yet.")
        }

    }

    /**
     * Checks asynchronously, through LiveData bound to this activity's lifecycle, whether the
     * library's pin encryption key exists. A null result is ignored. An error hides the main
     * container with no lock shown. Otherwise the overload runs, with a missing result treated as
     * false.
     */
    fun showLockScreenFragment() {
        PFPinCodeViewModel().isPinCodeEncryptionKeyExist().observe(this@HomeActivity) { result ->
            if (result == null) return@observe
            if (result.error != null) {
                // The app stays hidden when the pin state cannot be read.
                container.visibility = View.GONE
                Toast.makeText(this@HomeActivity, "Can not get pin code info", Toast.LENGTH_SHORT).show()
            } else {
                showLockScreenFragment(result.result ?: false)
            }
        }
    }

    /**
     * Hides the main content, shows the lock container and builds a 4-digit configuration with
     * fingerprint allowed and no second entry of a new code. An existing key selects auth mode and
     * otherwise create mode.
     */
    private fun showLockScreenFragment(isPinExist: Boolean) {
        container.visibility = View.GONE
        passCodeContainer.visibility = View.VISIBLE
        val sharedPreferencesManager = SharedPreferencesManager(this)
        val passCode = sharedPreferencesManager.getValueString(SharedKey.PASS_CODE)

        val builder = PFFLockScreenConfiguration.Builder(this)
            .setTitle(if (isPinExist) "Unlock with your pin code or fingerprint" else "Create Code")
            .setCodeLength(4).setNextButton("Continue").setNewCodeValidation(false)
            .setNewCodeValidationTitle("Please input code again").setUseFingerprint(true)

        fragment.setOnLeftButtonClickListener {
            Toast.makeText(this, "Left button pressed", Toast.LENGTH_LONG).show()
        }
        builder.setMode(if (isPinExist) PFFLockScreenConfiguration.MODE_AUTH else PFFLockScreenConfiguration.MODE_CREATE)

        // The login listener and the stored encoded code are given only in auth mode. The create
        // listener is attached in both modes.
        if (isPinExist) {
            fragment.setEncodedPinCode(passCode)
            fragment.setLoginListener(mLoginListener)
        }

        fragment.setConfiguration(builder.build())
        fragment.setCodeCreateListener(mCodeCreateListener)
        // replace swaps whatever is in the lock slot for this fragment, so repeated calls do not
        // stack copies.
        supportFragmentManager.beginTransaction().replace(R.id.pass_code_fragment, fragment).commit()
    }

    /**
     * Stops the listener service that onCreate started with the same intent, and stops listening
     * for data updates.
     */
    override fun onDestroy() {
        stopService(mServiceIntent)
        ObserverDataRepository.getInstance().removeObserver(this)
        super.onDestroy()

    }

    /**
     * Reverses showLockScreenFragment's visibility swap. The lock callbacks call it on success.
     */
    private fun showMainFragment() {
        container.visibility = View.VISIBLE
        passCodeContainer.visibility = View.GONE
    }

    /**
     * Posting to each view's queue applies the changes on the UI thread, so callers need not be on
     * it. When hiding, the container animation is queued only after the progress bar has been
     * hidden.
     */
    fun showProgress(visible: Boolean) {
        if (visible) {
            progressBar?.post {
                progressBar?.visibility = View.VISIBLE
            }
            progress_container?.post {
                AnimUtility.VisibleAnimation(progress_container)
            }
        } else {
            progressBar?.post {
                progressBar?.visibility = View.GONE
                progress_container?.post {
                    AnimUtility.InvisibleAnimation(progress_container)
                }
            }

        }
    }

    /**
     * Compares with the current visibility first, so a call that would not change the state does
     * nothing. Hiding uses GONE, so the bar takes no space.
     */
    fun showNavView(visible: Boolean) {
        if (visible) {
            navView?.post {
                if (navView?.visibility != View.VISIBLE) {
                    navView?.visibility = View.VISIBLE
                }
            }
        } else {
            navView?.post {
                if (navView?.visibility == View.VISIBLE) {
                    navView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Two separate receiver objects are used so that each can be registered with its own filter.
     * Both have the same effect.
     */
    private var broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            animNotification?.visibility = View.VISIBLE
        }
    }

    private var fileReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            animNotification?.visibility = View.VISIBLE

        }
    }
    /**
     * Registered here and unregistered in onPause, so the animation responds to broadcasts only
     * while the activity is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction(TIMEISUP)
        val fileFilter = IntentFilter()
        fileFilter.addAction(MyNotificationListener.FILE)
        registerReceiver(broadcastReceiver, filter)
        registerReceiver(fileReceiver, fileFilter)
    }

    override fun onPause() {
        unregisterReceiver(broadcastReceiver)
        unregisterReceiver(fileReceiver)
        super.onPause()
    }

    override fun onUpdate(data: Any?) {
    }


    /**
     * Reports only the first problem found: missing permissions come first, then a stopped
     * listener service. Each shows the button with its own message and a click handler that opens
     * the setup screen.
     */
    private fun checkIssues() {
        try {
            val permissionControl = Utility.permissionControl(this)
            if (!permissionControl) {
                AnimUtility.VisibleAnimation(issueCheckBtn)
                issueCheckBtn?.text = resources?.getString(R.string.warning_permission)

                issueCheckBtn?.setOnClickListener {
                    val currentDestinationId = findNavController(R.id.nav_host_fragment).currentDestination?.id
                    // Skips navigation when the setup screen is already current, so repeated taps
                    // do not push duplicates. popUpTo with inclusive false keeps an existing setup
                    // entry and removes anything above it.
                    if (currentDestinationId != R.id.kurulumActivity) {
                        // The coming_setting flag is passed as a navigation argument to the setup
                        // destination.
                        val bundle = bundleOf("coming_setting" to true)
                        val navOption = NavOptions.Builder()
                            .setEnterAnim(R.anim.slide_in_right)
                            .setExitAnim(R.anim.slide_out_left)
                            .setPopEnterAnim(R.anim.slide_in_left)
                            .setPopExitAnim(R.anim.slide_out_right)
                            .setPopUpTo(R.id.kurulumActivity, false)
                            .build()
                        findNavController(R.id.nav_host_fragment).navigate(
                            R.id.kurulumActivity,
                            bundle,
                            navOption
                        )
                    }
                }

                return
            }

            // Reached only when the permission check passed.
            val isListenerRunning = Utility.isMyServiceRunning(
                this,
                MyNotificationListener::class.java
            )

            if (!isListenerRunning) {
                AnimUtility.VisibleAnimation(issueCheckBtn)
                issueCheckBtn?.text =
                    resources?.getString(R.string.warning_notification_listener_service)

                issueCheckBtn?.setOnClickListener {
                    val currentDestinationId = findNavController(R.id.nav_host_fragment).currentDestination?.id
                    if (currentDestinationId != R.id.kurulumActivity) {
                        val bundle = bundleOf("coming_setting" to true)
                        val navOption = NavOptions.Builder()
                            .setEnterAnim(R.anim.slide_in_right)
                            .setExitAnim(R.anim.slide_out_left)
                            .setPopEnterAnim(R.anim.slide_in_left)
                            .setPopExitAnim(R.anim.slide_out_right)
                            .setPopUpTo(R.id.kurulumActivity, false)
                            .build()
                        findNavController(R.id.nav_host_fragment).navigate(
                            R.id.kurulumActivity,
                            bundle,
                            navOption
                        )
                    }
                }

                return
            }
            // Hides the warning only when both checks pass.
            AnimUtility.InvisibleAnimation(issueCheckBtn)
        } catch (e: Exception){
            // Any exception from the checks or the navigation setup is logged, and the button
            // keeps its previous state.
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }

    }

    /**
     * While the warning button is visible, lifts it above a visible notification animation.
     * Example: an animation 120 px tall gives a bottom margin of 140. If the animation is hidden,
     * the margin is 0, and if the params are not MarginLayoutParams, nothing changes.
     */
    private fun issueBtnHeight() {
        try {
            if (issueCheckBtn?.visibility == View.VISIBLE) {
                val display = animNotification?.visibility == View.VISIBLE
                if (display) {
                (issueCheckBtn?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = animNotification?.let { it.height + 20 } ?: 0
                } else {
                    (issueCheckBtn?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gets the shared BillingManager, binds it to this activity and starts its purchase flow. This
     * runs during onCreate, after the ad setup.
     */
    private fun initBillingSystem() {
        billingManager = BillingManager.getInstance()
        billingManager.build(this)
        billingManager.initiatePurchase()
    }
}
