/*
 * Runs in-app purchases for one Activity through two billing paths and reports every outcome to a
 * PurchaseCallBack. The constructor starts IabHelper setup asynchronously; when it succeeds, it
 * marks setup done, builds a BillingClient and sends the requested products' prices through
 * onShopInfo. makePayment then queries the inventory and, depending on ownership and whether the
 * item is consumable, consumes it, restores it or launches a purchase flow, whose result comes
 * back through onActivityResult. The BillingClient acknowledges purchases, looks up owned
 * purchases and product details, and getSubsExpiryTimeMillis reads a subscription's expiry from
 * the publisher API. mIsPaying, mIsInapp and mProductid hold the state of the one purchase in
 * progress, and onDestroy must be called to dispose of the helper.
 */
package com.pridelio.libgooglepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;
import com.pridelio.rinzzgplib.PridelioGoogleSignIn;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class GPay{
    /**
     * Set to null by onDestroy, and each asynchronous listener checks for null, so a callback that
     * arrives after disposal reports failure or returns instead of touching a disposed helper.
     */
    IabHelper mHelper;
    Activity mActivity;
    static final String TAG = "GoogleBilling";
    //是否初始化完成
    boolean mIsSetupOK = false;
    //是否正在购买
    boolean mIsPaying = false;
    // Does the purchase have to be consumable? If so the code will do
    // an automatic consume.
    //购买的商品是否可被消耗
    //如果可以被消耗，完成购买后就会执行自动 consume
    boolean mIsInapp = true;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    //需要购买的商品 id
    String mProductid = "";

    /**
     * Null until helper setup succeeds and initBillingClient runs. queryPurchases returns early
     * while it is null, but querySkuDetailsAsync uses it directly, so wait for
     * onBillingSetupFinished first.
     */
    private BillingClient _mBillingClient = null;

    //购买完成后回调的接口
    public interface PurchaseCallBack
    {
        /**
         * Receives the purchase's original JSON and its signature, taken unchanged from the
         * helper's Purchase object.
         */
        void onPurchaseSuccess(String strReceipt,String strSignature);
        void onPurchaseFailed(String strError);
        /**
         * Fired instead of a purchase when a non-consumable product is already owned; mIsPaying is
         * cleared just before this call.
         */
        void onRestore();

        /**
         * Receives a JSON array text with one object per requested sku that had details, for
         * example ["a","b"] with only "a" known gives [{"productId":"a","price":...}].
         */
        void onShopInfo(String shopinfojsonstr);

        /**
         * Called by queryPurchases with the package name and token that getSubsExpiryTimeMillis
         * expects as its last two arguments.
         */
        void onPurchasesResult(String subscriptionId ,String packageName, String purchaseToken);

        void onExpiryTimeMillis(long expiryTimeMillis);

        /**
         * Fired only when the BillingClient connection answers OK; no callback marks a failed or
         * dropped connection.
         */
        void onBillingSetupFinished();

    }
    /**
     * Never null-checked before use, so the constructor must be given a non-null callback.
     */
    PurchaseCallBack mCallback = null;

    /**
     * Returns before setup has finished, so a makePayment call made in the meantime fails with
     * "Setup is not correct" because mIsSetupOK is still false.
     */
    public GPay(Activity activity, String base64EncodedPublicKey, List<String> skuList, PurchaseCallBack cb) {
        //activity 需要场景的 activity
        //base64EncodedPublicKey 登录 google play 后台 输入 license key
        //cb 回调接口

        //保存下activity
        mActivity = activity;
        mCallback = cb;

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // The key goes to the helper, which uses it to verify the signatures of purchase data.
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // This listener runs after the constructor has returned, which is why it rechecks mHelper
        // before marking setup done.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Set only after both a successful result and the disposal check, so isEnable
                // stays false after a failed setup.
                mIsSetupOK = true;

                // The BillingClient is created only here, so a failed helper setup also leaves
                // queryPurchases and querySkuDetailsAsync without a client.
                initBillingClient(mActivity);


                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                // skuList is the list the constructor was given, captured by this listener.
                queryProductInfo(skuList);
            }
        });
    }

    /**
     * Asks the helper for the inventory including details for skuList, and reports prices once
     * through onShopInfo. On a failed query nothing is reported at all.
     */
    private void queryProductInfo(final List<String> skuList)
    {
        Log.i(TAG,"queryProductInfo start");
        //获取商品详细信息

        if(mHelper != null)
        {
            mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log.i(TAG,"Query inventory finished. result："+result.isSuccess());
                    Log.i(TAG,"Query inventory finished. result："+result.getMessage());
                    if(result.isSuccess())
                    {
                        List<JSONObject> skuJsonList = new ArrayList<>();

                        // Walks the requested list rather than the inventory, so the output keeps
                        // skuList's order and silently skips skus that have no details.
                        for (String sku: skuList) {

                            if(inventory.hasDetails(sku))
                            {
                                SkuDetails skuDetails = inventory.getSkuDetails(sku);

                                if(skuDetails != null)
                                {
                                    String skuPrice = skuDetails.getPrice();
                                    JSONObject jsonObj = new JSONObject();
                                    // JSONObject.put declares the checked JSONException, so the
                                    // try is needed; on failure the object is still added with
                                    // whatever was put.
                                    try {
                                        jsonObj.put("productId", sku);
                                        jsonObj.put("price", skuPrice);
                                    }catch (Exception e)
                                    {

                                    }


                                    skuJsonList.add(jsonObj);
                                }
                            }

                        }

                        // ArrayList.toString joins each JSONObject's own JSON text as "[{...},
                        // {...}]", which is valid JSON array text; an empty list gives "[]".
                        mCallback.onShopInfo(skuJsonList.toString());


                    }
                }
            });
        }
    }
    /**
     * 检查 Google Play Service 是不是可用
     * @return 初始化完成且当前没有正在进行的购买时返回 TRUE
     */
    boolean isEnable() {
        // Gates makePayment: it returns false before setup completes and while another purchase is
        // in progress.
        if(!mIsSetupOK)
        {
            Log.d(TAG, "!mIsSetupOK");
            return false;
        }

        if(mIsPaying)
        {
            Log.d(TAG, "mIsPaying");
            return false;
        }

        return true;
    }

    /**
     * 使用 Google play 购买商品
     * @param strGPID  onShopInfo中返回的是多个商品信息中的一个的商品id。
     * @param isInapp  商品是否可以消耗掉。
     *                 如果为 true 的话则在购买成功后马上 consumed。
     */
    public void makePayment(String strGPID,boolean isInapp)
    {
        if(!isEnable())
        {
           purchaseFailed("Setup is not correct");
           complain("Setup is not correct");
           return;
        }

        Log.d(TAG, "makePayment"+strGPID);
        // Blocks further makePayment calls until purchaseSuccess, purchaseFailed, onRestore or
        // onDestroy clears it.
        mIsPaying = true;
        //保存下是否为 inapp
        mIsInapp = isInapp;
        //保存下商品 id
        mProductid = strGPID;

        //查询商品信息以及当前是否已经有购买信息
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    // Enables or disables the "please wait" screen.
    void setWaitScreen(boolean b)
    {

    }
    /**
     * Clears the in-progress flag before notifying, so the callback may start a new purchase right
     * away.
     */
    public void purchaseFailed(String strError)
    {
        mIsPaying = false;
        mCallback.onPurchaseFailed(strError);

    }

    public void purchaseSuccess(String strReceipt,String strSignature)
    {
        //提交成功后恢复购买标志．
        mIsPaying = false;
        mCallback.onPurchaseSuccess(strReceipt,strSignature);

    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Routes by two flags. Consumable and owned consumes the existing purchase. Consumable and
        // not owned launches the purchase flow. Non-consumable and owned calls onRestore.
        // Non-consumable and not owned launches a subscription flow for the one id
        // "iap_subscribe_supervip" and a normal purchase flow for any other id.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (result.isFailure()||mHelper == null) {
                String strError = "Failed to query inventory: " + result;
                //隐藏进度提示框
                setWaitScreen(false);
                purchaseFailed(strError);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // 是否已有该商品的购买记录
            boolean mIsPremium = inventory.hasPurchase(mProductid);



            if(mIsInapp)
            {
                if (mIsPremium) {
                    Log.d(TAG, "We have inventory. Consuming it.");
                    //如果有购买记录直接 consume
                    mHelper.consumeAsync(inventory.getPurchase(mProductid), mConsumeFinishedListener);

                }
                else
                {
                    //没有购买记录，则显示购买界面
                    mHelper.launchPurchaseFlow(mActivity, mProductid, RC_REQUEST,
                            mPurchaseFinishedListener, mProductid);

                }
            }
            else //不可以消耗品
            {
                if (mIsPremium) {
                    //已有购买记录，通知回调做二次确认
                    mIsPaying = false;
                    mCallback.onRestore();
                    return;

                }
                else
                {

                    // A literal id comparison picks the subscription flow, so any other
                    // non-consumable id is bought as a one-time item.
                    if(mProductid.equals("iap_subscribe_supervip"))
                    {
                        mHelper.launchSubscriptionPurchaseFlow(mActivity, mProductid, RC_REQUEST,
                                mPurchaseFinishedListener, mProductid);
                    }else
                    {
                        Log.d(TAG, "Purchase is inapp. Starting gas consumption.");
                        //没有购买记录，则显示购买界面
                        mHelper.launchPurchaseFlow(mActivity, mProductid, RC_REQUEST,
                                mPurchaseFinishedListener, mProductid);
                    }




                }
            }

            //隐藏进度提示框
            setWaitScreen(false);
        }
    };
    //消费完毕后回调函数
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success the consumed purchase's JSON and signature go to onPurchaseSuccess, for both
        // a fresh purchase and a leftover owned one.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null || result.isFailure())
            {
                String strError = "Error while consuming: " + result;
                //隐藏进度提示框
                setWaitScreen(false);
                purchaseFailed(strError);
                return;
            }
            if(result.isSuccess())
            {
                purchaseSuccess(purchase.getOriginalJson(),purchase.getSignature());
                Log.d(TAG, "Consumption successful. Provisioning.");
            }

            //隐藏进度提示框
            setWaitScreen(false);

            Log.d(TAG, "End consumption flow.");
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reached through onActivityResult once the host Activity forwards the purchase screen's
        // result.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (result.isFailure()||mHelper == null) {
                String strError = "Error purchasing: " + result;
                //隐藏进度提示框
                setWaitScreen(false);
                purchaseFailed(strError);
                return;
            }

            // Both launch calls pass mProductid as the developer payload, so the returned payload
            // must end with the current mProductid, for example payload "gem_pack" with mProductid
            // "gem_pack" passes.
            if (!verifyDeveloperPayload(purchase)) {
                //隐藏进度提示框
                setWaitScreen(false);
                purchaseFailed("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // For "inapp", a consumable item is consumed first and success comes later from
            // mConsumeFinishedListener; a non-consumable one reports success immediately. A "subs"
            // purchase always reports success without consuming.
            if (purchase.getItemType().equals("inapp")) {
                Log.d(TAG, "Purchase is inapp. Starting gas consumption.");
                if(mIsInapp == true)
                {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }else
                {
                    String strReceipt = purchase.getOriginalJson();
                    String strSignature = purchase.getSignature();
                    //把购买信息返回给回调
                    purchaseSuccess(strReceipt, strSignature);
                }



            } else if (purchase.getItemType().equals("subs")) {
                //隐藏进度提示框
                setWaitScreen(false);

                String strReceipt= purchase.getOriginalJson();
                String strSignature= purchase.getSignature();

                //把信息返回给回调
                purchaseSuccess(strReceipt,strSignature);
            }
        }
    };


    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // Compares against the field, so a second makePayment must not change mProductid while a
        // flow is open; mIsPaying prevents that.
        String strPayload = p.getDeveloperPayload();

        return strPayload.endsWith(mProductid);
    }
    /**
     * The host Activity must forward its onActivityResult here so the helper can finish the
     * purchase and invoke mPurchaseFinishedListener; after onDestroy it reports failure instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if(mHelper == null)
        {
            purchaseFailed("unkonw");
            return;
        }

        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // We're being destroyed. It's important to dispose of the helper here!
    public void onDestroy() {
        // very important:
        Log.d(TAG, "Destroying helper.");
        // Nulling the helper makes pending listeners stop at their null checks; mIsPaying is reset
        // so the object reads as idle.
        if (mHelper != null)
        {
            mHelper.dispose();
            mHelper = null;
        }

        mIsPaying = false;
    }


    /**
     * Called from makePayment and from the setup callback. It shows an AlertDialog on mActivity,
     * which must still be alive and showing.
     */
    void complain(String message) {
        Log.e(TAG, "****  Error: " + message);
        alert(message);
    }

    void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


    ///////////////////////////////Subscribe/////////////////////////////////////////


    private void initBillingClient(Activity activity) {

        // Acknowledges each purchase that is PURCHASED and not yet acknowledged; the
        // acknowledgement result is only logged, and pending purchases are left alone.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> purchases) {
                Log.e(TAG, "purchases:" + purchases);
                if (purchases != null) {
                    for (int i = 0; i < purchases.size(); i++) {
                        com.android.billingclient.api.Purchase purchase = purchases.get(i);
                        // Mark purchase as acknowledged when has not done this yet.
                        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED &&
                                !purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            _mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult ackResult) {
                                            Log.e(TAG, "billingResult:" + ackResult);
                                        }
                                    });
                        }
                    }
                }

                if (!"".equals("") && !"".equals(""))
                {
                    mCallback.onPurchasesResult("iap_subscribe_supervip","","");
                }
            }
        };

        // The listener must be set before build, because the client sends purchase updates only to
        // the listener it was built with.
        _mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();



        // Connecting is asynchronous. Only an OK response reaches the callback; other response
        // codes and disconnects are only logged, and nothing reconnects.
        _mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.e(TAG,"The BillingClient is ready. You can query purchases here");
                    mCallback.onBillingSetupFinished();


                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.e(TAG,"Google Play by calling the startConnection() method.");
            }
        });


    }

    /**
     * Reads owned purchases of type "inapp", or subscriptions when isAutoRenewing is true. It
     * acknowledges unacknowledged purchased ones and reports a package name and token through
     * onPurchasesResult.
     */
    public void queryPurchases(String subscriptionId ,boolean isAutoRenewing)
    {
        String strSubType = "inapp";

        if (isAutoRenewing == true)
        {
            strSubType = BillingClient.SkuType.SUBS;
        }

        if (_mBillingClient == null)
        {
            return;
        }

        // This call returns its result directly rather than through a listener, so the method
        // finishes before returning.
        com.android.billingclient.api.Purchase.PurchasesResult purchasesResult =  _mBillingClient.queryPurchases(strSubType);

        Log.e(TAG, "purchasesResult:" + purchasesResult);
        if(purchasesResult == null)
        {
            return;
        }
        //失败了就返回空
        List<com.android.billingclient.api.Purchase> purchasesList = purchasesResult.getPurchasesList();

        if(purchasesList == null)
        {
            return;
        }

        String strPackageName = "";
        String strpurchaseToken = "";

        try {

            for (int i = 0; i < purchasesList.size(); i++) {
                com.android.billingclient.api.Purchase purchase = purchasesList.get(i);

                if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED &&
                        !purchase.isAcknowledged()) {
                    // 确认尚未确认的购买
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    _mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    Log.e(TAG, "billingResult:" + billingResult);
                                }
                            });
                }

                // Values are taken only when subscriptionId is empty, and each matching purchase
                // overwrites the last, so with two purchases the second one's token is reported.
                if("".equals(subscriptionId))
                {
                    strPackageName = purchase.getPackageName();
                    strpurchaseToken = purchase.getPurchaseToken();
                }

            }


            // The callback fires only when both a package name and a token were found; otherwise
            // the method ends silently.
            if (strPackageName.equals("") || strpurchaseToken.equals(""))
            {

            }else
            {
                mCallback.onPurchasesResult(subscriptionId,strPackageName,strpurchaseToken);
            }

        }catch (Exception err)
        {
            err.printStackTrace();
        }

    }

    /**
     * execute() performs the HTTP request synchronously, so this must run off the Android main
     * thread, where network calls throw. Any exception is only printed and no callback fires.
     */
    public void getSubsExpiryTimeMillis(String subscriptionId ,String pPackageName, String purchaseToken)
    {
        AndroidPublisher publisher = PridelioGoogleSignIn.getPublisher();

        try {
            SubscriptionPurchase subscriptionPurchase = publisher.purchases().subscriptions()
                    .get(pPackageName, subscriptionId, purchaseToken).execute();

            boolean isAutoRenewing = subscriptionPurchase.getAutoRenewing();
            //返回的是订阅的截至时间
            long expiryTime = subscriptionPurchase.getExpiryTimeMillis();
            // Expiry is in milliseconds since the epoch, as returned by the publisher API.
            mCallback.onExpiryTimeMillis(expiryTime);
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }
    ///////////////////////////////Subscrbe/////////////////////////////////////////

    public void querySkuDetailsAsync(String productId,boolean isInapp)
    {

        // Queries one product's details through the BillingClient; the response is only logged and
        // never reaches the callback.
        List<String> skuList = new ArrayList<> ();
        skuList.add(productId);
        // The initial "inapp" is always replaced below, with INAPP for consumable products and
        // SUBS otherwise.
        String strskuType = "inapp";

        if(isInapp)
        {
            strskuType = BillingClient.SkuType.INAPP;
        }else
        {
            strskuType = BillingClient.SkuType.SUBS;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(strskuType);

        _mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                        // Process the result.
                        Log.e(TAG, "billingResult:" + billingResult);
                        Log.e(TAG, "skuDetailsList:" + skuDetailsList);
                    }
                });
    }

}
