package com.obvivex.openapi2;

/**
 * Result holder for a card payment. Worth and Balance are doubles, so amounts carry floating-point
 * rounding. PayId and Status sit beside the fields named below.
 */
class ObvivexCardTrade extends Trade {

	/*
    "Card": “咔嘀卡卡号”，
    "Worth": “价值/余额”，
    "Balance": “余额”，
    "TradeId": “交易ID”
	 */

	private String Card;
	private double Worth;
	private double Balance;
	private String TradeId;
	private String PayId;
	private int    Status;
	
	public String getCard() {
		return Card;
	}
	public double getWorth() {
		return Worth;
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
	public void setCard(String card) {
		Card = card;
	}
	public void setWorth(double worth) {
		Worth = worth;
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
