/*
 * Plain bean for a user's deposit account: uid, balance, amount spent and three long timestamps,
 * each with a getter and setter and no validation. It is package-private, so code outside this
 * package reaches it through the public SDKPayManager.UserDepositEx, which copies all six fields.
 */
package com.obvivex.openapi2;

class UserDeposit {
    
	private long Uid;
    private double Balance;
    private double Spent;
    private long CreateTime;
    private long SpendTime;
    private long TransferTime;
    
    public long getUid() {
        return Uid;
    }
    public void setUid(long Uid) {
        this.Uid = Uid;
    }
    public double getBalance() {
        return Balance;
    }
    public void setBalance(double Balance) {
        this.Balance = Balance;
    }
    public double getSpent() {
        return Spent;
    }
    public void setSpent(double Spent) {
        this.Spent = Spent;
    }
    public long getCreateTime() {
        return CreateTime;
    }
    public void setCreateTime(long CreateTime) {
        this.CreateTime = CreateTime;
    }
    public long getSpendTime() {
        return SpendTime;
    }
    public void setSpendTime(long SpendTime) {
        this.SpendTime = SpendTime;
    }
    public long getTransferTime() {
        return TransferTime;
    }
    public void setTransferTime(long TransferTime) {
        this.TransferTime = TransferTime;
    }
    
}
