/* Stand-in for the billing helper's purchase record: the product id that was bought. */
package com.fenritec.vwl2.IaUtil;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
