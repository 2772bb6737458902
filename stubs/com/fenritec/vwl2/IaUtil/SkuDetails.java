/* Stand-in for the billing helper's product details: the price the store shows. */
package com.fenritec.vwl2.IaUtil;

public class SkuDetails {
	/**
	 * Never set, so null.
	 */
	private String price;

	public String getPrice() {
		return price;
	}
}
