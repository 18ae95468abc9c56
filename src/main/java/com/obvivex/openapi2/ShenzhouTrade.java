/*
 * Concrete Trade holding a trade id, pay id and status plus an error code and message, all set and
 * read through plain accessors. Status is returned exactly as stored; no mapping to the
 * Trade.TradeStatus codes happens here.
 */
package com.obvivex.openapi2;

class ShenzhouTrade extends Trade {
    private String Errmsg;// 错误信息
    private int Errcode;// 错误代码
    private String TradeId;// 交易号
    private String PayId;// 支付号
    private int Status;// 交易状态

    public String getErrmsg() {
        return Errmsg;
    }

    public int getErrcode() {
        return Errcode;
    }

    @Override
    public String getTradeId() {
        return TradeId;
    }

    @Override
    public String getPayId() {
        return PayId;
    }

    @Override
    public int getStatus() {
        return Status;
    }

    public void setErrmsg(String ermsg) {
        this.Errmsg = ermsg;
    }

    public void setErrcode(int errcode) {
        this.Errcode = errcode;
    }

    public void setTradeId(String tradeid) {
        this.TradeId = tradeid;
    }

    public void setPayId(String payid) {
        this.PayId = payid;
    }

    public void setStatus(int status) {
        this.Status = status;
    }
}
