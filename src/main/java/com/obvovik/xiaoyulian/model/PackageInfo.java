package com.obvovik.xiaoyulian.model;

/**
 * A package of the product list (filled by JSONHelper). Like NewPackageInfo, but sort is an int
 * because the screens sort with left.getSort() - right.getSort().
 */
public class PackageInfo {
	private long id;
	private String name;
	private String brand;
	private String currency;
	private String intro;
	private double needPay;
	private double price;
	private boolean defaultAutoPay;
	private int defaultTimeAdd;
	private int sort;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public String getCurrency() {
		return currency;
	}

	public String getIntro() {
		return intro;
	}

	public double getNeedPay() {
		return needPay;
	}

	public double getPrice() {
		return price;
	}

	public boolean getDefaultAutoPay() {
		return defaultAutoPay;
	}

	public int getDefaultTimeAdd() {
		return defaultTimeAdd;
	}

	public int getSort() {
		return sort;
	}
}
