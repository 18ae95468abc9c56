package com.obvovik.xiaoyulian.model;

/**
 * A service of the product list (filled by JSONHelper). Like NewBaseServerInfo, plus attr1, and
 * sort is an int because the screens sort with left.getSort() - right.getSort().
 */
public class ServiceInfo {
	private long id;
	private String name;
	private String brand;
	private String currency;
	private String intro;
	private String recmdText;
	private double needPay;
	private double price;
	private boolean defaultAutoPay;
	private boolean monthly;
	private int defaultTimeAdd;
	private int number;
	private int attr1;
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

	public String getRecmdText() {
		return recmdText;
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

	public boolean getMonthly() {
		return monthly;
	}

	public int getDefaultTimeAdd() {
		return defaultTimeAdd;
	}

	public int getNumber() {
		return number;
	}

	public int getAttr1() {
		return attr1;
	}

	public int getSort() {
		return sort;
	}
}
