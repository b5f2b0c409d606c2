/*
 * Unlocks the app's paid upgrade through in-app billing. onCreate starts the chain
 * retrievePurchases, then billing setup, then getProducts, which queries the inventory
 * asynchronously; the result is cached in a static Inventory and closes the screen if the first
 * product in C.products is already owned. The upgrade1 button either finishes at once for an owner
 * or starts a purchase, whose result returns through onActivityResult, the helper and
 * mPurchaseFinishedListener. Every success path ends in finishUpgrade, which saves the "upgrade1"
 * preference and finishes the activity.
 */
package com.raldatro.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatro.notes.C;
import com.raldatro.notes.HttpUtils;
import com.raldatro.notes.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends Activity {

    private static String TAG = "StoreActivity";
    IabHelper mHelper;
    Context context;
    SharedPreferences SP;
    /**
     * Static, so the last queried inventory remains available to later instances of this activity.
     */
    private static Inventory inv;
    IntentFilter intentFilter = new IntentFilter();
    AlertDialog dialog = null;
    private Spinner spinner1, spinner2;
    /**
     * Blocks further upgrade taps after a purchase succeeds; it is reset in onResume.
     */
    private boolean upgraded = false;
    /**
     * Number of inventory-query retries made since the last onResume.
     */
    Integer cnt = 0;
    Button fullBtn;
    TextView fullTitle;
    TextView fullAmount;
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        getActionBar().hide();

        context = this;

        SP = PreferenceManager.getDefaultSharedPreferences(this);

        retrievePurchases();

        intentFilter.addAction("Async");

    }


    public void retrievePurchases() {

        // Each call builds a new helper using the public key from C.
        mHelper = new IabHelper(StoreActivity.this, C.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        // Start billing setup
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {


                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // The inventory is queried only after setup reports success.
                getProducts();

            }
        });
    }

    public void getProducts() {

        ArrayList<String> additionalSkuList = new ArrayList<String>();

        for(int i=0;i<C.products.length;i++) {
            additionalSkuList.add(C.products[i]);
        }

        // If setup is not done or another async operation is running, the query is skipped rather
        // than queued.
        if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) {

            mHelper.queryInventoryAsync(false, additionalSkuList, mQueryFinishedListener);

        }
    }



    public void showSpinner(View v) {
        spinner1.performClick();
    }


    private void payNow(int n) {

        // A 30-second throttle: "pay_block" holds the time of the last launch in epoch seconds.
        // With a launch stored at 1000, a tap at 1020 compares 1000 > 990 and is refused, while a
        // tap at 1031 compares 1000 > 1001 and goes ahead.
        if(SP.getLong("pay_block",0) > (System.currentTimeMillis() / 1000L)-30){
            Toast.makeText(context, "Loading..",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences.Editor SPE = SP.edit();
        SPE.putLong("pay_block", System.currentTimeMillis() / 1000L);
        // commit writes synchronously, so the timestamp is saved before the purchase flow starts.
        SPE.commit();

        // Request code 10001 must match the check in onActivityResult, and the payload is a
        // 24-character string from C.genString.
        mHelper.launchPurchaseFlow(this, C.products[n], 10001,
                mPurchaseFinishedListener, C.genString(24));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful result with no purchase data, the inventory is queried again instead of
        // being passed to the helper.
        if (requestCode == 10001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            C.log("ON ACTIVITY RESULT"+purchaseData);
            if (resultCode == RESULT_OK) {

                if (purchaseData == null) {

                    retrievePurchases();

                    return;
                }

            }

            // The helper parses the result and calls mPurchaseFinishedListener; anything it does
            // not handle goes to the superclass.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
                super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onResume() {

        upgraded = false;
        cnt = 0;

        super.onResume();


        // A stored upgrade flag closes the screen straight away through finishUpgrade.
        if(SP.getBoolean("upgrade1",false)) finishUpgrade();



    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the helper also makes a setup callback that arrives later return without
        // querying.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Shows either the main panel or the wait panel, never both.
     */
    void setWaitScreen(boolean set) {
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    void complain(String message) {
        showBox("Error: " + message);
    }



    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {


                // retry the query a few times
                handler = new Handler();
                // Each failed query schedules a retry in 3 seconds, but the runnable only retries
                // while cnt is below 3. That gives at most three retries per onResume.
                final Runnable r = new Runnable() {
                    public void run() {

                        if(cnt<3) {

                            getProducts();
                            cnt++;

                        }
                    }
                };

                handler.postDelayed(r, 3000);


                C.log("PRICE FAIL:"+result );


                return;

            }

            inv = inventory;

            if(inv != null) {

                C.log("PURCHASES"+inv.getAllPurchases());

                // Only the first product, C.products[0], is checked for ownership.
                Purchase upgrade1Purchase = inv.getPurchase(C.products[0]);

                C.log("ALL"+inv.getAllPurchases());

                if (upgrade1Purchase != null) finishUpgrade();


            }


        }
    };

    public void upgrade1(View v)
    {
        // Without a network connection the tap only shows a toast.
        if(!HttpUtils.isNetAvailable(context)) {
            Toast.makeText(context, "Please connect to the Internet", Toast.LENGTH_LONG).show();
            return;
        }

        if(upgraded) return;

        if(inv != null) {

            Purchase upgrade1Purchase = inv.getPurchase(C.products[0]);

            C.log("ALL"+inv.getAllPurchases());

            if(upgrade1Purchase != null) {

                C.log("ALREADY PURCHASED");
                finishUpgrade();
            }
            else  {

                C.log("START PURCHASED");
                payNow(0);

            }

        } else {

            // With no cached inventory, billing setup is restarted and the user is asked to try
            // again.
            retrievePurchases();

            Toast.makeText(StoreActivity.this, "Unable to access server, try again later", Toast.LENGTH_LONG).show();
        }



    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Any purchase failure is only logged, and the screen stays open.
            if (result.isFailure()) {
                C.log("response"+result.getMessage());

                return;
            }

            if (purchase != null) {

                upgraded = true;
                finishUpgrade();
            }

        }
    };

    /**
     * Stores "upgrade1" as true with a synchronous commit, then closes the activity. Because
     * onResume checks the same flag, later visits to this screen close immediately.
     */
    private void finishUpgrade()
    {

        Toast.makeText(context, "Upgrade successful", Toast.LENGTH_LONG).show();
        SharedPreferences.Editor SPE = SP.edit();
        SPE.putBoolean("upgrade1", true);
        SPE.commit();

        finish();

    }



    /**
     * Shows a dark-themed dialog whose OK button does nothing beyond dismissing it.
     */
    private void showBox(String msg)
    {

        new AlertDialog.Builder(StoreActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .create()
                .show();

    }

}
