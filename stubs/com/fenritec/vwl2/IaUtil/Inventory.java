/* Stand-in for the billing helper's inventory: the purchases and product details the store reported. */
package com.fenritec.vwl2.IaUtil;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		// The stand-in store reports no product details.
		return null;
	}

	public boolean hasPurchase(String sku) {
		return purchaseMap.containsKey(sku);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	@Override
	public String toString() {
		return "Inventory: purchases " + purchaseMap.keySet();
	}
}
