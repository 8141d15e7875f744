// Stand-in for Google Play's billing service, part 2 of 2 (the Play Store is not on the JVM): a
// client that answers from a catalogue and the owned purchases that a test sets, with the billing
// library's real value classes. A purchase flow is unpaid unless the test's own call to
// payNextFlow() makes the next one paid. Members the app never calls throw.
package com.syverel.sanguo.overseas.playstore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInBillingClient extends BillingClient {
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextFlowPaid;
    private static int orders;

    private final PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;

    StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Forgets all purchases and sets the catalogue; each product is {id, formatted price, currency
     * code}.
     */
    public static void reset(String[]... products) throws JSONException {
        catalogue.clear();
        owned.clear();
        nextFlowPaid = false;
        orders = 0;
        for (String[] product : products) {
            catalogue.put(product[0], new SkuDetails(new JSONObject().put("productId", product[0])
                    .put("type", SkuType.INAPP).put("price", product[1])
                    .put("price_currency_code", product[2]).toString()));
        }
    }

    /**
     * Makes the next purchase flow paid.
     */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Connects and calls back before returning, always with OK, whereas Play Billing reports
        // setup later on the UI thread and can fail.
        connectionState = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                found.add(catalogue.get(sku));
            }
        }
        // Answers synchronously, whereas Play Billing calls back later on the UI thread.
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * The flow opens; its outcome reaches the PurchasesUpdatedListener afterwards.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.zzj().get(0).getSku();
        BillingResult outcome;
        List<Purchase> purchases = null;
        // Decides without any purchase screen: an owned product gives ITEM_ALREADY_OWNED with null
        // purchases, and an unpaid flow gives USER_CANCELED.
        if (owned.stream().anyMatch(purchase -> purchase.getSkus().contains(sku))) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else if (nextFlowPaid) {
            nextFlowPaid = false;
            orders++;
            try {
                Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.STANDIN-" + orders)
                        .put("packageName", activity.getPackageName()).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", "token-" + orders).put("acknowledged", false).toString(), "");
                owned.add(purchase);
                purchases = Collections.singletonList(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            outcome = result(BillingResponseCode.OK);
        } else {
            outcome = result(BillingResponseCode.USER_CANCELED);
        }
        List<Purchase> updated = purchases;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(outcome, updated));
        return result(BillingResponseCode.OK);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        // Ignores skuType and returns every owned purchase, synchronously.
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        // Removes the purchase by token at once, so its product can be paid for again; an unknown
        // token gives ITEM_NOT_OWNED.
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
        int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        responseListener.onConsumeResponse(result(code), token);
    }

    @Override
    public boolean isReady() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener confirmationListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }
}
