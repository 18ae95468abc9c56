/*
 * Sends package, order, order-history, account-transfer and credit requests to a remote service
 * and reports each result to the listener given to the constructor as an Android Message. Every
 * public method starts a new Thread. That thread builds a GET or POST with the inherited request
 * helpers and runs it synchronously. The JsonResult then goes either straight to the private
 * sendMessage helper or into a JsonResultFinal whose oData JSONHelper fills. In each message, what
 * echoes the caller's code, arg2 carries the service status, arg1 carries the HTTP status and obj
 * holds the result. The class keeps no fields of its own, so calls may overlap and replies arrive
 * in whatever order their threads finish.
 */
package com.obvovik.xiaoyulian.dataservice;

import android.os.Message;
import android.util.Log;

import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.JSONHelper;
import com.obvovik.xiaoyulian.model.NewServicePackage;
import com.obvovik.xiaoyulian.model.OrderNew;
import com.obvovik.xiaoyulian.model.UserPackages;
import com.obvovik.xiaoyulian.model.UserTransferPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method returns at once; its result only becomes available later through the
 * listener's sendMessage.
 */
public class PackageBusinessRequestNew extends BaseRequestPro {
    /**
     * The listener is handed to the base class, and the delivery code reads it back through
     * getSoftDataServiceListener at send time.
     */
    public PackageBusinessRequestNew(DataServiceListener listener) {
        super(listener);
    }

    /**
     * 登录
     * @param sid sid值
     */
    public void login(final int what,final String sid){
        // The sid is posted as a single form field, and the raw JsonResult is delivered without
        // model parsing, so the receiver has to read its data itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/server/login";
                Log.d("","Jdoe=============="+url);
                HttpPost httpPost = getPostRequest(url);
                ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                nvp.add(new BasicNameValuePair("sid",sid));
                // postData and getData make the blocking network call on this worker thread, which
                // is why each method starts its own Thread instead of running on the caller's.
                JsonResult jResult = postData(httpPost, nvp,what);
                sendMessage(jResult,what);
            }
        }).start();
    }

    /**
     * 获取配置信息
     */
    public void getConfig(final int what){
        // This is a plain GET with no parameters; the unparsed JsonResult goes out through
        // sendMessage.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/server/config";
                Log.d("","Jdoe=============="+url);
                HttpGet httpGet = getGetRequest(url);
                JsonResult jResult = getData(httpGet, what);
                sendMessage(jResult,what);
            }
        }).start();
    }

    /**
     * 获取服务套餐列表
     */
    public void getServicePackages(final int what){
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("","Jdoe==============http://bc.service.example/api2/product/all?app_id=%s");
                // The query carries an app_id constant, not a caller argument, so every call asks
                // for the same product list.
                final String url=String.format("http://bc.service.example/api2/product/all?app_id=%s", "YOUR_APP_ID");
                HttpGet httpGet = getGetRequest(url);
                JsonResult jResult = getData(httpGet,what);
                // The wrapper is built from the raw result before parsing, so a parse failure can
                // overwrite its status and message while oData keeps whatever the constructor gave
                // it.
                JsonResultFinal<NewServicePackage> jrf=new JsonResultFinal<NewServicePackage>(jResult);
                // jrf was just constructed and cannot be null, so only the status test decides;
                // when it passes, data is expected to be a JSON object.
                if(jrf != null && jrf.status == 200){
                    JSONObject jo = (JSONObject) jResult.data;
                    try{
                        NewServicePackage newServicePackage = JSONHelper.parseObject(jo, NewServicePackage.class);
                        jrf.oData=newServicePackage;
                    }catch (JSONException e) {
                        // 10001 marks a reply that came back with status 200 but could not be
                        // mapped onto the model; the receiver sees it only in the status of obj.
                        jrf.status = 10001;
                        jrf.message = "服务器返回数据格式错误";
                    }
                }
                // A fresh Message is built here; obj is the JsonResultFinal wrapper, so the
                // receiver casts to that type and reads oData.
                Message msg=new Message();
                msg.what=what;
                if (jResult!=null) {
                    // arg2 and arg1 are taken from the raw jResult, not from jrf, so after a parse
                    // failure arg2 still shows 200 while obj's status is 10001.
                    msg.arg2 = jResult.status;
                    msg.arg1 = jResult.statusOfHttp;
                }
                msg.obj=jrf;
                // The listener is looked up only after the blocking request; if no reference
                // exists or get() yields null, the message is dropped and nothing else happens.
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 获取用户的套餐列表
     */
    public void getUserProduct(final int what){
        // This follows the same parse-and-wrap flow as getServicePackages, but maps the reply onto
        // UserPackages.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/product/user/all";
                Log.d("","Jdoe=============="+url);
                HttpGet httpGet = getGetRequest(url);
                JsonResult jResult = getData(httpGet, what);
                JsonResultFinal<UserPackages> jrf=new JsonResultFinal<UserPackages>(jResult);
                if(jrf != null && jrf.status == 200){
                    JSONObject jo = (JSONObject) jResult.data;
                    try{
                        UserPackages up = JSONHelper.parseObject(jo, UserPackages.class);
                        jrf.oData=up;
                    }catch (JSONException e) {
                        jrf.status = 10001;
                        jrf.message = "服务器返回数据格式错误";
                    }
                }
                Message msg=new Message();
                msg.what=what;
                if (jResult!=null) {
                    msg.arg2 = jResult.status;
                    msg.arg1 = jResult.statusOfHttp;
                }
                msg.obj=jrf;
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * 订购套餐
     * @param packageid 套餐id
     * @param autopay 自动续费标志
     */
    public void orderPackage(final int what, final String packageid, final Boolean autopay, final int type, final int count){
        // Four form fields are posted. The Boolean autopay goes through String.valueOf, so true
        // becomes "true" and a null Boolean becomes "null". type and count are sent as decimal
        // text, so type 1 and count 3 give time_add_type=1 and amount=3.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/product/order/package";
                Log.d("","Jdoe=============="+url);
                HttpPost httpPost = getPostRequest(url);
                ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                nvp.add(new BasicNameValuePair("package_id",packageid));
                nvp.add(new BasicNameValuePair("auto_pay",String.valueOf(autopay)));
                nvp.add(new BasicNameValuePair("time_add_type",String.valueOf(type)));
                nvp.add(new BasicNameValuePair("amount",String.valueOf(count)));
                JsonResult jResult = postData(httpPost, nvp,what);
                JsonResultFinal<OrderNew> jrf=new JsonResultFinal<OrderNew>(jResult);
                // This guard tests jResult itself, so a null result skips parsing and leaves arg1
                // and arg2 at Message's default of 0.
                if(jResult != null && jResult.status == 200){
                    JSONObject jo = (JSONObject) jResult.data;
                    try{
                        OrderNew o = JSONHelper.parseObject(jo, OrderNew.class);
                        jrf.oData=o;
                    }catch (JSONException e) {
                        jrf.status = 10001;
                        jrf.message = "服务器返回数据格式错误";
                    }
                }
                Message msg=new Message();
                msg.what=what;
                if (jResult!=null) {
                    msg.arg2 = jResult.status;
                    msg.arg1 = jResult.statusOfHttp;
                }
                msg.obj=jrf;
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 订购服务
     * @param productid 服务id
     * @param autopay 自动续费标志
     */
    public void orderService(final int what, final String productid, final Boolean autopay, final int type, final int count){
        // This mirrors orderPackage field for field, except that the id is sent as product_id; the
        // reply is parsed into the same OrderNew model.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/product/order/service";
                Log.d("","Jdoe=============="+url);
                HttpPost httpPost = getPostRequest(url);
                ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                nvp.add(new BasicNameValuePair("product_id",productid));
                nvp.add(new BasicNameValuePair("auto_pay",String.valueOf(autopay)));
                nvp.add(new BasicNameValuePair("time_add_type",String.valueOf(type)));
                nvp.add(new BasicNameValuePair("amount",String.valueOf(count)));
                JsonResult jResult = postData(httpPost, nvp,what);
                JsonResultFinal<OrderNew> jrf=new JsonResultFinal<OrderNew>(jResult);
                if(jResult != null && jResult.status == 200){
                    JSONObject jo = (JSONObject) jResult.data;
                    try{
                        OrderNew o = JSONHelper.parseObject(jo, OrderNew.class);
                        jrf.oData=o;
                    }catch (JSONException e) {
                        jrf.status = 10001;
                        jrf.message = "服务器返回数据格式错误";
                    }
                }
                Message msg=new Message();
                msg.what=what;
                if (jResult!=null) {
                    msg.arg2 = jResult.status;
                    msg.arg1 = jResult.statusOfHttp;
                }
                msg.obj=jrf;
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 更改套餐自动续费标志
     * @param packageid 套餐id
     * @param autopay 自动续费标志
     */
    public void changePackageAutoPay(final int what, final long packageid, final Boolean autopay){
        // The package id arrives as a long and is sent as decimal text, whereas orderPackage takes
        // it as a String; only the raw JsonResult is delivered.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/product/user/package/change";
                Log.d("","Jdoe=============="+url);
                HttpPost httpPost = getPostRequest(url);
                ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                nvp.add(new BasicNameValuePair("package_id",String.valueOf(packageid)));
                nvp.add(new BasicNameValuePair("auto_pay",String.valueOf(autopay)));
                JsonResult jResult = postData(httpPost, nvp,what);
                sendMessage(jResult,what);
            }
        }).start();
    }

    /**
     * 更改服务自动续费标志
     * @param serviceid 服务id
     * @param autopay 自动续费标志
     */
    public void changeServiceAutoPay(final int what, final long serviceid, final Boolean autopay){
        // This has the same shape as changePackageAutoPay but sends service_id instead of
        // package_id.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/product/user/service/change";
                Log.d("","Jdoe=============="+url);
                HttpPost httpPost = getPostRequest(url);
                ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                nvp.add(new BasicNameValuePair("service_id",String.valueOf(serviceid)));
                nvp.add(new BasicNameValuePair("auto_pay",String.valueOf(autopay)));
                JsonResult jResult = postData(httpPost, nvp,what);
                sendMessage(jResult,what);
            }
        }).start();
    }

    /**
     * 查看订单详情
     * @param orderid 订单id
     */
    public void userOrderDetail(final int what,final String orderid){
        new Thread(new Runnable() {

            @Override
            public void run() {
                // orderid goes into the query through %s exactly as given, with no URL encoding. A
                // null id becomes the text null, and any reserved characters must already be
                // escaped by the caller.
                final String url=String.format("http://bc.service.example/api2/order/detail/client?order_id=%s", orderid);
                Log.d("","Jdoe=============="+url);
                HttpGet httpGet = getGetRequest(url);
                JsonResult jResult = getData(httpGet, what);
                sendMessage(jResult,what);
            }
        }).start();
    }

    /**
     * 查看订单历史
     */
    public void orderHistory(final int what,final int pindex, final int psize){
        new Thread(new Runnable() {

            @Override
            public void run() {
                // pindex and psize are formatted with %d, so pindex 2 and psize 20 give
                // pindex=2&psize=20; there is no range check, so zero or negative values are sent
                // unchanged.
                final String url=String.format("http://bc.service.example/api2/order/detail/history?pindex=%d&psize=%d",pindex,psize);
                Log.d("HTTP_order_history=============",url);
                HttpGet httpGet = getGetRequest(url);
                JsonResult jResult = getData(httpGet, what);
                JsonResultFinal<List<OrderNew>> jrf=new JsonResultFinal<List<OrderNew>>(jResult);
                if(jResult != null && jResult.status == 200){
                    // Unlike the other parsing methods, this one expects the reply data to be a
                    // JSON array, which parseCollection turns into a List of OrderNew.
                    JSONArray ja = (JSONArray) jResult.data;
                    try{
                        // The raw List cast is unchecked; the element type depends on JSONHelper
                        // honouring the OrderNew class argument.
                        List<OrderNew> order = (List) JSONHelper.parseCollection(ja, List.class,OrderNew.class);
                        jrf.oData=order;
                    }catch (JSONException e) {
                        jrf.status = 10001;
                        jrf.message = "服务器返回数据格式错误";
                    }
                }
                Message msg=new Message();
                msg.what=what;
                if (jResult!=null) {
                    msg.arg2 = jResult.status;
                    msg.arg1 = jResult.statusOfHttp;
                }
                msg.obj=jrf;
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 查看账户流水历史
     */
    public void getTransfers(final int what,final int page, final int size, final long total){
        new Thread(new Runnable() {

            @Override
            public void run() {
                // total is a long, which %d accepts, so page 1, size 10 and total 57 give
                // page=1&size=10&total=57.
                final String url=String.format("http://api.service.example/api/payment/transfers?page=%d&size=%d&total=%d",page,size,total);
                Log.d("http://api.service.example/api/payment/transfers?page=%d&size=%d&total=%d","=============="+url);
                HttpGet httpGet = getGetRequest(url);
                JsonResult jResult = getData(httpGet, what);
                JsonResultFinal<UserTransferPager> jrf=new JsonResultFinal<UserTransferPager>(jResult);
                if(jrf != null && jrf.status == 200){
                    JSONObject jo = (JSONObject) jResult.data;
                    try{
                        // Only this method passes the extra true argument to parseObject; the
                        // other single-object methods use the two-argument form.
                        UserTransferPager userTransfer = JSONHelper.parseObject(jo, UserTransferPager.class,true);
                        jrf.oData=userTransfer;
                    }catch (JSONException e) {
                        jrf.status = 10001;
                        jrf.message = "服务器返回数据格式错误";
                    }
                }
                Message msg=new Message();
                msg.what=what;
                if (jResult!=null) {
                    msg.arg2 = jResult.status;
                    msg.arg1 = jResult.statusOfHttp;
                }
                msg.obj=jrf;
                DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
                if(listener != null){
                    listener.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 获取用户信用额度信息
     */
    public void getUserCredit(final int what){
        // Reads credit information with a GET and passes the raw result on unparsed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/user/credit";
                Log.d("","Jdoe=============="+url);
                HttpGet httpGet = getGetRequest(url);
                JsonResult jResult = getData(httpGet, what);
                sendMessage(jResult, what);
            }
        }).start();
    }

    /**
     * 信用结算
     */
    public void UserCreditSettle(final int what){
        // The POST carries an empty parameter list, so the endpoint alone identifies the settle
        // action.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String url="http://bc.service.example/api2/user/credit/settle";
                Log.d("","Jdoe=============="+url);
                HttpPost httpPost = getPostRequest(url);
                ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                JsonResult jResult = postData(httpPost, nvp,what);
                sendMessage(jResult,what);
            }
        }).start();
    }

    /**
     * This is the shared delivery path for methods that do no model parsing. obj is the raw
     * JsonResult, and when that is null, arg1 and arg2 stay 0.
     */
    private void sendMessage(JsonResult jResult,int what){
        Message msg=new Message();
        msg.what=what;
        if (jResult!=null) {
            msg.arg2 = jResult.status;
            msg.arg1 = jResult.statusOfHttp;
        }
        msg.obj=jResult;
        DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
        if(listener != null){
            listener.sendMessage(msg);
        }
    }
}
