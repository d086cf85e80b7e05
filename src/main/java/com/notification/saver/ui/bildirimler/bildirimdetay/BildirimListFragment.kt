/*
 * Shows the saved notifications for one app, identified by a title and package name passed as
 * arguments, in a list with native ads mixed in. onCreateView sets up a date filter spinner whose
 * saved choice feeds refreshNotifications. That method asks the RefreshNotifications singleton for
 * data, and its callback rebuilds the adapter and starts an ad load. Ads from the AdLoader are
 * buffered in mNativeAds and spliced into the same notifications list once loading ends, or the
 * list is simply rebuilt if none arrived. Swipe-to-refresh and the ObserverKanal callback both go
 * back through refreshNotifications, and the observer is registered in onCreateView and removed in
 * onDestroyView.
 */
package com.notification.saver.ui.bildirimler.bildirimdetay

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.notification.saver.R
import com.notification.saver.common.AdUtility
import com.notification.saver.common.Logger
import com.notification.saver.common.OnItemSelectedListener
import com.notification.saver.common.Utility
import com.notification.saver.enums.FilterDate
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.manager.RefreshNotifications
import com.notification.saver.model.Notification
import com.notification.saver.observer.ObserverDataRepository
import com.notification.saver.observer.ObserverKanal
import com.notification.saver.ui.HomeActivity

class BildirimListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ObserverKanal {
    private lateinit var notificationRv: RecyclerView
    private lateinit var backButton: LinearLayout
    private lateinit var headerTitle: TextView
    private lateinit var spinner: Spinner
    private lateinit var tvFilterTitle: TextView
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var filterContainer: ConstraintLayout
    private var title = ""
    private var package_name = ""
    private var adapter: BildirimListesiAdapter? = null

    private var adLoader: AdLoader? = null

    val NUMBER_OF_ADS = 2
    /**
     * Ads delivered by the current load; emptied before each load and again after they have been
     * inserted.
     */
    private var mNativeAds: MutableList<NativeAd> = mutableListOf()
    /**
     * Rows handed to the adapter: Notification items from the last refresh, with NativeAd items
     * inserted between them afterwards.
     */
    private var notifications = mutableListOf<Any>()
    /**
     * Runs on every resume while hosted by HomeActivity, not only the first time the screen is
     * shown.
     */
    override fun onResume() {
        super.onResume()
        (activity as? HomeActivity)?.showGecisReklami()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_bildirim_detay, container, false)
        // The screen is only set up when both the title and the package name are passed
        arguments?.let {
            // If either title or packageName is null, no views are looked up, no listeners are set
            // and the lateinit view fields stay uninitialised.
            BildirimListFragmentArgs.fromBundle(it).title?.let { data ->
                title = data
                arguments?.let {
                    BildirimListFragmentArgs.fromBundle(it).packageName?.let { packageName ->
                        package_name = packageName

                        // Registered here and removed in onDestroyView, so onUpdate can trigger a
                        // refresh only while the view exists.
                        ObserverDataRepository.getInstance().registerObserver(this)
                        // The loader must exist before refreshNotifications reaches loadNativeAds;
                        // without Play Services adLoader stays null and no ads are ever requested.
                        initAds()
                        notificationRv = view.findViewById(R.id.notification_rv)
                        backButton = view.findViewById(R.id.ly_back)
                        headerTitle = view.findViewById(R.id.tv_header_title)
                        spinner = view.findViewById(R.id.spinner)
                        tvFilterTitle = view.findViewById(R.id.tv_filter_title)
                        filterContainer = view.findViewById(R.id.filter_container)
                        // Tapping anywhere on the filter row opens the spinner's dropdown.
                        filterContainer.setOnClickListener {
                            OnItemSelectedListener.ISFILTER = true
                            spinner.performClick()
                        }

                        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
                        mSwipeRefreshLayout?.setOnRefreshListener(this)
                        // When this app's package is not among the enabled notification listener
                        // packages, the system listener settings screen is opened, and the rest of
                        // the screen is still set up behind it.
                        if (activity != null && !NotificationManagerCompat.getEnabledListenerPackages(activity!!)
                                .contains(activity?.packageName)
                        ) {
                            Logger.i(Logger.TAG, "Servis çalışır durumda değil.İzin ekranı açıldı")
                            startActivity(Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS))
                        }
                        headerTitle.text = title
                        backButton.setOnClickListener {
                            activity?.onBackPressed()
                        }
                        // The saved filter position is applied before the item listener below is
                        // attached.
                        selectSpinnerItem()
                        spinner.onItemSelectedListener = object : OnItemSelectedListener(
                            activity?.applicationContext,
                            package_name,
                            title,
                        ) {
                            override fun onItemResult(selectPosition: Int) {
                                // The chosen position is stored under FILTERDATE so that
                                // selectSpinnerItem restores it later, and then the list is
                                // reloaded with it.
                                context?.let { it1 -> SharedPreferencesManager(it1).save(
                                    SharedKey.FILTERDATE, selectPosition
                                ) }
                                refreshNotifications()
                            }
                        }
                    }
                }
            }
        }
        return view
    }

    private fun selectSpinnerItem() {
        OnItemSelectedListener.ISFILTER = true
        // Falls back to FilterDate.ALL.value when nothing was saved; with no activity the spinner
        // selection is left unchanged.
        activity?.let { a ->
            // Select Position
            SharedPreferencesManager(a).getValueInt(SharedKey.FILTERDATE, FilterDate.ALL.value)
        }?.let {
            spinner.setSelection(
                it
            )
        }
    }

    private fun refreshNotifications() {
        activity?.let {
            // Assigning the listener replaces any earlier one on the shared instance, so only the
            // most recent caller receives the next result.
            RefreshNotifications.getInstance(it)
                .refreshListener = object : RefreshNotifications.RefreshListener {
                    override fun onItemResult(
                        title: String?,
                        mutableList: MutableList<Notification>,
                    ) {
                        tvFilterTitle.text = title
                        // A copy is kept so ads can be inserted without altering the list passed
                        // back; initRv shows the plain rows first and loadNativeAds then requests
                        // ads for them.
                        notifications = mutableList.toMutableList()
                        initRv()
                        loadNativeAds()
                    }
                }
            RefreshNotifications.getInstance(it)
                .refresh(package_name, title)
        }
    }

    private fun initAds() {
        if (!Utility.isGooglePlayServicesAvailable(activity)) {
            return
        }
        activity?.let { ac ->
            MobileAds.initialize(ac) { }
            mNativeAds = mutableListOf()
            adLoader = AdLoader.Builder(ac, getString(R.string.ad_unit_id))
                .forNativeAd { nativeAd ->
                    mNativeAds.add(nativeAd)
                    // With several ads requested, forNativeAd fires once per ad while isLoading
                    // stays true, so insertion runs once the batch is complete.
                    if (!(adLoader?.isLoading == true)) {
                        insertAdsInMenuItems()
                    }
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // A failed load still goes through insertAdsInMenuItems, which rebuilds
                        // the list when no ads are buffered.
                        insertAdsInMenuItems()
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
        }

    }

    private fun loadNativeAds() {

        if (!Utility.isGooglePlayServicesAvailable(activity)) {
            return
        }
        mNativeAds = mutableListOf()
        // The number of ads requested is derived from the current row count by AdUtility.
        adLoader?.loadAds(AdRequest.Builder().build(), AdUtility.getAdNativeSize(notifications.size))
    }


    private fun insertAdsInMenuItems() {
        // With no ads the adapter is rebuilt over the plain notification rows.
        if (mNativeAds.size <= 0) {
            initRv()
            return
        }
        // The first ad goes at offset, and each later one offset + 1 further on, the extra one for
        // the ad just added, so offset notifications sit between ads. For 10 rows and offset 3,
        // ads land at 3, 7 and 11 as the size grows to 11, 12 and 13; a fourth would need 15 < 13
        // and is skipped.
        val offset = AdUtility.getAdNativeOffset(notifications.size)
        var i = AdUtility.getAdNativeOffset(notifications.size)
        try {
            for (ad in mNativeAds) {
                if (i < notifications.size) {
                    notifications.add(i, ad)
                    // Each insertion is reported to the current adapter one item at a time instead
                    // of rebuilding it.
                    adapter?.notifyItemInserted(i)
                    i = i + offset + 1
                }

            }
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
        // Inserted ads are dropped here, so a later callback of the same load does not add them again.
        mNativeAds = mutableListOf()
    }

    private fun initRv() {
        // Every call creates a new adapter that replaces the previous one on the RecyclerView.
        adapter = BildirimListesiAdapter(notifications)
        activity?.let { it1 -> adapter?.activity = it1 }
        adapter?.selectListener = object : BildirimListesiAdapter.SelectListener {
            override fun onClick(notification: Notification?) {
                Utility.copyClipboard(activity, notification?.message)

            }

            override fun mediaClick(message: String?, date: String?) {
                try {
                    // The dialog opens unless both message and date are empty.
                    if (message.isNullOrEmpty() && date.isNullOrEmpty()) {
                        return
                    }
                    // Navigation throws when an action is not defined for the current destination,
                    // so the dialog is opened only while this fragment is the current destination.
                    if (findNavController().currentDestination?.id == R.id.bildirimListFragment) {
                        findNavController().navigate(
                            BildirimListFragmentDirections.actionBildirimListFragmentToMediaDialog(
                                message,
                                date
                            )
                        )
                    }
                } catch (e: Exception) {
                    Logger.e(Logger.TAG, e)
                    e.printStackTrace()
                }
            }
        }
        notificationRv.adapter = adapter
        (activity as? HomeActivity)?.showProgress(false)

    }


    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        for (service in manager!!.getRunningServices(
            Int.MAX_VALUE
        )) {
            if (serviceClass.name == service.service.className) {
                Logger.i("Service status", "Running")
                return true
            }
        }
        Logger.i("Service status", "Not running")
        return false
    }

    /**
     * The refresh indicator is turned off as soon as the reload has been started, without waiting
     * for the refresh callback.
     */
    override fun onRefresh() {
        refreshNotifications()
        mSwipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Called through ObserverKanal when the repository reports a change; reloads with the current
     * package, title and saved filter.
     */
    override fun onUpdate(data: Any?) {
        refreshNotifications()
    }

    override fun onDestroyView() {
        // Removed before the view is destroyed, matching the registration in onCreateView.
        ObserverDataRepository.getInstance().removeObserver(this)
        super.onDestroyView()
    }
}
