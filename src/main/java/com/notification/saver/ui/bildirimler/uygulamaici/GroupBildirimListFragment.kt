/*
 * Shows one app's saved notifications grouped by title, and splices native ads into that list. On
 * resume the stored date filter is put back on the spinner, and the spinner's listener saves the
 * position and calls refreshGroupNotifications. The RefreshNotifications callback then stores the
 * notifications, and contactNameGrupBy turns them into NotificationGroup rows, builds a fresh
 * adapter and asks for ads. The AdLoader callbacks fill mNativeAds, and insertAdsInMenuItems
 * places those ads between the rows of notificationGroups. Swipe refresh and repository updates
 * that arrive while the fragment is resumed also go through refreshGroupNotifications.
 */
package com.notification.saver.ui.bildirimler.uygulamaici

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.provider.Settings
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
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.notification.saver.model.NotificationGroup
import com.notification.saver.observer.ObserverDataRepository
import com.notification.saver.observer.ObserverKanal
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.ui.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupBildirimListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    ObserverKanal {
    private lateinit var lyEmptyContainer: LinearLayout
    private lateinit var notificationRv: RecyclerView
    private var spinner: Spinner? = null
    private lateinit var package_name: String
    private var tv_warning_message: TextView? = null
    private lateinit var headerTitle: TextView
    private lateinit var backButton: LinearLayout
    private lateinit var tvFilterTitle: TextView
    private lateinit var filterContainer: ConstraintLayout
    /**
     * Replaced by a new instance on every initRv call, so any ad insertion notifies whichever
     * adapter was built last.
     */
    internal lateinit var groupBildirimListAdapter: GroupBildirimListAdapter
    private var notifications: MutableList<Notification> = mutableListOf<Notification>()
    private lateinit var mYourService: MyNotificationListener
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Holds both NotificationGroup rows and NativeAd objects, which is why it is typed Any; it is
     * handed to the adapter in initRv.
     */
    internal var  notificationGroups = mutableListOf<Any>()
    /**
     * Stops a second ad batch from starting while one is pending; loadNativeAds sets it, and
     * insertAdsInMenuItems and onPause clear it.
     */
    var loadNativeAd = false
    val args: GroupBildirimListFragmentArgs by navArgs()
    val NUMBER_OF_ADS = 2
    private var mNativeAds = ArrayList<NativeAd?>()
    private var adLoader: AdLoader? = null
    /**
     * True only between onResume and onPause; onUpdate uses it to skip reloads while the fragment
     * is not in front.
     */
    private var isActiveFragment = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_group_bildirim, container, false)
        // Without a package name argument, the bare view is returned before the observer is
        // registered or any view is wired.
        val packageName: String = args.packageName ?: return root
        package_name = packageName
        // Paired with removeObserver in onDestroyView.
        ObserverDataRepository.getInstance().registerObserver(this)

        initAds()
        (activity as? HomeActivity)?.showProgress(true)
        notificationRv = root.findViewById(R.id.notification_rv)
        lyEmptyContainer = root.findViewById(R.id.ly_empty_container)
        tv_warning_message = root.findViewById(R.id.tv_warning_message)
        backButton = root.findViewById(R.id.ly_back)
        headerTitle = root.findViewById(R.id.tv_header_title)
        mSwipeRefreshLayout = root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        mSwipeRefreshLayout?.setOnRefreshListener(this)

        //Dinlenen bildirimlerin aktif olup olmadığını kontrol eder.
        activity?.let {

            val notificationListeners = NotificationManagerCompat.getEnabledListenerPackages(it)
            // Runs on every view creation; if this app's package is not among the enabled
            // notification listeners, the system listener settings screen is opened.
            if (!notificationListeners.contains(activity?.packageName)){
                Logger.i(Logger.TAG, "Servis çalışır durumda değil.İzin ekranı açıldı")

                val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                startActivity(intent)
            }

        }

        mYourService = MyNotificationListener()
        spinner = root.findViewById(R.id.spinner)
        tvFilterTitle = root.findViewById(R.id.tv_filter_title)
        filterContainer = root.findViewById(R.id.filter_container)
        // Sets the shared ISFILTER flag before opening the dropdown, as selectSpinnerItem does
        // before a programmatic selection.
        filterContainer.setOnClickListener {
            OnItemSelectedListener.ISFILTER = true
            spinner?.performClick()
        }

        // If no ApplicationInfo is found for the package, the header keeps the text from the
        // layout.
        val applicationInfo: ApplicationInfo? = Utility.getAppInfo(activity, package_name)
        if (applicationInfo != null) {
            val title: CharSequence? = activity?.packageManager?.getApplicationLabel(applicationInfo)
            headerTitle.text = title.toString()
        }
        backButton.setOnClickListener {
            activity?.onBackPressed()
        }

        spinner?.onItemSelectedListener =
            object : OnItemSelectedListener(activity?.applicationContext, package_name, null) {
                // The saved FILTERDATE position is what selectSpinnerItem reads back on the next
                // resume.
                override fun onItemResult(position: Int) {
                    context?.let {
                        SharedPreferencesManager(it).save(SharedKey.FILTERDATE, position)
                    }
                    refreshGroupNotifications()
                }
            }

        return root
    }


    /**
     * Reads the stored filter position, defaulting to FilterDate.ALL.value, and selects it on the
     * spinner; this is how onResume restores the filter.
     */
    private fun selectSpinnerItem() {
        OnItemSelectedListener.ISFILTER = true
        Logger.i(Logger.TAG, "GroupBildirimListFragment | selectSpinnerItem")

        activity?.let {
            val pos: Int = SharedPreferencesManager(it)
                .getValueInt(SharedKey.FILTERDATE, FilterDate.ALL.value)
            spinner?.setSelection(pos)
        }

    }
    /**
     * If Play services are unavailable, adLoader stays null and no ads are ever requested.
     * Otherwise each delivered ad is appended to mNativeAds, and a failure also triggers insertion
     * with whatever has arrived.
     */
    private fun initAds() {
        if (!Utility.isGooglePlayServicesAvailable(activity)) {
            return
        }

        activity?.let {
            MobileAds.initialize(it) {}

            mNativeAds = arrayListOf()
            adLoader =
                AdLoader.Builder(it, getString(R.string.ad_unit_id))
                    .forNativeAd { nativeAd ->
                        mNativeAds.add(nativeAd)
                        // While the loader is still loading, more ads of the batch are pending.
                        // For example, with three requested, the first two callbacks only store
                        // their ads and the third triggers insertion.
                        if (adLoader?.isLoading != true) {
                            insertAdsInMenuItems()
                        }
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            insertAdsInMenuItems()
                        }
                    })
                    .withNativeAdOptions(
                        NativeAdOptions.Builder().build()
                    )
                    .build()
        }

    }

    /**
     * Loads native ads, as many as AdUtility gives for the current number of groups.
     */
    private fun loadNativeAds() {
        if (!Utility.isGooglePlayServicesAvailable(activity)) {
            return
        }
        // A batch is already in flight, so this call is skipped.
        if (loadNativeAd)
            return
        loadNativeAd = true
        // Cleared so the new batch starts empty.
        mNativeAds = arrayListOf()
        adLoader?.loadAds(
            AdRequest.Builder().build(),
            AdUtility.getAdNativeSize(notificationGroups.size)
        )
    }
    /**
     * Inserts the loaded native ads into the group list at the offset given by AdUtility.
     */
    private fun insertAdsInMenuItems() {
        // Cleared first, so the next contactNameGrupBy can request a new batch.
        loadNativeAd = false
        // With no ads, for example when every load failed, the list is only rebuilt without any ad
        // rows.
        if (mNativeAds.size <= 0) {
            initRv()
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Ads go in at index i, and i then advances by offset + 1 to allow for the row
                // just inserted. With offset 3, ads land at indices 3 and 7, leaving three groups
                // (indices 4 to 6) between them.
                val offset: Int = AdUtility.getAdNativeOffset(notificationGroups.size)
                var i: Int = AdUtility.getAdNativeOffset(notificationGroups.size)
                for (ad in mNativeAds) {
                    // A list with zero or one row gets a single ad appended at its end, and the
                    // loop stops there.
                    if (notificationGroups.size <= 1) {
                        notificationGroups.add(ad!!)
                        withContext(Dispatchers.Main) {
                            (groupBildirimListAdapter).notifyItemInserted(notificationGroups.size - 1)
                        }
                        break
                    }
                    // Stops once i is past the end of the list; the ads not yet placed are
                    // discarded by the reset below.
                    notificationGroups.getOrNull(i) ?: break
                    notificationGroups.add(i, ad!!)
                    withContext(Dispatchers.Main) {
                        (groupBildirimListAdapter).notifyItemInserted(i)
                    }
                    i += offset + 1
                }
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
                e.printStackTrace()
            }
            // Inserted ads are dropped here, so a later callback of the same load does not add them again.
            mNativeAds = arrayListOf()
        }

    }


    /**
     * Drops notifications whose title is null, empty or the literal "null", and groups the rest by
     * title in order of first appearance. Each group takes the package of its first notification
     * and the group size; titles A, B, A give [A(2), B(1)].
     */
    private fun contactNameGrupBy() {
        Logger.i(Logger.TAG, "GroupBildirimListFragment | contactNameGrupBy")
        // A new list replaces the old one, so ad rows from an earlier round do not carry over.
        notificationGroups = mutableListOf()
        notifications.filter {

            !it.title.isNullOrEmpty() && it.title != "null"

        }.groupBy {
            it.title

        }
            .forEach { item ->
                notificationGroups.add(NotificationGroup(item.value[0].packageName, item.key, item.value.size))
            }

        // The adapter is built before the empty check and before the ads are requested, so groups
        // appear without waiting for ads.
        initRv()

        if (notificationGroups?.size == 0) {
            lyEmptyContainer.visibility = View.VISIBLE
        } else {
            lyEmptyContainer.visibility = View.GONE
        }

        loadNativeAds()


    }

    /**
     * Sets the active flag before selectSpinnerItem, so refreshes triggered from here are not
     * skipped, then asks HomeActivity to show its interstitial.
     */
    override fun onResume() {
        super.onResume()
        isActiveFragment = true

        selectSpinnerItem()
        (activity as? HomeActivity)?.showGecisReklami()
    }

    override fun onPause() {
        isActiveFragment = false
        // Clearing the flag lets a batch interrupted by pausing be requested again after the
        // fragment returns.
        loadNativeAd = false
        super.onPause()
    }


    /**
     * Replaces the singleton's listener on every call, so only the latest listener receives the
     * result. The callback sets the filter title, stores the list and regroups it.
     */
    private fun refreshGroupNotifications() {
        activity?.let {
            RefreshNotifications.getInstance(it).refreshListener =
                object :
                    RefreshNotifications.RefreshListener {
                    override fun onItemResult(title: String?, mutableList: MutableList<Notification>) {
                        tvFilterTitle.text = title
                        notifications = mutableList
                        contactNameGrupBy()
                    }
                }

            val refreshNotifications =
                RefreshNotifications.getInstance(it)
            refreshNotifications.refresh(package_name, null)
        }

    }


    /**
     * Each call creates a new adapter over notificationGroups and a new tap handler.
     */
    private fun initRv() {

        groupBildirimListAdapter =
            GroupBildirimListAdapter(notificationGroups)
        groupBildirimListAdapter.activity = activity
        groupBildirimListAdapter.selectListener = object :
            GroupBildirimListAdapter.SelectListener {
            override fun onClick(title: String?) {
                try {
                    if (title.isNullOrEmpty()) {
                        return
                    }
                    // Navigates only while this fragment is still the current destination, so a
                    // second tap after navigation has started does nothing.
                    if (findNavController().currentDestination?.id == R.id.groupBildirimListFragment) {
                        findNavController().navigate(
                            GroupBildirimListFragmentDirections.actionGroupBildirimListFragmentToBildirimListFragment(
                                title,
                                package_name
                            )
                        )
                    }

                } catch (e: Exception) {
                    Logger.e(Logger.TAG, e)
                    e.printStackTrace()
                }


            }
        }

        notificationRv.layoutManager = LinearLayoutManager(context)
        // The adapter is attached in a posted runnable, so it is set after the current message
        // completes rather than inside this call.
        notificationRv.post {
            notificationRv.adapter = groupBildirimListAdapter
        }
        (activity as? HomeActivity)?.showProgress(false)
    }




    override fun onRefresh() {

        refreshGroupNotifications()
        // The spinner is hidden at once rather than when the refresh result arrives.
        mSwipeRefreshLayout?.isRefreshing = false

    }

    /**
     * Updates that come while the fragment is paused are dropped; the next onResume reloads
     * through the spinner selection instead.
     */
    override fun onUpdate(data: Any?) {
        if(isActiveFragment) {
            refreshGroupNotifications()

        }
    }

    override fun onDestroyView() {
        ObserverDataRepository.getInstance().removeObserver(this)
        super.onDestroyView()
    }

}
