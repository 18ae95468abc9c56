package com.obvivex.openapi2;

/**
 * Result holder with Spending and Balance as doubles, plus TradeId, PayId and Status. No setter
 * checks its value.
 */
class ObvivexDepositTrade extends Trade {
	
	/*
	    "Spending": “花费”，
	    "Balance": “余额”，
	    "TradeId": “交易ID”
	 */
	
	private double Spending;
	private double Balance;
	private String TradeId;
	private String PayId;
	private int    Status;
	public double getSpending() {
		return Spending;
	}
	public double getBalance() {
		return Balance;
	}
	public String getTradeId() {
		return TradeId;
	}
	public String getPayId() {
		return PayId;
	}
	public int getStatus() {
		return Status;
	}
	public void setSpending(double spending) {
		Spending = spending;
	}
	public void setBalance(double balance) {
		Balance = balance;
	}
	public void setTradeId(String tradeId) {
		TradeId = tradeId;
	}
	public void setPayId(String payId) {
		PayId = payId;
	}
	public void setStatus(int status) {
		Status = status;
	}
}
