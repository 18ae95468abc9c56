/*
 * Wraps PaymentManager so callers pass only business arguments, while the user id, sid and session
 * are read from a Setting backed by shared preferences at each call. init must run before any
 * request so the app id from SDKConfig is stored with them. Each request calls the matching
 * PaymentManager method and rebuilds the result into a new JsonResultFinal. Its payload is then
 * swapped for a public inner Ex type that either copies fields or delegates to the wrapped trade.
 */
package com.obvivex.openapi2;

import android.content.Context;

public class SDKPayManager extends PaymentManager {
	/**
	 * Built in the constructor and read on every request, so credentials saved by a later login
	 * are used without rebuilding this manager.
	 */
	private Setting setting = null;
	public SDKPayManager(Context context) {
		super(context);
		this.setting=new Setting(context);
	}
	@Override
	public void init(SDKConfig config){
		super.init(config);
		if(setting!=null){
			setting.setAppId(config.getAppID());
		}
	}
	public JsonResultFinal<UserDepositEx> getMy() {
		JsonResultFinal<UserDepositEx> jrfEx = null;
		if (setting != null) {
			JsonResultFinal<UserDeposit> jrf = super.getMy(
					setting.getUserId(), setting.getSid(),
					setting.getUserSession());
			jrfEx = new JsonResultFinal<UserDepositEx>(jrf);
			// Replaces the copied payload with a field-by-field UserDepositEx; a null oData gives
			// an object with every field at zero.
			jrfEx.oData = new UserDepositEx(jrf.oData);
		}
		return jrfEx;
	}

	public JsonResultFinal<UserPaymentEx> status(String payId) {
		JsonResultFinal<UserPaymentEx> jrfEx = null;
		if (setting != null) {
			JsonResultFinal<UserPayment> jrf = super.status(payId,
					setting.getUserId(), setting.getSid(),
					setting.getUserSession());
			jrfEx = new JsonResultFinal<UserPaymentEx>(jrf);
			jrfEx.oData = new UserPaymentEx(jrf.oData);
		}
		return jrfEx;
	}

	public JsonResultFinal<TradeEx> deposit(float amount, int way, String extra) {
		JsonResultFinal<TradeEx> jrfEx = null;
		if (setting != null) {
			JsonResultFinal<Trade> jrf = super.deposit(
					setting.getUserId(), setting.getSid(),
					setting.getUserSession(), amount, way, extra);
			jrfEx = new JsonResultFinal<TradeEx>(jrf);
			// The first matching instanceof picks the wrapper, and that check also makes the cast
			// in the wrapper's constructor succeed. For example, an ObvivexDepositTrade gives an
			// ObvivexDepositTradeEx with spending and balance, while any other Trade subclass, or
			// a null payload, gives a plain TradeEx.
			if (jrf != null && jrf.oData != null
					&& jrf.oData instanceof ObvivexCardTrade) {
				jrfEx.oData = new ObvivexCardTradeEx(jrf.oData);
			} else if (jrf != null && jrf.oData != null
					&& jrf.oData instanceof ObvivexDepositTrade) {
				jrfEx.oData = new ObvivexDepositTradeEx(jrf.oData);
			} else {
				jrfEx.oData = new TradeEx(jrf.oData);
			}
		}
		return jrfEx;
	}

	public JsonResultFinal<TradeEx> pay(String product, String order, String args,
			String url, double amount, int way, String extra) {
		JsonResultFinal<TradeEx> jrfEx = null;
		if (setting != null) {
			JsonResultFinal<Trade> jrf = super.pay(
					setting.getUserId(), setting.getSid(),
					setting.getUserSession(), product, order, args,
					url, amount, way, extra);
			jrfEx = new JsonResultFinal<TradeEx>(jrf);
			// Same three-way dispatch as in deposit.
			if (jrf != null && jrf.oData != null
					&& jrf.oData instanceof ObvivexCardTrade) {
				jrfEx.oData = new ObvivexCardTradeEx(jrf.oData);
			} else if (jrf != null && jrf.oData != null
					&& jrf.oData instanceof ObvivexDepositTrade) {
				jrfEx.oData = new ObvivexDepositTradeEx(jrf.oData);
			} else {
				jrfEx.oData = new TradeEx(jrf.oData);
			}
		}
		return jrfEx;
	}

	
	/**
	 * Keeps its own typed reference because the field in TradeEx is private; as a non-static inner
	 * class it can only be created through an SDKPayManager instance.
	 */
	public class ObvivexDepositTradeEx extends TradeEx {
		private ObvivexDepositTrade trade;

		public ObvivexDepositTradeEx(Trade trade) {
			super(trade);
			// Throws ClassCastException for a non-null Trade of another class; null passes the
			// cast, and the getters then return 0.0, null or 0.
			this.trade = (ObvivexDepositTrade) trade;
		}

		public double getSpending() {
			return trade == null ? 0.0 : trade.getSpending();
		}

		public double getBalance() {
			return trade == null ? 0.0 : trade.getBalance();
		}

		@Override
		public String getTradeId() {
			return trade == null ? null : trade.getTradeId();
		}

		@Override
		public String getPayId() {
			return trade == null ? null : trade.getPayId();
		}

		@Override
		public int getStatus() {
			return trade == null ? 0 : trade.getStatus();
		}
	}

	/**
	 * This is an inner class that reads from the wrapped ObvivexCardTrade. The constructor cast
	 * throws ClassCastException for a non-null Trade of any other class.
	 */
	public class ObvivexCardTradeEx extends TradeEx {
		private ObvivexCardTrade trade;

		public ObvivexCardTradeEx(Trade trade) {
			super(trade);
			this.trade = (ObvivexCardTrade) trade;
		}

		public String getCard() {
			return trade == null ? null : trade.getCard();
		}

		public double getWorth() {
			return trade == null ? 0.0 : trade.getWorth();
		}

		public double getBalance() {
			return trade == null ? 0.0 : trade.getBalance();
		}

		@Override
		public String getTradeId() {
			return trade == null ? null : trade.getTradeId();
		}

		@Override
		public String getPayId() {
			return trade == null ? null : trade.getPayId();
		}

		@Override
		public int getStatus() {
			return trade == null ? 0 : trade.getStatus();
		}
	}

	/**
	 * Delegates the three Trade accessors to the wrapped trade; with no trade, both ids read null
	 * and status reads 0, the TradeStatus_Unkown value.
	 */
	public class TradeEx extends Trade {
		private Trade trade;

		public TradeEx(Trade trade) {
			if (trade != null) {
				this.trade = trade;
			}
		}

		@Override
		public String getTradeId() {
			return trade == null ? null : trade.getTradeId();
		}

		@Override
		public String getPayId() {
			return trade == null ? null : trade.getPayId();
		}

		@Override
		public int getStatus() {
			return trade == null ? 0 : trade.getStatus();
		}
	}

	public class UserDepositEx extends UserDeposit {
		/**
		 * Copies six primitive fields, so later changes to other are not seen; a null other leaves
		 * every field at zero.
		 */
		public UserDepositEx(UserDeposit other) {
			if (other != null) {
				this.setBalance(other.getBalance());
				this.setCreateTime(other.getCreateTime());
				this.setSpendTime(other.getSpendTime());
				this.setSpent(other.getSpent());
				this.setTransferTime(other.getTransferTime());
				this.setUid(other.getUid());
			}
		}
	}

	public class UserPaymentEx extends UserPayment {
		/**
		 * Copies all nine fields; a null other leaves the numbers at zero and PayId, App and
		 * OrderArgs null.
		 */
		public UserPaymentEx(UserPayment other) {
			if (other != null) {
				this.setAmount(other.getAmount());
				this.setApp(other.getApp());
				this.setCreateTime(other.getCreateTime());
				this.setId(other.getId());
				this.setOrderArgs(other.getOrderArgs());
				this.setPayId(other.getPayId());
				this.setStatus(other.getStatus());
				this.setUid(other.getUid());
				this.setUpdateTime(other.getUpdateTime());
			}
		}
	}
}
