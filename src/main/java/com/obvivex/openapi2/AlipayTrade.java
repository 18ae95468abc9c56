package com.obvivex.openapi2;

/**
 * Result holder for an Alipay payment. PayId and Status sit beside the fields named in the comment
 * below, and no setter checks its value.
 */
public class AlipayTrade  extends Trade {
	
	/*
	    "Args": “支付宝传递的参数Json”，
	    "Signature": “支付宝传递的参数签名”，
	    "TradeId": “交易ID”
	 */

	private String Args;
	private String Signature;
	private String TradeId;
	private String PayId;
	private int    Status;
	
	public String getArgs() {
		return Args;
	}
	public String getSignature() {
		return Signature;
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
	public void setArgs(String args) {
		Args = args;
	}
	public void setSignature(String signature) {
		Signature = signature;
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
