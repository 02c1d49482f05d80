/*
 * Stand-in for the app store's in-app billing, which is not rebuilt here: every purchase is
 * answered unpaid.
 */
package com.android.vending.billing;

import android.app.Activity;

public class AppStore {

    protected static AppStore store = new AppStore();

    public static AppStore get() {
        return store;
    }

    /** True only when the product was paid for. */
    public boolean purchase(Activity activity, String productId) {
        return false;
    }
}
