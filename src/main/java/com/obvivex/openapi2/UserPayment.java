/*
 * Plain bean for one payment record: record id, pay id, uid, amount, app, order arguments, create
 * and update times, and status, with setters that store values unchanged. Being package-private,
 * it reaches callers outside the package as SDKPayManager.UserPaymentEx, whose constructor copies
 * all nine fields, so a field added here also needs its copy there.
 */
package com.obvivex.openapi2;

class UserPayment {
	private long Id;
	private String PayId;
	private long Uid;
	private double Amount;
	private String App;
	private String OrderArgs;
	private long CreateTime;
	private long UpdateTime;
	private int Status;

	public long getId() {
		return Id;
	}

	public String getPayId() {
		return PayId;
	}

	public long getUid() {
		return Uid;
	}

	public double getAmount() {
		return Amount;
	}

	public String getApp() {
		return App;
	}

	public String getOrderArgs() {
		return OrderArgs;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public long getUpdateTime() {
		return UpdateTime;
	}

	public int getStatus() {
		return Status;
	}

	public void setId(long Id) {
		this.Id = Id;
	}

	public void setPayId(String PayId) {
		this.PayId = PayId;
	}

	public void setUid(long Uid) {
		this.Uid = Uid;
	}

	public void setAmount(double amount) {
		this.Amount = amount;
	}

	public void setApp(String App) {
		this.App = App;
	}

	public void setOrderArgs(String OrderArgs) {
		this.OrderArgs = OrderArgs;
	}

	public void setCreateTime(long CreateTime) {
		this.CreateTime = CreateTime;
	}

	public void setUpdateTime(long UpdateTime) {
		this.UpdateTime = UpdateTime;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}
}
