/*
 * Stores each share-links response through ShareLinksDataSource and defines no notification method
 * for subclasses. It turns off the wait dialog that ServiceCallback would otherwise show.
 */
package com.garrinia.levoyage.network.callback;

import android.content.Context;

import com.garrinia.levoyage.datasource.ShareLinksDataSource;
import com.garrinia.levoyage.network.result.ShareLinksResult;

public abstract class ShareLinksCallbacks extends ServiceCallback<ShareLinksResult> {
    // ****************************************************************************************************
    // STATIC
    // ****************************************************************************************************
    static final String TAG = ShareLinksCallbacks.class.getSimpleName();
    // ****************************************************************************************************
    // CONSTRUCTOR
    // ****************************************************************************************************
    public ShareLinksCallbacks(Context context) {
        super(context);
    }

    @Override
    public void onRequestSuccess(ShareLinksResult response) {
        // When reached through the success listener, ServiceCallback has already sent null
        // responses to the error listener, so the response is non-null here.
        ShareLinksDataSource.save(response);
    }

    @Override
    public boolean showWaitDialog(){
        // This is read in the base constructor, so no wait dialog appears.
        return false;
    }
}
