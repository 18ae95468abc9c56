/*
 * Carries the product, order, args, url and amount for one payment; the card helper passes each
 * field unchanged to PaymentManager.pay.
 */
package com.obvivex.openapi2;

public class PayInfo {
	private String product = null;
	private String order = null;
	private String args = null;
	private String url = null;
	/**
	 * Stays 0.0 until setAmount is called.
	 */
	private double amount = 0.0d;

	public String getProduct() {
		return product;
	}

	public String getOrder() {
		return order;
	}

	public String getArgs() {
		return args;
	}

	public String getUrl() {
		return url;
	}

	public double getAmount() {
		return amount;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
