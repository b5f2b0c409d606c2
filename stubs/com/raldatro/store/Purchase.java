/*
 * Stand-in for a Google Play purchase (billing cannot be reached here): the product it is for.
 */
package com.raldatro.store;

public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }
}
