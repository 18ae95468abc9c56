/*
 * Records one transfer: ids, user id, an amount and a gift amount, an app name, trade way and type
 * codes, a payment id, two long times and a status, all through plain accessors.
 */
package com.obvovik.xiaoyulian.model;

public class UserTransfer {	
	/**
	 * Field names start with capital letters, so each setter's lowercase parameter does not shadow
	 * its field and the assignment needs no this prefix.
	 */
	private int Id;
	private String TradeId;
	private int Uid;
	/**
	 * Amount and AmountGift are kept as two separate doubles, and no total is derived here.
	 */
	private double Amount;
	private double AmountGift;
	private String App;
	private int TradeWay;
	private int TradeType;
	private String PayId;
	/**
	 * CreateTime and UpdateTime are longs defaulting to 0, and nothing here orders them.
	 */
	private long CreateTime;
	private long UpdateTime;
	private int Status;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getTradeId() {
		return TradeId;
	}

	public void setTradeId(String tradeId) {
		TradeId = tradeId;
	}

	public int getUid() {
		return Uid;
	}

	public void setUid(int uid) {
		Uid = uid;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public double getAmountGift() {
		return AmountGift;
	}

	public void setAmountGift(double amountGift) {
		AmountGift = amountGift;
	}

	public String getApp() {
		return App;
	}

	public void setApp(String app) {
		App = app;
	}

	public int getTradeWay() {
		return TradeWay;
	}

	public void setTradeWay(int tradeWay) {
		TradeWay = tradeWay;
	}

	public int getTradeType() {
		return TradeType;
	}

	public void setTradeType(int tradeType) {
		TradeType = tradeType;
	}

	public String getPayId() {
		return PayId;
	}

	public void setPayId(String payId) {
		PayId = payId;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}

	public long getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(long updateTime) {
		UpdateTime = updateTime;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

}
