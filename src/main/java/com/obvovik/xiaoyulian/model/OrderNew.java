package com.obvovik.xiaoyulian.model;

/**
 * An order (filled by JSONHelper). Times are in seconds. payArgs and payCallback go to payment/pay.
 */
public class OrderNew {
	private long id;
	private String productName;
	private double needPay;
	private String payArgs;
	private String payCallback;
	private long createTime;
	private long endTime;
	private long updateTime;

	public long getId() {
		return id;
	}

	public String getProductName() {
		return productName;
	}

	public double getNeedPay() {
		return needPay;
	}

	public String getPayArgs() {
		return payArgs;
	}

	public String getPayCallback() {
		return payCallback;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
