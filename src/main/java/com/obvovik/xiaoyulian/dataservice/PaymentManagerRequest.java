/*
 * Wraps an SDKPayManager so that balance queries, recharges and purchases run on new background
 * threads and report back to the listener as Android Messages. The constructor creates and
 * initialises the manager once. Each request method copies it into a local before starting its
 * thread, so close() nulling the field leaves running threads untouched. Requests need the
 * manager, so they must be issued before close().
 */
package com.obvovik.xiaoyulian.dataservice;

import android.content.Context;
import android.os.Message;
import android.util.Base64;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.SDKPayManager;
import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.setting.VodConfig;

public class PaymentManagerRequest extends BaseRequestPro {

    private SDKPayManager payManager = null;

    /**
     * Only a BaseActivity listener supplies a Context; any other listener leaves context null, and
     * the manager is still built with it.
     */
    public PaymentManagerRequest(DataServiceListener listener) {
        super(listener);
        Context context = null;
        if (listener instanceof BaseActivity){
            context = (BaseActivity)listener;
        }
        payManager = new SDKPayManager(context);
        payManager.init(new VodConfig());
    }
    /**
     * 查询余额
     */
    public void sdkPaymentMy(final int what){
        // Capturing the field here pins the manager for this thread even if close() clears
        // payManager afterwards.
        final SDKPayManager manager = payManager;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // getMy blocks until the SDK answers, and its JsonResultFinal already carries the
                // parsed UserDepositEx, so it is sent without further parsing.
                JsonResultFinal<SDKPayManager.UserDepositEx> jRf = manager.getMy();

                Message msg=new Message();
                msg.what=what;
                if (jRf!=null) {
                    msg.arg2 = jRf.status;
                    msg.arg1 = jRf.statusOfHttp;
                }
                msg.obj=jRf;
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 充值
     */
    public void sdkRecharge(final int what,final String cardpass){
        final SDKPayManager manager = payManager;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The card secret becomes key=<cardpass>. It is turned into bytes with the
                // platform default charset and Base64-encoded with flag 0 (Base64.DEFAULT), then
                // passed to deposit with the fixed 0.0F and 2 arguments.
                String strsub = "key="+cardpass;
                byte[] b = strsub.getBytes();
                JsonResultFinal<SDKPayManager.TradeEx> jRf = manager.deposit(0.0F, 2, Base64.encodeToString(b, 0));
                Message msg=new Message();
                msg.what=what;
                if (jRf!=null) {
                    msg.arg2 = jRf.status;
                    msg.arg1 = jRf.statusOfHttp;
                }
                msg.obj=jRf;
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 购买
     */
    public void sdkPay(final int what,final String product,final String order,final String args,final String url,final double amount){
        final SDKPayManager manager = payManager;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Caller values pass through unchanged; the trailing 1 and null are the same for
                // every purchase.
                JsonResultFinal<SDKPayManager.TradeEx> jRf = manager.pay(product,order,args,url,amount,1,null);
                Message msg=new Message();
                msg.what=what;
                if (jRf!=null) {
                    msg.arg2 = jRf.status;
                    msg.arg1 = jRf.statusOfHttp;
                }
                msg.obj=jRf;
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }
    
    @Override
    public void close()
    {
    	// Only the field is cleared; threads started earlier still hold their own copy of the
    	// manager.
    	payManager = null;
    	super.close();
    }
}
