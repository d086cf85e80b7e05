/*
 * Shows the deleted-notification backups from the database as a two-column, searchable grid and
 * mixes native ads into it. onCreateView wires the views, registers the fragment as an observer,
 * builds the ad loader and starts getSelectPackages. That load reads on the IO dispatcher, then on
 * Main reverses the rows, builds a new grid adapter, switches the empty-state views and requests
 * ads. Each ad callback ends in insertAdsInMenuItems, which adds ads to packageModels and notifies
 * the adapter at those positions, or shows one ad in the separate ad list when there are no
 * backups. Swipe-to-refresh and observer updates rerun the whole load.
 */
package com.notification.saver.ui.backup

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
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
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.generic.ItemDecorationColumns
import com.notification.saver.model.Backup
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

class BackupFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ObserverKanal {
    private var adLoader: AdLoader? = null
    private var adapter: BackupListAdapter? = null
    private lateinit var backup_rv: RecyclerView
    lateinit var native_ad_rv: RecyclerView
    lateinit var ly_empty_container: LinearLayout
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Holds Backup rows and NativeAd objects mixed together. It is only assigned in the Main block
     * of getSelectPackages, so loadNativeAds and insertAdsInMenuItems must run after that load.
     */
    lateinit var packageModels: MutableList<Any>
    /**
     * Used both as the spacing between inserted ads and as the divisor for how many ads to
     * request. For example, 12 backups request 12 / 5 = 2 ads.
     */
    val NUMBER_OF_ADS = 5
    private var mNativeAds: MutableList<NativeAd> = ArrayList()
    private var dbRepository: DbRepository? =
        DbRepository(DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao())

    lateinit var app_search: SearchView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_backup, container, false)

        (activity as? HomeActivity)?.showProgress(true)

        backup_rv = view.findViewById(R.id.apps_rv)
        native_ad_rv = view.findViewById(R.id.native_ad_rv)

        ly_empty_container = view.findViewById(R.id.ly_empty_container)

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        mSwipeRefreshLayout?.setOnRefreshListener(this)

        app_search = view.findViewById(R.id.app_search)

        app_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Runs on every keystroke. Before the first load finishes, the adapter is null and
                // the query is ignored.
                adapter?.filter?.filter(newText)
                return false
            }

        })


        // Paired with removeObserver in onDestroyView. While registered, any update reloads the
        // list through onUpdate.
        ObserverDataRepository.getInstance().registerObserver(this)

        initAds()

        getSelectPackages()

        return view

    }


    private fun initAds() {
        if (!Utility.isGooglePlayServicesAvailable(activity)) {
            return
        }

        val thisContext: Context = activity ?: return
        MobileAds.initialize(thisContext) { }

        mNativeAds = ArrayList()

        val builder = AdLoader.Builder(
            thisContext,
            getString(R.string.ad_unit_id)
        )
        // Called once per loaded ad. Insertion waits until the loader no longer reports loading,
        // so a batch from loadAds is placed in one pass rather than ad by ad.
        adLoader = builder.forNativeAd { ad ->
            mNativeAds.add(ad)
            if (adLoader?.isLoading != true) {
                insertAdsInMenuItems()
            }
        }
            .withAdListener(
                object : AdListener() {
                    // On failure, the ads that did arrive are still placed. insertAdsInMenuItems
                    // returns at once if there are none.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        insertAdsInMenuItems()
                    }
                }
            )
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

    }

    override fun onResume() {
        super.onResume()
        (activity as? HomeActivity)?.showNavView(true)
        // Rows get new players in place of those that onPause released.
        adapter?.notifyDataSetChanged()

        if (activity is HomeActivity) {
            (activity as HomeActivity).showGecisReklami()
        }
    }

    internal fun loadNativeAds() {
        if (!Utility.isGooglePlayServicesAvailable(activity)) {
            return
        }
        // Ads of an earlier load are not placed again.
        mNativeAds.clear()
        // For example, 3 backups request a single ad, while 17 backups request 17 / 5 = 3 ads.
        if (packageModels.size < NUMBER_OF_ADS) {
            adLoader?.loadAd(AdRequest.Builder().build())
        } else {
            adLoader?.loadAds(AdRequest.Builder().build(), packageModels.size / NUMBER_OF_ADS)
        }
    }

    private fun insertAdsInMenuItems() {
        if (mNativeAds.size <= 0) {
            return
        }

        // With no backups the grid is empty, so the first ad goes to the separate ad list, which
        // the load has made visible.
        if (packageModels.size == 0) {
            val nativeAdList: MutableList<Any> = ArrayList()
            nativeAdList.add(mNativeAds[0])
            initAdNativeRv(nativeAdList)
            return
        }

        if (packageModels.size < NUMBER_OF_ADS) {
            // We put one ad in the menu items.
            packageModels.add(0, mNativeAds[0])
            adapter?.notifyItemInserted(0)
        } else {
            // Ads start at position 2 and are spaced NUMBER_OF_ADS apart; the last loaded ad is not inserted.
            var index = 2
            // The list grows with each insert, and ads whose position would fall past its end are
            // dropped. For example, with 12 rows and 2 ads, ad 0 goes to position 2 and index
            // becomes 7. Ad 1 is the last one, so it is skipped.
            mNativeAds.forEachIndexed { i, ad ->
                if (i + 1 < mNativeAds.size) {
                    if (index < packageModels.size) {
                        packageModels.add(index, ad)
                        adapter?.notifyItemInserted(index)
                        index += NUMBER_OF_ADS
                    }
                }
            }
        }
    }

    private fun getSelectPackages() {
        CoroutineScope(Dispatchers.IO).launch {
            var backups: MutableList<Any>? = null
            // If the activity is gone, backups stays null and the Main block returns before
            // touching packageModels.
            if (activity != null) {
                Logger.i(Logger.TAG_UI, "getSelectPackages | getDeleteBackups")
                // The load runs on the IO dispatcher; the list and views are only touched in the
                // Main block below.
                backups = dbRepository?.getDeleteBackups() as MutableList<Any>
            }
            withContext(Dispatchers.Main) {
                // A load that ends after the fragment has left its activity is dropped.
                if (activity == null) return@withContext
                packageModels = backups ?: return@withContext
                Logger.i(Logger.TAG_UI, "getSelectPackages | ui")
                if (packageModels.isEmpty()) {
                    packageModels = ArrayList()
                }
                // Rows are shown in the reverse of the order getDeleteBackups returns them.
                packageModels.reverse()
                // A new adapter is built on every load, so earlier filtering and earlier ad
                // insertions are discarded.
                initRv()
                if (packageModels.size == 0) {
                    ly_empty_container.visibility = View.VISIBLE
                    native_ad_rv.visibility = View.VISIBLE
                    app_search.visibility = View.GONE
                } else {
                    (native_ad_rv.adapter as? NativeAdListAdapter)?.deleteAll()
                    native_ad_rv.visibility = View.GONE
                    ly_empty_container.visibility = View.GONE
                    app_search.visibility = View.VISIBLE
                }
                // Ads are requested only after the new adapter exists, so their insert
                // notifications reach it.
                loadNativeAds()
            }
        }
    }

    internal fun initRv() {
        Log.i(Logger.TAG_UI, "BackupFragment | initRv")
        // The adapter receives packageModels, the list that insertAdsInMenuItems later adds ads
        // to.
        adapter = BackupListAdapter(packageModels)
        adapter?.activity = activity
        adapter?.selectListener = object : BackupListAdapter.SelectListener {
            override fun onClick(backup: Backup) {
                // Opens the detail screen with the tapped backup as its navigation argument.
                val action = BackupFragmentDirections.actionNavigationBackupToBackupDetailFragment(backup)
                findNavController().navigate(action)

            }
        }
        val gridLayoutManager = GridLayoutManager(activity, 2)
        backup_rv.layoutManager = gridLayoutManager
        // initRv runs on every reload while the view stays the same, so this check keeps
        // decorations from stacking up.
        if (backup_rv.itemDecorationCount == 0) backup_rv.addItemDecoration(ItemDecorationColumns(2, 2, true))

        // The adapter is attached in a posted runnable, after the current message on the view's
        // queue.
        backup_rv.post { backup_rv.adapter = adapter }
        (activity as? HomeActivity)?.showProgress(false)
    }


    private fun initAdNativeRv(nativeAdList: MutableList<Any>) {
        Logger.i(Logger.TAG_UI, "BackupFragment | initAdNativeRv")
        val adapter = NativeAdListAdapter(nativeAdList)
        adapter.activity = activity

        val linearLayoutManager = LinearLayoutManager(activity)
        native_ad_rv.layoutManager = linearLayoutManager
        native_ad_rv.post { native_ad_rv.adapter = adapter }
        (activity as? HomeActivity)?.showProgress(false)
    }

    override fun onPause() {
        // The adapter's onPause runs before super.onPause. onResume later redraws the rows with
        // notifyDataSetChanged.
        adapter?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Registered again in onCreateView; a destroyed view takes no more updates.
        ObserverDataRepository.getInstance().removeObserver(this)
        super.onDestroyView()
    }

    override fun onRefresh() {
        getSelectPackages()
        // The spinner stops at once, while the reload keeps running in the background.
        mSwipeRefreshLayout?.isRefreshing = false
    }

    /**
     * The payload is ignored; every update triggers a full reload.
     */
    override fun onUpdate(data: Any?) {
        getSelectPackages()
    }

}
