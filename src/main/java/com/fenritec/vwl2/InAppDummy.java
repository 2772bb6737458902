/*
 * Runs a purchase of the tests product and then closes itself. onCreate starts the purchase flow
 * through the helper held by the application object, using request code 1. The result comes back
 * through onActivityResult, which hands it to the helper and then calls refreshAndFinish, so the
 * screen ends whether or not the helper handled the result.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenritec.vwl2.IaUtil.IabHelper;
import com.fenritec.vwl2.IaUtil.IabResult;
import com.fenritec.vwl2.IaUtil.Purchase;

public class InAppDummy extends Activity {
    private GlossarApp app;

    private static final String TAG = InAppDummy.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_dummy);
        app = (GlossarApp) InAppDummy.this.getApplication();

        IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // On failure the in-app state is refreshed and the screen closes at once; on
                // success the helper's async flag is cleared.
                if (result.isFailure()) {
                    // Handle error
                    Log.d(TAG, "XXXXXXXXXXXXXXXXError purchasing: " + result);
                    refreshAndFinish();
                    return;
                } else {
                    Log.d(TAG, "XXXXXXXXXXXXXXXXXXXJUHUUUUUU "+result);
                    app.mHelper.flagEndAsync();
                }
            }
        };
        app.mHelper.launchPurchaseFlow(this, app.SKU_TESTS, 1, purchaseFinishedListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG,"onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // When handleActivityResult returns false the result was not for the helper, so it goes to
        // the default Activity handling instead.
        if (!app.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        refreshAndFinish();
    }

    /**
     * Asks the application to refresh its in-app state first and only then finishes, so the
     * refresh is started while this activity is still alive.
     */
    private void refreshAndFinish(){
        app.refreshInApp();
        finish();
    }
}
