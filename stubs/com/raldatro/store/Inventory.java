/*
 * Stand-in for the in-app billing inventory (Google Play billing cannot be reached here): the
 * purchases owned, by product id.
 */
package com.raldatro.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchaseMap.values()); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.mSku, p); }
}
