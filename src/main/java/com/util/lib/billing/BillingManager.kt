/*
 * Wraps a Play Billing client as a process-wide singleton that connects on creation, loads details
 * for one in-app product, keeps the list of owned purchases and turns that list into the premium
 * flag. A successful connection runs the caller's waiting action, queries purchases, restores and
 * then re-requests product details, and tells listeners billing is ready. The details callback
 * saves the details to preferences and queries purchases again. Results from both the purchase
 * query and the purchase flow go through processPurchasesUpdated, which acknowledges new purchases
 * and updates PremiumManager. Listener callbacks are posted to the main dispatcher, while the
 * lists are changed inside the billing client's callbacks.
 */
package com.util.lib.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.toh.mp3.music.player.R
import com.utility.DebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BillingManager(context: Context) : PurchasesUpdatedListener {
    private val appContext: Context

    /**
     * Billing client
     */
    private val billingClient: BillingClient

    /**
     * Check if the service is connected
     */
    private var connected: Boolean = false
    /**
     * Set only when launchBillingFlow gets OK from the client; the next processPurchasesUpdated
     * reads it to decide whether to report onBillingError, then clears it.
     */
    private var billingFlowLaunched: Boolean = false

    /**
     * Check if the service is connecting
     */
    private var connecting: Boolean = false

    /**
     * Enable query purchase or not
     */
    private var queryEnabled = true

    /**
     * Product Details - for in-app
     */
    private val productDetailsList: MutableList<ProductDetails> = ArrayList()

    /**
     * Product Details - for in-app
     */
    private val productDetailsMap: MutableMap<String, ProductDetails> = HashMap()

    /**
     * Acknowledged purchases known to this instance; queryPurchasesAsync clears it before each
     * refresh, and an empty list after a successful update turns the premium flag off.
     */
    private val purchases: MutableList<Purchase> = ArrayList()

    /**
     * Remember activity session to avoid the mis destroy between Billing Manger instances
     */
    private var activitySession = 0

    /**
     * Pending events
     */
    private val pendingEvents: MutableList<Any> = ArrayList()

    /**
     * Listeners
     */
    private val listeners: MutableList<BillingListener> = ArrayList()

    init {
        appContext = context
        // The manager itself is the purchase listener, so purchase-flow results arrive at
        // onPurchasesUpdated; pending purchases are enabled for one-time products only.
        billingClient = BillingClient.newBuilder(appContext)
            .setListener(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .build()

        // Connecting right away means a successful setup starts the first purchase query and
        // product details request without any call from outside.
        startServiceConnection(null)
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        newPurchases: List<Purchase>?
    ) {
        Log.d("BillingManager", "onPurchasesUpdated: " + newPurchases?.size)
        processPurchasesUpdated(billingResult, newPurchases)
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only PURCHASED is handled; purchases in any other state, such as pending, are neither
        // stored nor acknowledged.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                Log.d(
                    "BillingManager",
                    "\n==============\nPURCHASED: " + purchase.orderId + " \n==============\n" + purchase.originalJson
                )

                // Already acknowledged purchases count at once; others are added only when the
                // acknowledgement succeeds in acknowledgeResult.
                if (purchase.isAcknowledged) {
                    purchases.add(purchase)
                } else {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                        acknowledgeResult(purchase, it)
                    }

                }
            }
        }
    }

    private fun acknowledgeResult(purchase: Purchase, billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases.add(purchase)
            // processPurchasesUpdated computes premium from a list that lacks purchases still
            // awaiting acknowledgement, so this call is what turns premium on for a new purchase.
            GlobalScope.launch(Dispatchers.Main) {
                PremiumManager.getInstance(appContext).setPremium(true)
                listeners.forEach { it.onPurchasesUpdated(purchases) }
            }
        }
    }

    private fun launchBillingFlow(
        productDetails: ProductDetails,
        activity: Activity
    ) {
        try {
            Log.d(
                "BillingManager",
                "launchBillingFlow\nproductId: " + productDetails.productId + "\nproductDetails: " + productDetails
            )
            // The flow is built for exactly one product with no offer token set, which matches the
            // single in-app product requested in requestProductDetails.
            val params: List<ProductDetailsParams> = listOf(
                ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(params)
                .build()

            val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
            val debugMessage =
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) billingResult.debugMessage
                else ""

            // A non-OK launch result leaves the flag unset, so this attempt causes no
            // onBillingError.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                billingFlowLaunched = true
            }
            Log.d(
                "BillingManager",
                "launchBillingFlow - Billing Result\nResponse code: " + billingResult.responseCode +
                        (if (debugMessage.isNotEmpty()) "\nDebug Message: $debugMessage" else "")
            )
        } catch (t: Throwable) {
            // Exceptions from building the params or launching are logged and shown as a toast
            // instead of reaching the caller.
            DebugLog.loge(t)
            ToastUtils.showLong(appContext.getString(R.string.billing_launch_failed))
        }
    }

    /**
     * Process queryInAppProductDetails() result
     *
     * @param billingResult result from queryInAppProductDetails()
     */
    private fun processProductDetails(
        billingResult: BillingResult,
        list: List<ProductDetails>?
    ) {
        // Entries are appended, not replaced, so the list must be cleared first, as reset does;
        // the map keeps the last details seen for each product id.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            list.forEach {
                productDetailsList.add(it)
                productDetailsMap[it.productId] = it
                Log.d("BillingManager", "-\nproductId: ${it.productId}\nProductDetails:\n$it")
            }
        }
        // Listeners are notified even when the query failed and receive whatever the list holds,
        // which is empty right after reset.
        GlobalScope.launch(Dispatchers.Main) {
            listeners.forEach { it.onProductDetailsLoaded(productDetailsList) }
        }
    }

    /**
     * Process queryPurchase()/onPurchasesUpdated result
     *
     * @param billingResult result from queryPurchase()/onPurchasesUpdated
     */
    private fun processPurchasesUpdated(
        billingResult: BillingResult,
        purchasesList: List<Purchase>?
    ) {
        // Both query results and purchase-flow results arrive here; an OK result with a null list
        // goes to the last branch and is only logged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchasesList != null) {
            for (purchase in purchasesList) {
                handlePurchase(purchase)
            }
            GlobalScope.launch(Dispatchers.Main) {
                // Example: one acknowledged purchase gives premium true; a result holding only an
                // unacknowledged purchase gives false until acknowledgeResult succeeds and sets it
                // true.
                PremiumManager.getInstance(appContext).setPremium(purchases.isNotEmpty())
                listeners.forEach { it.onPurchasesUpdated(purchases) }
            }
            Log.d("BillingManager", "onPurchasesUpdated - mPurchases + " + purchases.size)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("BillingManager", "onPurchasesUpdated - USER_CANCELED")
        } else {
            Log.d(
                "BillingManager",
                "onPurchasesUpdated:\nCode: " + billingResult.responseCode + " \nMessage: " + billingResult.debugMessage
            )
        }

        // After a flow was launched, the very next result is also passed to onBillingError
        // whatever its code, including OK and USER_CANCELED; clearing the flag keeps later query
        // results from triggering it.
        if (billingFlowLaunched) {
            listeners.forEach { it.onBillingError(billingResult) }
        }
        billingFlowLaunched = false
    }

    /**
     * Query all product details
     */
    private fun requestProductDetails() {
        // Goes through runWhenConnected so the query waits for a connection when the client is not
        // connected yet.
        runWhenConnected { requestProductDetails(this) ;Unit }
    }

    /**
     * Execute requestProductDetails when connected to Google Play Service
     */
    private fun requestProductDetails(billingManager: BillingManager) {
        val productList: MutableList<QueryProductDetailsParams.Product> = mutableListOf()
        // Only this one in-app product id is requested, so after a query the details list holds at
        // most this product.
        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("com.toh.mp3.music.player.pro")
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        /**
         * Create the QueryProductDetailsParams, then call the queryProductDetailsAsync method
         */
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        billingManager.billingClient.queryProductDetailsAsync(queryProductDetailsParams) {
            billingResult: BillingResult, resultList: List<ProductDetails> ->
            Log.d(
                "BillingManager",
                "queryInAppProductDetails\nResult code: " + billingResult.responseCode +
                        "\nResult message: " + billingResult.debugMessage
            )
            queryEnabled = true
            // After processing, the details are saved for restoreProductDetails and purchases are
            // queried again, so every details response also refreshes ownership.
            billingManager.processProductDetails(billingResult, resultList)

            //Save all product details
            billingManager.saveProductDetails()

            //Query all purchase
            billingManager.queryPurchases()
        }
    }

    private fun queryPurchasesAsync(billingManager: BillingManager) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        // Clearing before processing makes the list mirror only what this query returns, so a
        // consumed purchase drops out and premium can turn false.
        billingManager.billingClient.queryPurchasesAsync(queryPurchasesParams) {
            billingResult: BillingResult, list: List<Purchase> ->
                billingManager.purchases.clear()
                Log.d("BillingManager", "queryPurchasesAsync result")
                billingManager.processPurchasesUpdated(billingResult, list)
        }
    }

    /**
     * Save product details
     */
    private fun saveProductDetails() {
        try {
            //Save all product details
            val strProductDetails = Gson().toJson(productDetailsList)
            PrefsStore.putString(
                appContext,
                "PREF_PRODUCT_DETAILS",
                strProductDetails
            )
        } catch (ignore: Exception) {
        }
    }

    /**
     * Start service connection
     */
    private fun startServiceConnection(runnable: Runnable?) {
        // A second call while an attempt is in flight returns here without starting another
        // connection.
        if (connecting) {
            return
        }

        if (connected) {
            runnable?.run()
        }

        connecting = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Cleared for any result so a later call can try again; on a failed setup
                // connected stays false and nothing else runs.
                connecting = false
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true
                    Log.d("BillingManager", "Billing Service Connected")

                    // The caller's action runs first, then the standard refresh: purchases, saved
                    // details, a fresh details request and finally the ready event on the main
                    // dispatcher.
                    runnable?.run()

                    //Query all purchases
                    queryPurchases()

                    //Restore product details
                    restoreProductDetails()

                    // Reset to make sure all the data was transfer to UI
                    reset()

                    GlobalScope.launch(Dispatchers.Main) {
                        listeners.forEach { it.onBillingReady() }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                connecting = false
                // No reconnection is started here; the next runWhenConnected call sees connected
                // false and connects again.
                connected = false
                Log.d("BillingManager", "Billing Service Disconnected")
            }
        })
    }

    /**
     * Consume a purchase
     */
    private fun consumePurchase(purchaseToken: String) {
        val consumeParams: ConsumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        // Every finished consume, successful or not, starts a new purchase query so the list and
        // premium flag follow the store's current state.
        billingClient.consumeAsync(consumeParams) {
            billingResult: BillingResult, s: String ->
            Log.d(
                "BillingManager",
                "consumeAsync:\nbillingResult: " + billingResult.responseCode + "\npurchaseToken: " + s
            )

            //Query all current purchases
            queryPurchases()
        }
    }

    /**
     * Run the code when connected to Google Play Service
     *
     * @param runnable code should be run
     */
    private fun runWhenConnected(runnable: Runnable) {
        // Runs synchronously on the caller's thread when connected; otherwise the runnable goes to
        // startServiceConnection and runs in the setup callback once setup succeeds.
        if (connected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }

    /*============================================================================================
    Public functions
    ============================================================================================*/
    /**
     * Launch purchase flow with product details and the activity instance
     *
     * @param productDetails product to buy
     * @param activity  activity to start purchase flow
     */
    fun launchPurchaseFlow(productDetails: ProductDetails, activity: Activity) {
        // The details are expected to come from this manager's query or restore; the flow launches
        // once the client is connected.
        runWhenConnected {
            launchBillingFlow(
                productDetails,
                activity
            )
        }
    }

    /**
     * Execute requestProductDetails when connected to Google Play Service and execute the task waiting for completing the requestProductDetails
     */
    fun reset() {
        // Clearing first means getProductDetails and hasProductDetails report nothing until the
        // new query answers; the query callback sets queryEnabled back to true.
        queryEnabled = false
        productDetailsList.clear()
        productDetailsMap.clear()
        requestProductDetails()
    }

    /**
     * Query current purchase
     */
    fun queryPurchases() {
        runWhenConnected { queryPurchasesAsync(this) }
    }

    fun removeListener(listener: BillingListener?) {
        if (listener != null) listeners.remove(listener)
    }

    /**
     * Stores the owning activity's session value so unregister can ignore teardown requests from
     * any other activity.
     */
    fun register(session: Int) {
        activitySession = session
    }

    fun addListener(listener: BillingListener?) {
        // Duplicate registrations are ignored, so a listener is notified once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Consume all purchases
     */
    fun consumeAllPurchases() {
        // Each consume callback starts its own purchase query, so three stored purchases lead to
        // three refreshes.
        if (purchases.isNotEmpty()) {
            purchases.forEach { consumePurchase(it.purchaseToken) }
        }
    }

    fun unregister(activityHashCode: Int) {
        // Example: after register(42), unregister(7) is ignored and unregister(42) tears down;
        // with no registered session (0), any value tears down.
        if (activitySession != 0 && activityHashCode != activitySession) {
            Log.e(
                "BillingManager",
                "Ignore destroy because activityHashCode != activitySession\nactivityHashCode: " + activityHashCode +
                        "\nactivitySession: " + activitySession
            )
            return
        }

        Log.d("BillingManager", "Destroy Billing Manager")
        //Stop billing client
        if (billingClient.isReady) {
            // Ending the connection and dropping the singleton means the next getInstance builds a
            // new manager with a new client that connects again.
            billingClient.endConnection()
        }

        activitySession = 0
        instance = null
    }

    fun hasProductDetails(): Boolean {
        return productDetailsMap.isNotEmpty()
    }

    /**
     * Get last product details saved
     */
    fun restoreProductDetails() {
        try {
            // Reads the JSON written by saveProductDetails, falling back to an empty array when
            // nothing was saved; parse errors are ignored and keep the current details.
            val restoredProduct: List<ProductDetails>? =
                GsonUtils.fromJson<List<ProductDetails>>(
                    PrefsStore.getString(
                        appContext,
                        "PREF_PRODUCT_DETAILS",
                        "[]"
                    ),
                    GsonUtils.getListType(ProductDetails::class.java)
                )
            // The list and map are replaced together, and only when parsing yields a list, so they
            // stay in step.
            if (restoredProduct != null) {
                productDetailsList.clear()
                productDetailsMap.clear()
                for (productDetails in restoredProduct) {
                    productDetailsList.add(productDetails)
                    productDetailsMap[productDetails.productId] = productDetails
                }
            }
        } catch (ignore: Exception) {
        }
    }

    fun getProductDetails(product_id: String): ProductDetails? {
        return productDetailsMap[product_id]
    }

    companion object {
        /**
         * Volatile - make sure every read/write from this variable will be the latest instance
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BillingManager? = null

        /**
         * Create or get an instance of this class (threads safe)
         */
        @JvmStatic
        fun getInstance(context: Context): BillingManager {
            //Return the existed instance, else synchronized the instance init
            return instance ?: synchronized(this) {
                // Holding the application context keeps the singleton from retaining the activity
                // passed in; the second null check inside the lock stops concurrent first calls
                // from creating two managers.
                instance ?: BillingManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
