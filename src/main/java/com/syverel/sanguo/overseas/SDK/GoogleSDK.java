package com.syverel.sanguo.overseas.SDK;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syverel.sanguo.overseas.JSBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects the game's JS layer to Google Play Billing and reports every outcome back as a
 * JSBridge.callJS message. connectGooglePay reuses a connected BillingClient or builds and
 * connects a new one, then work dispatches on googleType: QUERY re-sends owned in-app purchases,
 * PAY looks up one SKU and launches the purchase flow, and GETPRICE reports prices. Purchase
 * results arrive in onPurchasesUpdated, which hands them to serverVerifyPay to build
 * googleVerifyOrder messages, while errors send googleVerifyOrder with the FAIL code. The
 * singleton keeps the last bought SKU, price list and purchases, and consume() later consumes
 * those purchases and ends the connection.
 */
public class GoogleSDK implements PurchasesUpdatedListener {
    /**
     * Chooses which operation work runs once the client is connected.
     */
    public enum googleType {
        QUERY,
        PAY,
        GETPRICE
    }

    /**
     * The ordinal is sent as the "code" field of googleVerifyOrder, so SUCCESS is 0 and FAIL is 1.
     */
    enum callType {
        SUCCESS,
        FAIL
    }

    /**
     * Created lazily by getInstance. serverVerifyPay calls upData through this field rather than
     * through this.
     */
    private static GoogleSDK googleInstance;
    private BillingClient _billingClient;
    /**
     * Static and overwritten by each connectGooglePay call. payIt launches the billing flow on
     * whichever activity was stored last.
     */
    public static Activity activity;
    public String TAG = "GoogleSDK";
    /**
     * Set by payIt and read by upData for price and product id. upData then clears it, so later
     * verifications fall back to listSkuDetails.
     */
    private SkuDetails _skuDetails = null;
    /**
     * Last non-empty result of getSkuPrice. upData searches it when no payIt SKU is pending.
     */
    private List<SkuDetails> listSkuDetails = null;
    /**
     * Last list passed to serverVerifyPay, which may be null or empty. consume() consumes these
     * tokens.
     */
    private List<Purchase> _purchases = null;

    public static GoogleSDK getInstance() {
        if (googleInstance == null) {
            googleInstance = new GoogleSDK();
        }

        return googleInstance;
    }

    /**
     * 连接到google play
     */
    public void connectGooglePay(final Activity activity, final List<String> skuIds, googleType type) {
        this.activity = activity;
        // With a live connection, work runs at once on the existing client. Otherwise a new client
        // replaces the old one.
        if (_billingClient != null && _billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            work(skuIds, type);
            return;
        }
        // The builder registers this object as the purchase listener, so onPurchasesUpdated
        // receives results of flows launched on this client.
        _billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Setup is asynchronous, and work runs only inside the callback after an OK response.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                if (code != BillingClient.BillingResponseCode.OK) {//通过responseCode获取错误码
                    String msg = billingResult.getDebugMessage();//通过getDebugMessage获取错误信息
                    Log.e(TAG, "连接到GooglePay失败" + "    code = " + code + "    msg = " + msg);
                    // A failed setup reports FAIL with an empty result, even when the request was
                    // QUERY or GETPRICE.
                    onFail("");
                    return;
                }
                Log.e(TAG, "连接到GooglePay成功");
                work(skuIds, type);
            }

            @Override
            public void onBillingServiceDisconnected() {
                onFail("");
                Log.e(TAG, "连接到GooglePay失败，请重试");
            }
        });
    }

    //根据需要进行相应的操作
    private void work(List<String> skuIds, googleType type) {
        if (type == googleType.QUERY) {
            queryHistory();
        } else if (type == googleType.PAY) {
            // Only the first id is bought. An empty skuIds list throws IndexOutOfBoundsException
            // here.
            checkSku(skuIds.get(0));
        } else if (type == googleType.GETPRICE) {
            getSkuPrice(skuIds);
        }
    }

    /**
     * 查询Sku详情
     */
    public void getSkuPrice(final List<String> skuIds) {    // 查询 商品ID
        //1.创建SkuDetailsParams对象用于存储商品ID和商品类型
        SkuDetailsParams.Builder skuDetailParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuIds) //待查询的SKU
                .setType(BillingClient.SkuType.INAPP);  // 商品类型：INAPP 应用内商品，SUBS 订阅信息   消费型商品的类型必须设置成BillingClient.SkuType.INAPP

        // Runs only after connection when reached through work. The answer arrives asynchronously
        // on this listener.
        _billingClient.querySkuDetailsAsync(skuDetailParams.build(), new SkuDetailsResponseListener() {  // 此方法为异步回调
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                //3.用responseCode获取返回代码，判断商品信息是否返回成功
                int responseCode = billingResult.getResponseCode();
                // Unlike checkSku, a failed or empty price query sends nothing to JS.
                if (responseCode != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                    //4.错误code：
                    String debugMessage = billingResult.getDebugMessage();
                    Log.e(TAG, "查询商品失败" + "    code = " + responseCode + "    msg = " + debugMessage);
                    return;
                }
                Log.e(TAG, "查询商品成功");
                // Kept so upData can find a price for purchases verified without a preceding
                // payIt.
                listSkuDetails=list;
                JSONObject message = new JSONObject();
                try {
                    message.put("action", "getSkuPrice");
                    JSONObject data = new JSONObject();
                    data.put("event", "getSkuPrice");
                    // count is the number of products Play returned, which can be less than
                    // skuIds.size().
                    data.put("count",list.size());
                    // Ends up holding the currency of the last matched product. For example,
                    // skuIds [a, b, c] with Play returning only a and c gives count 2, keys price0
                    // and price2, and c's currency.
                    String currencyCode = "";
                    // Keys follow the request order, so price0 belongs to skuIds[0]. An id Play did
                    // not return gets no key, which can leave gaps such as price0 and price2 with
                    // no price1.
                    for (int i = 0; i < skuIds.size(); i++) {
                        String skuId = skuIds.get(i);
                        for (int j = 0; j < list.size(); j++) {
                            String id = list.get(j).getSku();
                            Log.e(TAG, "商品id:" + id + "skuid:" + skuId);
                            if (id.equals(skuId)) {
                                // getNum keeps only digits and dots from the formatted price.
                                String price = getNum(list.get(j).getPrice());
                                currencyCode = list.get(j).getPriceCurrencyCode();
                                data.put("price"+i,price);
                                Log.e(TAG, "商品id:" + id + " 价格:" + price);
                                break;
                            }
                        }
                    }
                    data.put("currencyCode",currencyCode);
                    message.put("data", data);
                    JSBridge.callJS(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询商品ID
     */
    private void checkSku(final String skuId) {
        // The lookup API takes a list, so the single id is wrapped in one.
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        //1.创建SkuDetailsParams对象用于存储商品ID和商品类型
        SkuDetailsParams.Builder skuDetailParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList) //待查询的SKU
                .setType(BillingClient.SkuType.INAPP);  // 商品类型：INAPP 应用内商品，SUBS 订阅信息   消费型商品的类型必须设置成BillingClient.SkuType.INAPP

        _billingClient.querySkuDetailsAsync(skuDetailParams.build(), new SkuDetailsResponseListener() {  // 此方法为异步回调
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                //3.用responseCode获取返回代码，判断商品信息是否返回成功
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                    //4.错误code：
                    String debugMessage = billingResult.getDebugMessage();
                    Log.e(TAG, "查询商品失败" + "    code = " + responseCode + "    msg = " + debugMessage);
                    onFail("");
                    return;
                }
                Log.e(TAG, "查询商品成功");
                // Only the first returned product is bought.
                payIt(list.get(0));
            }
        });
    }

    /**
     * 支付
     */
    private void payIt(SkuDetails skuDetails) {
        // Kept until the purchase result comes back, so upData can report this SKU's price and id.
        this._skuDetails = skuDetails;
        //1.构建参数对象
        BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        //2.调起GooglePlay
        BillingResult billingResult = _billingClient.launchBillingFlow(activity, billingParams);   //这里如果返回结果出现异常，可以根据异常code进行相应异常处理。debugmessage 可以查看具体异常信息
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            String debugMessage = billingResult.getDebugMessage();
            Log.e(TAG, "购买商品失败" + "    code = " + responseCode + "    msg = " + debugMessage);
            onFail("");
            return;
        }
        Log.e(TAG, "购买商品" + skuDetails.toString());
    }

    /**
     * 谷歌支付回调监听 处理支付结果
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.e(TAG, "onPurchasesUpdated：" + "code = " + responseCode + "    msg = " + debugMessage);
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                Log.e(TAG, "onPurchasesUpdated：" + purchase.toString());
            }
        }
        //如果一切顺利 按照实际业务逻辑已经付款OK。
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            //去验证
            Log.e(TAG, "支付成功");
            // Each purchase in the list gets its own googleVerifyOrder success message.
            serverVerifyPay(purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {  //用户取消支付
            Log.e(TAG, "支付取消");
            // A user cancel reports the same FAIL message as any other error.
            onFail("");
        } else {
            //用户支付失败
            Log.e(TAG, "支付失败" + "：code = " + responseCode + "    msg = " + debugMessage);
            // Owned items go to verification so the JS side can still complete the order. If
            // purchases is null here, serverVerifyPay stores null and sends nothing.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                serverVerifyPay(purchases);//商品已拥有
            } else {
                onFail("");
            }

        }
    }

    /**
     * 消耗商品
     * 当你购买的是消耗型商品时，无法再次购买，需要消耗此商品才能再次购买，订阅型商品不需要消耗，看需求。
     */
    public void consume() {
        // Each token is consumed asynchronously, and the result is only logged. _purchases is not
        // cleared, so a second call queues the same tokens again.
        if (_purchases != null && !_purchases.isEmpty() && _billingClient != null) {
            for (Purchase purchase : _purchases) {
                //消耗商品
                _billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        Log.e(TAG, "onConsumeResponse" + "    code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , purchaseToken = " + purchaseToken);
                    }
                });
            }
            // Ending the connection means the next connectGooglePay builds a fresh client.
            _billingClient.endConnection();
        } else if (_billingClient != null) {
            _billingClient.endConnection();
        }
    }

    /**
     * Fills the verification fields for one purchase. Price comes from the pending payIt SKU if
     * present, otherwise from the listSkuDetails entry matching skuId. With no match, the currency
     * fields stay empty, status stays 0, and product_id is skuId.
     */
    private void upData(Purchase purchase, JSONObject data, String skuId) throws JSONException {
        String currencyType = "";
        String currencyAmount = "";
        int status = 0;
        String productId = skuId;
        if (_skuDetails == null) {
            // 没有当前支付的商品时，从已查询的商品列表中找价格
            Iterator<SkuDetails> it = listSkuDetails.iterator();
            while (it.hasNext()) {
                SkuDetails item = it.next();
                if (item.getSku().equals(skuId)) {
                    currencyType =item.getPriceCurrencyCode();
                    currencyAmount= item.getPrice().replace("/^(-?\\d+)(\\.\\d+)?$/", "");
                    status = purchase.getPurchaseState();
                    break;
                }
            }
        } else {
            currencyType =_skuDetails.getPriceCurrencyCode();
            currencyAmount= _skuDetails.getPrice().replace("/^(-?\\d+)(\\.\\d+)?$/", "");
            status = purchase.getPurchaseState();
            productId = _skuDetails.getSku();
        }
        data.put("order_id", purchase.getOrderId());
        data.put("content_num", 1);
        data.put("payment_channel", "google"); //必填
        data.put("currency_type", currencyType);
        data.put("currency_amount", currencyAmount);
        data.put("status", status);
        data.put("package_name", purchase.getPackageName());//验证用
        data.put("purchase_token", purchase.getPurchaseToken());//验证用
        data.put("product_id", productId);//验证用
        // Cleared after the first purchase that uses it. If three purchases arrive together, only
        // the first takes price and id from _skuDetails, and the other two search listSkuDetails.
        _skuDetails = null;
    }

    /**
     * 服务器验证
     */
    private void serverVerifyPay(List<Purchase> purchases) {
        // Stored before the checks, so a null or empty list also replaces what consume() would
        // use.
        _purchases = purchases;
        if (purchases != null && !purchases.isEmpty() && _billingClient != null) {
            for (Purchase purchase : purchases) {
                // Only the first SKU of each purchase is reported and used for the price lookup.
                ArrayList<String> skus = purchase.getSkus();
                JSONObject message = new JSONObject();
                try {
                    message.put("action", "googleVerifyOrder");
                    JSONObject data = new JSONObject();
                    data.put("event", "googleVerifyOrder");
                    data.put("code", callType.SUCCESS.ordinal());
                    // An exception for one purchase is printed and skipped, and the loop continues
                    // with the next.
                    googleInstance.upData(purchase, data, skus.get(0));
                    message.put("data", data);
                    JSBridge.callJS(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查询历史订单confirm
     */
    private void queryHistory() {
        // The response code is not inspected. Any non-empty list is verified, and an empty result
        // sends nothing to JS.
        _billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (billingResult != null && list != null && list.size() > 0) {
                serverVerifyPay(list);
            }
        });
    }

    /**
     * Uses the same googleVerifyOrder action as success, told apart only by code 1. Every caller
     * in this class passes an empty result.
     */
    private void onFail(String result) {
        JSONObject message = new JSONObject();
        try {
            message.put("action", "googleVerifyOrder");
            JSONObject data = new JSONObject();
            data.put("event", "googleVerifyOrder");
            data.put("code", callType.FAIL.ordinal());
            data.put("result", result);
            message.put("data", data);
            JSBridge.callJS(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on every run of characters other than digits and dots and joins the pieces. For
     * example, "$1,299.00" splits into "", "1", "299.00" and becomes "1299.00".
     */
    private String getNum(String str) {
        Pattern p = Pattern.compile("[^0-9.]+");
        String[] arr = p.split(str);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            stringBuffer.append(arr[i]);
        }
        return stringBuffer.toString();
    }
}
