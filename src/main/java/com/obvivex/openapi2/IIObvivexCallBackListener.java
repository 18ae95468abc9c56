package com.obvivex.openapi2;

/**
 * Gets login outcomes through userCallBack and payment outcomes through paymentCallBack.
 */
public interface IIObvivexCallBackListener {
        void userCallBack(int type, LoginResult loginResult);
        void paymentCallBack(int type, Trade trade);
}
