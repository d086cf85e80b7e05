/*
 * Shows the apps whose notifications are being saved, each with its stored notification count, and
 * mixes native ads into the list. onCreateView registers the fragment as an observer, builds the
 * ad loader and starts getSelectPackages. That method reads packages and counts on the IO
 * dispatcher, then on the main thread builds the adapter and requests ads. Ad callbacks splice the
 * ads into the same list the adapter shows. Every observer update repeats the whole load, and
 * search text is passed to the adapter's filter.
 */
package com.notification.saver.ui.bildirimler.seciliuygulamalar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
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
import com.notification.saver.common.Utility
import com.notification.saver.model.PackageModel
import com.notification.saver.observer.ObserverDataRepository
import com.notification.saver.observer.ObserverKanal
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SecilenUygulamalarListesiFragment : Fragment(), ObserverKanal {
    private var dbRepository: DbRepository? = null
    /**
     * Holds both PackageModel and NativeAd entries. initRv hands this same list object to the
     * adapter, so ad inserts here change what the adapter shows. Each load replaces it with a new
     * list.
     */
    private var packageModels: MutableList<Any> = arrayListOf()
    private var adapter: SecilenUygulamalarListesiAdapter? = null
    private lateinit var apps_rv: RecyclerView
    /**
     * Ads loaded by the current request but not yet inserted. It is emptied before each request
     * and after each insertion pass.
     */
    private var mNativeAds: MutableList<NativeAd> = arrayListOf()
    private var adLoader: AdLoader? = null

    /**
     * Runs when the fragment is constructed, so the repository exists before any load starts.
     */
    init {
        val dbRoomDatabase = DbRoomDatabase.getDatabase(MyApplication.applicationContext())
        val dbDao = dbRoomDatabase.dbDao()
        dbRepository = DbRepository(dbDao)
    }

    override fun onResume() {
        super.onResume()
        (activity as? HomeActivity)?.showGecisReklami()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_secilen_uygulamalar, container, false)
        apps_rv = view.findViewById(R.id.apps_rv)
        // Paired with removal in onDestroyView. Each notification reaches onUpdate and reloads the
        // whole list.
        ObserverDataRepository.getInstance().registerObserver(this)

        initAds()
        getSelectPackages()
        view.findViewById<SearchView>(R.id.app_search)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Returning false leaves the SearchView's default handling in place.
                    adapter?.getFilter()?.filter(newText)
                    return false
                }
            })
        return view
    }

    private fun initAds() {
        if (!Utility.isGooglePlayServicesAvailable(activity)) {
            return
        }
        var context = activity
        if (context != null) {
            MobileAds.initialize(context) { }
            mNativeAds = arrayListOf()
            adLoader = AdLoader.Builder(context, getString(R.string.ad_unit_id))
                .forNativeAd { nativeAd ->
                    mNativeAds.add(nativeAd)
                    // This callback fires once per ad. Insertion waits until the loader is no
                    // longer loading, so all ads from one request are spliced in a single pass.
                    // The failure listener also inserts whatever ads did arrive.
                    if (adLoader == null || !adLoader!!.isLoading) {
                        insertAdsInMenuItems()
                    }
                }
                .withAdListener(
                    object : AdListener() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            insertAdsInMenuItems()
                        }
                    }
                )
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
        }
    }

    internal fun loadNativeAds() {
        if (!Utility.isGooglePlayServicesAvailable(activity)) {
            return
        }
        mNativeAds = arrayListOf()
        if (adLoader != null) {
            // The number of ads requested is derived from the current list size.
            adLoader?.loadAds(
                AdRequest.Builder().build(),
                AdUtility.getAdNativeSize(packageModels.size)
            )
        }
    }

    // Spreads the loaded native ads through the list at a fixed offset
    private fun insertAdsInMenuItems() {
        if (mNativeAds.size <= 0) {
            return
        }
        try {
            // The first ad goes at index offset, and each later one offset+1 further on, so offset
            // package rows stay between ads. For example, with an offset of 3 and 10 packages, ads
            // land at 3, then 7, then 11. The loop stops when the next index is past the end of
            // the list.
            val offset = AdUtility.getAdNativeOffset(packageModels.size)
            var i = AdUtility.getAdNativeOffset(packageModels.size)
            for (ad in mNativeAds) {
                // With zero or one package, a single ad is appended at the end and the loop ends.
                if (packageModels.size > 1) {
                    if (packageModels.getOrNull(i) == null) {
                        break
                    }
                    packageModels.add(i, ad)
                    // While a search shows its own list, the ads appear when the search is cleared.
                    if (adapter?.appFilterList === packageModels) adapter?.notifyItemInserted(i)
                    i += offset + 1
                    // A list that is still small after an insert gets only that one ad.
                    if (packageModels.size <= 7) {
                        break
                    }
                } else {
                    packageModels.add(ad)
                    if (adapter?.appFilterList === packageModels) adapter?.notifyItemInserted(packageModels.size - 1)
                    break
                }
            }
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
        }
        // Inserted ads are dropped here, so a later callback of the same load does not add them again.
        mNativeAds = arrayListOf()
    }

    private fun getSelectPackages() {
        (activity as? HomeActivity)?.showProgress(true)
        // Database reads run off the main thread. The activity is checked before each read, so a
        // detached fragment gets an empty list and zero counts.
        CoroutineScope(Dispatchers.IO).launch {
            if (activity != null) {
                // A null or non-list result from the repository falls back to an empty list.
                packageModels =
                    dbRepository?.readSelectPackageNamesData() as? MutableList<Any> ?: arrayListOf()
            }

            if (packageModels.isEmpty()) {
                packageModels = arrayListOf()
            }

            for (packageModel in packageModels) {
                // Only PackageModel rows get a count, one query per package. A null result becomes
                // 0.
                if (packageModel !is PackageModel) continue
                var notification_count = 0
                if (activity != null) {
                    notification_count =
                        dbRepository?.getNotificationCountByPackageName(packageModel.packageName)
                            ?: 0
                }
                packageModel.notification_count = notification_count
            }

            // The adapter is rebuilt before ads are requested, because the ad count and offset
            // depend on the final list size.
            withContext(Dispatchers.Main) {
                initRv()
                loadNativeAds()
            }
        }
    }

    internal fun initRv() {
        adapter = SecilenUygulamalarListesiAdapter(packageModels)
        adapter?.activity = activity
        adapter?.selectListener = object : SecilenUygulamalarListesiAdapter.SelectListener {
            override fun onClick(packageModel: PackageModel?) {
                if (packageModel == null) return
                try {
                    // Passes the tapped package name on to the grouped notification list. A
                    // navigation failure is logged instead of crashing.
                    findNavController().navigate(
                        SecilenUygulamalarListesiFragmentDirections.actionNavigationHomeToGroupBildirimListFragment()
                            .setPackageName(packageModel.packageName)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e(Logger.TAG, e)
                }
            }
        }
        apps_rv.adapter = adapter
        (activity as? HomeActivity)?.showProgress(false)
    }

    /**
     * The data argument is ignored, and every update triggers a full reload.
     */
    override fun onUpdate(data: Any?) {
        getSelectPackages()
    }

    override fun onDestroyView() {
        ObserverDataRepository.getInstance().removeObserver(this)
        super.onDestroyView()
    }

}
