/*
 * Groups helpers used across the app: package lookups, filling Google Mobile Ads native ad views,
 * date and duration formatting, permission and battery-optimization checks, clipboard and service
 * startup, screen size, and the Play in-app review flow. Everything lives in a companion object,
 * so callers use Utility.method() without an instance. The only shared state is the review manager
 * and review info. initInAppReview fills them asynchronously and showInAppReview later reads them,
 * so the two must be called in that order, with time for the request to finish. permissionControl
 * combines the auto-start preference, media permissions, notification-listener access and a
 * persisted URI grant into one yes-or-no answer.
 */
package com.notification.saver.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.notification.saver.R
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.manager.Constants
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.ui.ayarlar.BillingManager

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class Utility {
    /**
     * Holds every helper, so none needs an instance of Utility.
     */
    companion object{

        /**
         * Shared between initInAppReview, which creates it, and showInAppReview, which launches
         * the flow through it; it stays null until initInAppReview runs with a non-null activity.
         */
        private var reviewManager: ReviewManager? = null
        /**
         * Set only from the completion callback of requestReviewFlow when the task succeeds; until
         * then showInAppReview does nothing.
         */
        private var reviewInfo: ReviewInfo? = null

        /**
         * Returns null when either argument is null or the lookup throws, for example for a
         * package that is not installed, so callers only need a null check.
         */
        fun getAppInfo(activity: Activity?,packageName: String?): ApplicationInfo?{
            val pm = activity?.packageManager
            if (packageName != null && pm != null) {
                return try {
                    pm.getApplicationInfo(packageName, 0)
                }catch (e: Exception){ null}
            }else{
                return null
            }
        }

        /**
         * Scans every installed application linearly, comparing exact package names; returns false
         * when nothing matches, including for an empty target.
         */
        fun Context.isPackageExist(target: String): Boolean {
            val packages: List<ApplicationInfo> =
                packageManager.getInstalledApplications(
                    0
                )

            for (packageInfo in packages) {
                if (packageInfo.packageName.equals(target)) return true
            }

            return false
        }
        /**
         * Copies each ad asset into its matching view. A missing optional asset hides its view
         * with INVISIBLE, which keeps its layout space. Unlike populateBasicNativeAdView, it also
         * watches the media view and has no try, so exceptions reach the caller.
         */
        fun populateNativeAdView(nativeAd: NativeAd?, adView: NativeAdView?) {
            (adView?.headlineView as? TextView)?.text = nativeAd?.headline
            (adView?.bodyView as? TextView)?.text = nativeAd?.body
            (adView?.callToActionView as? Button)?.text = nativeAd?.callToAction

            if (nativeAd?.icon == null) {
                adView?.iconView?.visibility = View.INVISIBLE
            } else {
                (adView?.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView?.visibility = View.VISIBLE
            }

            if (nativeAd?.price == null) {
                adView?.priceView?.visibility = View.INVISIBLE
            } else {
                adView?.priceView?.visibility = View.VISIBLE
                (adView?.priceView as? TextView)?.text = nativeAd.price
            }

            if (nativeAd?.store == null) {
                adView?.storeView?.visibility = View.INVISIBLE
            } else {
                adView?.storeView?.visibility = View.VISIBLE
                (adView?.storeView as? TextView)?.text = nativeAd.store
            }

            if (nativeAd?.starRating == null) {
                adView?.starRatingView?.visibility = View.INVISIBLE
            } else {
                (adView?.starRatingView as? RatingBar)?.rating = (nativeAd.starRating?.toFloat() ?: 0.0f)
                adView?.starRatingView?.visibility = View.VISIBLE
            }

            if (nativeAd?.advertiser == null) {
                adView?.advertiserView?.visibility = View.INVISIBLE
            } else {
                (adView?.advertiserView as? TextView)?.text = nativeAd.advertiser
                adView?.advertiserView?.visibility = View.VISIBLE
            }

            // Each image the SDK adds to the media view gets adjustViewBounds so it scales while
            // keeping its aspect ratio; removals need no handling.
            adView?.mediaView?.setOnHierarchyChangeListener(
                object : ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewRemoved(parent: View, child: View) = Unit

                    override fun onChildViewAdded(parent: View, child: View) {
                        if (child is ImageView) {
                            child.adjustViewBounds = true
                        }
                    }
                })

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            if (nativeAd != null) {
                // Skipped for a null ad, which leaves the view unregistered with the SDK.
                adView?.setNativeAd(nativeAd)
            }
        }

        /**
         * Runs the same filling steps as populateNativeAdView but without the media view listener.
         * Any exception, such as a cast failing on a mismatched layout, is logged, and the view
         * may be left partly filled.
         */
        fun populateBasicNativeAdView(nativeAd: NativeAd?, adView: NativeAdView?) {

            try {
                (adView?.headlineView as? TextView)?.text = nativeAd?.headline
                (adView?.bodyView as? TextView)?.text = nativeAd?.body
                (adView?.callToActionView as? Button)?.text = nativeAd?.callToAction

                if (nativeAd?.icon == null) {
                    adView?.iconView?.visibility = View.INVISIBLE
                } else {
                    (adView?.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
                    adView.iconView?.visibility = View.VISIBLE
                }

                if (nativeAd?.price == null) {
                    adView?.priceView?.visibility = View.INVISIBLE
                } else {
                    adView?.priceView?.visibility = View.VISIBLE
                    (adView?.priceView as? TextView)?.text = nativeAd.price
                }

                if (nativeAd?.store == null) {
                    adView?.storeView?.visibility = View.INVISIBLE
                } else {
                    adView?.storeView?.visibility = View.VISIBLE
                    (adView?.storeView as TextView).text = nativeAd.store
                }

                if (nativeAd?.starRating == null) {
                    adView?.starRatingView?.visibility = View.INVISIBLE
                } else {
                    (adView?.starRatingView as? RatingBar)?.rating = (nativeAd.starRating?.toFloat() ?: 0.0f)
                    adView?.starRatingView?.visibility = View.VISIBLE
                }

                if (nativeAd?.advertiser == null) {
                    adView?.advertiserView?.visibility = View.INVISIBLE
                } else {
                    (adView?.advertiserView as? TextView)?.text = nativeAd.advertiser
                    adView?.advertiserView?.visibility = View.VISIBLE
                }

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                if (nativeAd != null) {
                    adView?.setNativeAd(nativeAd)
                }
            }catch (e: Exception){
                Logger.e(Logger.TAG, e)
            }
        }

        /**
         * True when the system still applies battery optimization to this app. Below Android M,
         * where the exemption query does not exist, it reports false. On M and above it is the
         * exact negation of isIgnoringBatteryOptimizations.
         */
        fun checkBatteryOptimized(context: Context): Boolean {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val packageName = context.packageName
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                !pm.isIgnoringBatteryOptimizations(packageName)
            } else false
        }

        /**
         * Formats epoch milliseconds with the given pattern, using Locale.ROOT and the default
         * time zone. A null time gives an empty string, and so does a null or invalid pattern,
         * because the constructor's exception is caught.
         */
        @SuppressLint("SimpleDateFormat")
        fun getDate(milliSeconds: Long?, dateFormat: String?): String? {
            if(milliSeconds == null){
                return ""
            }
            return try {
                // Create a DateFormatter object for displaying date in specified format.
                val formatter = SimpleDateFormat(dateFormat, Locale.ROOT)

                formatter.format(milliSeconds)
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
                ""
            }
        }

        /**
         * Splits a duration into hours, minutes within the hour and seconds within the minute. For
         * 3723000 ms: hours 1, minutes 62 - 60 = 2, seconds 3723 - 3720 = 3, giving 01:02:03.
         * Hours are not wrapped at 24, so 90000000 ms gives 25:00:00.
         */
        @SuppressLint("DefaultLocale")
        fun getDateHHMMSS(millis: Long?): String? {
            if(millis == null){
                return ""
            }
            return try {
                String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                )
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
                ""
            }
        }

        /**
         * Forces a non-null InputMethodManager and asks it to show the keyboard for the view;
         * flags 0 requests an ordinary show.
         */
        fun showInputMethod(context: Context, view: View?) {
            val imm =
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!
            imm.showSoftInput(view, 0)
        }

        /**
         * Returns true only when all four conditions hold. All four checks run even if an earlier
         * one fails. A null context gives false.
         */
        fun permissionControl(context: Context?): Boolean {
            if(context == null){
                return false
            }
            // Auto-start is not checked against the system; this is the value the app stored, and
            // it defaults to false when never saved.
            val isSwitchAutoStart = SharedPreferencesManager(context).getValueBoolean(
                SharedKey.PREF_KEY_APP_AUTO_START,false
            )
            val isReadMedia = checkReadMedia(context)
            // Notification listener access counts as granted when this package appears among the
            // enabled listener packages.
            val isNotification = NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.packageName)
            val isUri = hasPermissionForUri(context)
            return isSwitchAutoStart && isReadMedia && isNotification && isUri
        }

        /**
         * Looks through the URI permissions this app has persisted and succeeds on the first one
         * whose location matches the configured content path constant.
         */
        private fun hasPermissionForUri(context: Context): Boolean {
            val uri =
                Uri.parse(Constants.WHATSAPP_URI_CONTENT_PATH)
            val persistedUriPermissions: List<UriPermission> = context.getContentResolver().persistedUriPermissions
            for (permission in persistedUriPermissions) {
                // Only the location is compared; whether the grant is for read or write is not
                // checked.
                if (uriMatchesPermission(uri, permission.uri)) {
                    return true
                }
            }
            return false
        }

        // Compares scheme, authority and path segments of both uris
        private fun uriMatchesPermission(uri: Uri?, permissionUri: Uri): Boolean {
            // pathSegments are decoded and compared as whole lists, so a shorter or longer path
            // fails. The query and fragment are ignored.
            return uri?.scheme == permissionUri.scheme &&
                    uri?.authority == permissionUri.authority &&
                    uri?.pathSegments == permissionUri.pathSegments
        }

        /**
         * On Android 13 (TIRAMISU) and later, all three granular media permissions must be
         * granted, meaning the list of missing ones ends up empty. Earlier versions check
         * WRITE_EXTERNAL_STORAGE instead. The context must not be null.
         */
        private fun checkReadMedia(context: Context?): Boolean {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permissions = arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
                )
                val listPermissionsNeeded: MutableList<String> = ArrayList()
                for (p in permissions) {
                    val result: Int = ContextCompat.checkSelfPermission(context!!, p)
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(p)
                    }
                }
                return listPermissionsNeeded.isEmpty()
            }
            return ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Moves the date to 23:59:59.999 of the same calendar day in the default time zone. This
         * gives the inclusive upper bound of a day range when paired with atStartOfDay.
         */
        fun atEndOfDay(date: Date): Date? {
            val calendar = Calendar.getInstance()
            calendar.setTime(date)
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 999
            return calendar.time
        }

        /**
         * Returns midnight of the same day, or null for null input. Locale.ROOT does not change
         * the time zone, so both day bounds are in local time; for example, 14:30 on a day becomes
         * 00:00:00.000 of that day.
         */
        fun atStartOfDay(date: Date?): Date? {
            if(date == null){
                return null
            }
            val calendar = Calendar.getInstance(Locale.ROOT)
            calendar.setTime(date)
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.time
        }

        /**
         * For example, two spaces, then it's, then a left-to-right mark and a space becomes "it
         * s". Null input returns null.
         */
        fun cleanTextContent(text: String?): String? {
            // strips off left-to-right marks and replaces single quotes with spaces
            var text: String? = text
            // The Kotlin string holds a backslash-u escape, which the regex engine reads as the
            // single left-to-right mark character.
            text = text?.replace("\\u200E".toRegex(), "")
            text = text?.replace("'".toRegex(), " ")

            // removes leading and trailing whitespace
            text = text?.trim()
            return text
        }

        /**
         * Hashes the current time of day formatted as HH:mm:ss. Calls within the same second, or
         * at the same clock time on different days, therefore yield the same 32-character
         * lowercase hex string. Returns an empty string if MD5 is not available.
         */
        fun nowMD5(): String {
            var digest: MessageDigest? = null
            var msg = ""
            try {
                @SuppressLint("SimpleDateFormat")
                val formatter: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                val now = Date()
                msg = formatter.format(now)
                digest = MessageDigest.getInstance("MD5")
                digest.update(msg.toByteArray())
                val messageDigest = digest.digest()
                val hexString = StringBuilder()
                for (aMessageDigest in messageDigest) {
                    // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes ff. The
                    // loop pads single digits, so 10 becomes 0a and every byte gives exactly two
                    // characters.
                    var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                    while (h.length < 2) h = "0$h"
                    hexString.append(h)
                }
                return hexString.toString()
            } catch (e: NoSuchAlgorithmException) {
                Logger.e(Logger.TAG, e)
                e.printStackTrace()
            }
            return ""
        }

        /**
         * The context must be non-null, because the cast of the service throws otherwise. Puts the
         * text on the clipboard as a plain-text clip, then shows a long toast confirming the copy.
         */
        fun copyClipboard(context: Context?, text: String?) {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, context.resources.getString(R.string.clibboard), Toast.LENGTH_LONG).show()
        }

        /**
         * A package counts as a system package when the FLAG_SYSTEM bit is set in its flags,
         * whatever other bits are present.
         */
        fun isSystemPackage(applicationInfo: ApplicationInfo): Boolean {
            return applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
        }

        /**
         * Returns installed applications with system packages filtered out. A null context yields
         * an empty list, not null. GET_META_DATA makes each entry carry its metadata bundle.
         */
        fun getInstallPackages(context: Context?): List<ApplicationInfo>? {
            val info = context?.packageManager?.getInstalledApplications(PackageManager.GET_META_DATA) ?: ArrayList()
            return info.filter { !isSystemPackage(it) }
        }

        /**
         * Starts the given intent only when MyNotificationListener is not already among the
         * running services. From Android O a foreground start is used, which requires the started
         * service to call startForeground soon after.
         */
        fun startServiceFunc(context: Context?, mServiceIntent: Intent) {
            //Check if service is already running
            if (!isMyServiceRunning(context, MyNotificationListener::class.java)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context?.startForegroundService(mServiceIntent)
                } else {
                    context?.startService(mServiceIntent)
                }
            }
        }

        /**
         * Matches by fully qualified class name against the running services the system reports;
         * the context must be non-null because of the cast.
         */
        fun isMyServiceRunning(context: Context?, serviceClass: Class<*>): Boolean {
            val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * Does nothing below Android M. Otherwise it shows a warning toast, then opens the system
         * list of battery optimization settings. A failure, such as no activity handling the
         * intent, is logged rather than thrown.
         */
        fun openPowerSettings(context: Context){
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return
                }
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.warning_pil_optimizasyonu),
                    Toast.LENGTH_LONG
                ).show()
                val intent = Intent()
                intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                context.startActivity(intent)
            }catch (e: Exception){
                Logger.e(Logger.TAG, e)
            }
        }

        /**
         * Defaults to false below Android M. On later versions it asks PowerManager whether this
         * app is exempt, and the context must be non-null there.
         */
        fun isIgnoringBatteryOptimizations(context: Context?): Boolean {
            var isIgnoring = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val powerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.packageName)
            }
            return isIgnoring
        }

        /**
         * Creates the review manager and starts an asynchronous review request. reviewInfo is
         * filled only when the request succeeds; otherwise a toast is shown. Call this well before
         * showInAppReview. A null activity sets reviewManager to null, so a later show does
         * nothing.
         */
        fun initInAppReview(activity: Activity?) {
            try {
                reviewManager = activity?.let { ReviewManagerFactory.create(it) }
                val request = reviewManager?.requestReviewFlow()
                request?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // We can get the ReviewInfo object
                        reviewInfo = task.result
                    } else {
                        // There was some problem with the request.
                        Toast.makeText(activity, "Request isnot success: ", Toast.LENGTH_LONG).show()
                    }
                }
            }catch (e: Exception){
                Logger.e(Logger.TAG, e)
                e.printStackTrace()
            }
        }

        /**
         * Launches the review flow only when both reviewInfo and reviewManager are set; otherwise
         * flow is null and no listener is attached. On success both the success and completion
         * toasts appear; on failure, the failure and completion toasts appear.
         */
        fun showInAppReview(activity: Activity?) {
            if(activity == null){
                return
            }
            val flow = reviewInfo?.let { reviewManager?.launchReviewFlow(activity, it) }
            flow?.addOnSuccessListener {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                Toast.makeText(activity, "Thanks for the feedback!", Toast.LENGTH_LONG).show()
            }
            flow?.addOnFailureListener {
                // Show the error and continue app flow.
                Toast.makeText(activity, it.message.toString(), Toast.LENGTH_LONG).show()
            }
            flow?.addOnCompleteListener {
                // The flow is complete, return to normal app flow.
                Toast.makeText(activity, "Completed!", Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Reads widthPixels of the default display; a null context makes the cast throw.
         */
        fun getScreenWidth(context: Context?): Int {
            val display =(context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            return outMetrics.widthPixels
        }

        /**
         * Unlike getScreenWidth, this tolerates a null context or a missing window service. The
         * display is then null, the metrics stay unfilled and the result is 0.
         */
        fun getScreenHeight(context: Context?): Int {
            val windowManager = context?.getSystemService(Context.WINDOW_SERVICE)
            val display = if(windowManager is WindowManager){ windowManager.defaultDisplay }else null
            val displayMetrics = DisplayMetrics()
            display?.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }

        /**
         * The activity serves only as a null guard; premium status comes from the BillingManager
         * singleton.
         */
        fun isPremium(activity: Activity?): Boolean {
            if (activity != null) {
                return BillingManager.getInstance().isPremium()
            }
            return false
        }

        /**
         * Returns true only when Play services report SUCCESS and the user is not premium. If the
         * user can resolve the error, a system dialog is shown with the local request code and
         * false is returned. Any exception also gives false.
         */
        fun isGooglePlayServicesAvailable(activity: Activity?): Boolean {
            // Check that Google Play services is available
            val requestCode = 2404
            if (activity != null){
                return try {
                    val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
                    val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity)
                    if (resultCode != ConnectionResult.SUCCESS) {
                        if (googleApiAvailability.isUserResolvableError(resultCode)) {
                            googleApiAvailability.getErrorDialog(activity, resultCode, requestCode)?.show()
                        }
                        false
                    } else !isPremium(activity)
                }catch (e: Exception){false}
            }
            return false
        }
    }


}
