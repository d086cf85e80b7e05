/*
 * Wraps the Google Play Billing client to sell and check one yearly subscription,
 * "remove_ads_year", and keeps the result as a premium flag in shared preferences. build must run
 * first, because it creates the client and stores the Activity used to launch the purchase screen
 * and to reach preferences. initiatePurchase connects and refreshes the flag from subscriptions
 * already owned, while showProducts looks up the product and opens the purchase screen. Purchase
 * results come back through onPurchasesUpdated, which acknowledges them and then writes the flag
 * through setPremium. getInstance returns one shared instance.
 */
package com.notification.saver.ui.ayarlar

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementing PurchasesUpdatedListener lets the client, which registers this object in build,
 * deliver purchase results to onPurchasesUpdated.
 */
class BillingManager: PurchasesUpdatedListener{

    /**
     * Set only in build, so calling any billing method before build throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient : BillingClient
    private val TAG_BILLING : String = "TAG_BILLING"
    /**
     * Used to launch the purchase screen and to build SharedPreferencesManager in setPremium and
     * isPremium.
     */
    lateinit var activity: Activity


    /**
     * Calling build again replaces both the stored activity and the client.
     */
    fun build(activity : Activity){
        this.activity = activity
        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    /**
     * Does not launch a purchase itself: only an OK setup result leads to
     * querySubscriberPurchases, other setup results are ignored, and a disconnect hands over to
     * establishConnection.
     */
    fun initiatePurchase() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                when (responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        querySubscriberPurchases()
                    }
                }
            }
            override fun onBillingServiceDisconnected() {
                establishConnection()

            }
        })
    }

    /**
     * Each disconnect calls this method again, so reconnection repeats with no limit and no delay,
     * and the setup result changes nothing.
     */
    fun establishConnection(){
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The setup result is read but not acted on
                billingResult.responseCode
            }
            override fun onBillingServiceDisconnected() {
                establishConnection()
            }
        })
    }

    /**
     * Asks for details of the single subscription id, picks that entry out of the result, builds
     * flow parameters and launches the purchase screen on activity; if the product is not
     * returned, nothing is launched.
     */
    fun showProducts() {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("remove_ads_year")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build())
                )
                .build()


        billingClient.queryProductDetailsAsync(queryProductDetailsParams) {
                billingResult,
                productDetailsList ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Starts empty so that the lookup below yields null when the list is null or
                    // empty.
                    var productDetailsResult : Map<String, ProductDetails> = mutableMapOf()
                    if (productDetailsList.isNullOrEmpty()) {
                        Log.e( TAG_BILLING, "onProductDetailsResponse: Found null or empty ProductDetails. " +
                                        "Check to see if the Products you requested are correctly published " + "in the Google Play Console.")
                    } else {
                        // Keys by productId; if two entries share an id, the later one is kept.
                        productDetailsResult = productDetailsList.associateBy {
                            it.productId
                        }
                    }
                    Log.i(TAG_BILLING, ""+productDetailsResult)
                    val billingFlowParams = inAppBillingFlowParamsBuilder(
                        productDetails = productDetailsResult["remove_ads_year"]
                    )

                    // Launch the billing flow
                    billingFlowParams?.let {
                        billingClient.launchBillingFlow(activity, it)
                    }
                }
                else -> {
                    Log.i(TAG_BILLING, "onProductDetailsResponse: $responseCode $debugMessage")
                }
            }
        }
    }

    /**
     * Returns null for a null productDetails. Otherwise it uses the offer token of the first
     * subscription offer, or an empty string when there are no offers; the inner return exits the
     * whole function with the built params.
     */
    private fun inAppBillingFlowParamsBuilder(productDetails: ProductDetails?): BillingFlowParams? {
        return productDetails?.let { offer ->
            return BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(offer)
                            .setOfferToken(offer.subscriptionOfferDetails?.get(0)?.offerToken ?: "")
                            .build()
                    )
                )
                .build()
        }
    }

   /**
    * Only an OK result with a non-null list reaches acknowledgement, and only for purchases in the
    * PURCHASED state, so pending purchases are skipped here. A cancel is logged at debug level and
    * every other code as an error.
    */
   override fun onPurchasesUpdated(
       billingResult: BillingResult,
       purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                // Only the first product id of each purchase is compared.
                if (purchase.products[0] == "remove_ads_year" && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    acknowledgePurchases(purchase)
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle user cancel scenario
            Log.d(TAG_BILLING, "User canceled the purchase.")
        } else {
            // Handle other error scenarios
            Log.e(TAG_BILLING, "Purchase failed. Response code: ${billingResult.responseCode}")

        }
    }


    /**
     * A null purchase does nothing. An unacknowledged purchase is acknowledged first and the flag
     * is set from that result; an already acknowledged one sets the flag straight from its product
     * id.
     */
    private fun acknowledgePurchases(purchase: Purchase?){
        purchase?.let {
            Log.i(TAG_BILLING, "acknowledgePurchases | isAcknowledged: ${purchase.isAcknowledged}")
            Log.i(TAG_BILLING, "acknowledgePurchases | purchaseState: ${purchase.purchaseState}")

            // Read before the asynchronous acknowledge so the callback can compare it.
            val product = purchase.products[0]
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                        billingResult ->
                    Log.i(TAG_BILLING, "acknowledgePurchase | Response Code: ${billingResult.responseCode}")
                    Log.i(TAG_BILLING, "acknowledgePurchase | debugMessage: ${billingResult.debugMessage}")

                    // Both a successful acknowledgement and the PURCHASED state are needed; any
                    // other outcome stores false.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        setPremium(product == "remove_ads_year")
                    }
                    else{
                        setPremium(false)
                    }
                }
            }
            else{
                setPremium(product == "remove_ads_year")
            }
        }
    }

    /**
     * The write runs in a new IO coroutine and finishes later, so isPremium called right after may
     * still return the old value.
     */
    fun setPremium(boolean: Boolean){
        CoroutineScope(Dispatchers.IO).launch {
            SharedPreferencesManager(activity).save(SharedKey.ISPREMIUM,boolean)
        }
    }

    /**
     * Reads on the calling thread and returns false when nothing has been stored.
     */
    fun isPremium() : Boolean{
        return SharedPreferencesManager(activity).getValueBoolean(SharedKey.ISPREMIUM, false)
    }

    /**
     * Reads the subscriptions already owned. The flag becomes true only when the first purchase
     * matching the id is in the PURCHASED state, so no match or a pending purchase stores false.
     * An empty list also stores false, and a non-OK response only logs and leaves the stored flag
     * as it was.
     */
    fun querySubscriberPurchases(){
        // A client that is not ready is only logged; the query below still runs.
        if(!billingClient.isReady){
            Log.e(TAG_BILLING, "querySubscriberPurchases: BillingClient is not ready")
        }
        Log.i(TAG_BILLING, "querySubscriberPurchases")
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()){
                billingPurchaseResult, purchases ->
            val responseCode = billingPurchaseResult.responseCode
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (purchases.isNotEmpty()){
                        val purchas = purchases.filter {
                            it.products[0] == "remove_ads_year"
                        }.firstOrNull()
                        setPremium(purchas?.purchaseState == Purchase.PurchaseState.PURCHASED)
                    }
                    else
                    {
                        Log.i(TAG_BILLING, "is empty purchase")
                        setPremium(false)
                    }
                }

                else -> {
                    Log.e(TAG_BILLING, billingPurchaseResult.debugMessage)
                }
            }
        }
    }

    companion object {
        private const val MAX_RETRY_ATTEMPT = 3

        private const val TAG = "BillingLifecycle"
        /**
         * SYNCHRONIZED lazy creates a single instance even when threads race; build must still be
         * called on it before use.
         */
        private val instance: Lazy<BillingManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BillingManager()
        }
        fun getInstance(): BillingManager {
            return instance.value
        }
        private val LIST_OF_SUB_PRODUCTS = listOf("com.pawcoin.premium")
        private const val PAW_COIN_PREMIUM = "com.pawcoin.premium"

        private val LIST_OF_IN_APP_PRODUCTS = listOf("com.pawcoin.100", "com.pawcoin.250", "com.pawcoin.500", "com.pawcoin.1000")
        private const val PAW_COIN_100 = "com.pawcoin.100"
        private const val PAW_COIN_250 = "com.pawcoin.250"
        private const val PAW_COIN_500 = "com.pawcoin.500"
        private const val PAW_COIN_1000 = "com.pawcoin.1000"
    }
}
