/*
 * Shows the installed apps in a list with native ads mixed in, lets the user filter it by typing,
 * and toggles the stored selection of every app. onCreateView builds the ad loader first, then
 * reads the packages and requests ads, then binds an adapter to that same packages list. Ads
 * arrive later through the loader callbacks, which collect them in mNativeAds and splice them into
 * packages once loading ends or fails. The select-all button writes or clears the selection
 * through dbRepository and then redraws the list.
 */
package com.notification.saver.ui.uygulamalar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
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
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UygulamalarFragment : Fragment() {

    /**
     * Built in init when the fragment is constructed, from the application context, so it does not
     * depend on the fragment being attached.
     */
    var dbRepository: DbRepository?

    init {
        val dao = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()
        dbRepository = DbRepository(dao)
    }

    private lateinit var packages: MutableList<Any>
    private lateinit var apps_rv: RecyclerView
    var adapter: UygulamalarAdapter? = null

    val NUMBER_OF_ADS = 5
    private var adLoader: AdLoader? = null
    /**
     * Holds the ads of the current load until they are placed; it is emptied before each load and
     * after each placement.
     */
    private var mNativeAds: MutableList<NativeAd> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // The progress shown here is hidden again at the end of initRv.
        val root = inflater.inflate(R.layout.fragment_uygulamalar, container, false)
        (activity as? HomeActivity)?.showProgress(true)

        apps_rv = root.findViewById(R.id.apps_rv)

        // Must run before getApplicationList, because loadNativeAds only sends a request when
        // adLoader is already built.
        initAds()
        getApplicationList()
        // Needs packages set by getApplicationList, since that lateinit list is handed to the
        // adapter.
        initRv()

        root.findViewById<SearchView>(R.id.app_search)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean = false

                // Each keystroke re-filters through the adapter; returning false leaves the
                // SearchView's default handling in place.
                override fun onQueryTextChange(newText: String?): Boolean {
                    adapter?.filter?.filter(newText)
                    return false
                }
            })

        initAndListenerSelectAllBtn(root)
        return root
    }

    private fun getApplicationList() {
        // Only a mutable list can take the native ads later on
        packages = Utility.getInstallPackages(context) as? MutableList<Any> ?: mutableListOf()
        // Ads are requested only after packages is filled, because the number of ads depends on
        // its size.
        loadNativeAds()
    }

    private fun initAds() {

        // Without Play Services adLoader stays null, so no ads are ever requested or inserted.
        if (!Utility.isGooglePlayServicesAvailable(activity)) return
        val context = activity ?: return
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(context) { }
        mNativeAds = ArrayList()

        adLoader = AdLoader.Builder(context, getString(R.string.ad_unit_id))
            .forNativeAd { ad: NativeAd ->
                // A native ad loaded successfully, check if the ad loader has finished loading
                // and if so, insert the ads into the list.
                mNativeAds.add(ad)

                // Waiting until the loader stops loading places the whole batch in one pass
                // instead of one ad per callback.
                if (adLoader?.isLoading != true) {
                    insertAdsInMenuItems()
                }
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A native ad failed to load, insert the ads loaded so far into the list.
                    insertAdsInMenuItems()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
    }


    private fun initAndListenerSelectAllBtn(root: View) {
        val btn_all_select_app = root.findViewById<ImageView>(R.id.btn_all_select_app)

        // The flag lives only in this closure and starts false each time the view is made, so the
        // first tap always selects all, whatever is already stored.
        var isAllSelect = false
        btn_all_select_app?.setOnClickListener {
            if (!isAllSelect) {
                CoroutineScope(Dispatchers.Main).launch {
                    // Re-reads the installed packages rather than using packages, so no ads go
                    // into the stored data.
                    val appList = Utility.getInstallPackages(context)
                    async {
                        dbRepository?.safeInsertAppData(appList)
                    }.await()

                    // Rows re-read their selection, so the list is redrawn only after the database
                    // write has been awaited.
                    adapter?.notifyDataSetChanged()
                    isAllSelect = true
                    btn_all_select_app.post { btn_all_select_app.setImageResource(R.drawable.ic_checked) }
                }

            } else {
                // The second tap clears every stored selection, then resets the list and the icon
                // to unchecked.
                CoroutineScope(Dispatchers.Main).launch {
                    async {
                        dbRepository?.deleteAllSelectPackages()
                    }.await()

                    adapter?.notifyDataSetChanged()
                    isAllSelect = false
                    btn_all_select_app.post { btn_all_select_app.setImageResource(R.drawable.ic_unchecked) }
                }
            }
        }
    }

    private fun loadNativeAds() {
        if (!Utility.isGooglePlayServicesAvailable(activity)) return
        // Clearing here drops ads from any earlier load before a new request starts.
        mNativeAds = ArrayList()
        if (adLoader != null) {
            val adRequest = AdRequest.Builder().build()
            val numberOfAds = AdUtility.getAdNativeSize(packages.size)
            adLoader!!.loadAds(adRequest, numberOfAds)
        }
    }

    private fun insertAdsInMenuItems() {
        if (mNativeAds.size <= 0) {
            return
        }

        try {

            // Offset comes from the size before any ad is added; stepping by offset + 1 accounts
            // for the ad just inserted, so offset apps sit between ads. With an offset of 10, ads
            // land at 10, 21 and 32.
            val offset = AdUtility.getAdNativeOffset(packages.size)
            var index = AdUtility.getAdNativeOffset(packages.size)
            for (ad in mNativeAds) {
                packages.add(index, ad)
                // While a search shows its own list, the ads appear when the search is cleared.
                if (adapter?.appFilterList === packages) adapter?.notifyItemInserted(index)
                index = index + offset + 1
            }
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
        }
        // Inserted ads are dropped here, so a later callback of the same load does not add them again.
        mNativeAds = ArrayList()

    }


    private fun initRv() {

        // The adapter gets the same list object, so ads added to packages later reach it without a
        // new adapter.
        adapter = UygulamalarAdapter(packages).apply {
            this.activity = this@UygulamalarFragment.activity
        }

        apps_rv.adapter = adapter
        (activity as? HomeActivity)?.showProgress(false)
    }

}
