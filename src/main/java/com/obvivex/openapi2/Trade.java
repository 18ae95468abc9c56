/*
 * Abstract base for trade results, exposing only trade id, pay id and status. TradeStatus holds
 * the status codes, whose nonzero values 1, 4, 1024 and 2048 are each a single power of two.
 */
package com.obvivex.openapi2;

public abstract class Trade {
	public final static class TradeStatus {
        /**
         * 未知
         * */
        public static final int TradeStatus_Unkown = 0;
        /**
         * 待处理
         * */
        public static final int TradeStatus_Pending = 1;
        /**
         * 同步中
         * */
        public static final int TradeStatus_Syncing = 4;
        /**
         * 已取消
         * */
        public static final int  TradeStatus_Canceled = 1024;
        /**
         * 已完成
         * */
        public static final int TradeStatus_Complated = 2048;
    }
		public abstract String getTradeId();
	    public abstract String getPayId();
	    public abstract int getStatus();
}
