/*
 * Shares the app's link to QQ friends or Qzone through the Tencent SDK and reports outcomes as
 * Messages to the listener held by BaseShare. Each public share method first stores the caller's
 * message code in msgwhat. It then checks on a new thread whether the QQ package is installed: if
 * not, it sends a result at once; otherwise it builds a Bundle from string resources and calls the
 * SDK with qqShareListener. The SDK completion callback reads msgwhat, so it reports with the code
 * from the most recent share call. The Tencent instance is static and shared by every QQShareUtil.
 */
package com.obvovik.xiaoyulian.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import com.obvivex.openapi2.JsonResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.DebugUtil;
import com.obvovik.util.lt.SystemUtil;
import com.obvovik.xiaoyulian.R;

import java.util.ArrayList;

public class QQShareUtil extends BaseShare {
	
	private final String tag = "QQShareUtil";
	
    private Context mContext;
    private static QQShareUtil qqshare = null;
    
    private int msgwhat = 0;
    
    /**
     * Created in initQQAPI from the application context, and only while it is still null.
     */
    public static Tencent mTencent = null;
	DataServiceListener  mListener = null;
	
    private Resources res;
    
	public QQShareUtil(DataServiceListener listener,Context context) {
		super(listener);
		
        mListener = listener;
        mContext = context;
        initQQAPI();
	}
	
	/**
	 * Same body as BaseShare.sendMessage. The listener comes from the SoftReference set in the
	 * base constructor, not from mListener.
	 */
	public void sendMessage(int what,final JsonResult json)
	{
		Message msg = new Message();
		msg.what = what;
		if(json!=null){
			msg.arg2 = json.status;
			msg.arg1 = json.statusOfHttp;
		}			
		msg.obj = json;
		DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
		if(listener != null)
			listener.sendMessage(msg);
	}

	private void initQQAPI()
	{		
		if(mTencent == null){
	        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",mContext.getApplicationContext());
		}
        // The context passed to the constructor must be an Activity, because testdata and
        // share2Qzone cast it to one when calling the SDK.
        res = mContext.getResources();
	}
	
    public Tencent getTencentAPI(){
    	if(mTencent == null)
    		return null;
        return mTencent;
    }
    
	public void CheckIsSupport() {
		return ;
	}

	/**
	 * Only onComplete reports to the listener, with status 200, HTTP status 200 and code 0. Cancel
	 * and error are only logged.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			DebugUtil.w(tag, "onCancel");
		}
		@Override
		public void onComplete(Object response) {
			DebugUtil.d(tag, "onComplete");
			JsonResult jr = new JsonResult();
			jr.status = 200;
			jr.statusOfHttp = 200;
			jr.code = 0;
			jr.message = "分享成功！";
			sendMessage(msgwhat, jr);
		}
		@Override
		public void onError(UiError e) {
			DebugUtil.e(tag, "onErrorcode:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}
	};

	public void Share2QQFriend(final int what){
		msgwhat = what;
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			public void run() {	
				if(!isQQInstall()){
					DebugUtil.d(tag,"QQ未安装");
					// A missing QQ app still reports status 200, so receivers must read message to
					// tell it apart. The code here is 0, while the Qzone path uses 1.
					JsonResult jr = new JsonResult();
					jr.status = 200;
					jr.statusOfHttp = 200;
					jr.code = 0;
					jr.message = "您还没有安装QQ哦！";
					sendMessage(what, jr);
				}
				else{
					DebugUtil.d(tag,"QQ已安装");
					testdata();
				}
			}
		}).start();
	}

    private Boolean isQQInstall() {
    	Boolean bl = SystemUtil.isInstallByread("com.tencent.mqq");
    	return bl;
    }
    
    
    public void share2QQZone(final int what){
		msgwhat = what;
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			public void run() {	
				if(!isQQInstall()){
					DebugUtil.d(tag,"QQ未安装");
					JsonResult jr = new JsonResult();
					jr.status = 200;
					jr.statusOfHttp = 200;
					jr.code = 1;
					jr.message = "您还没有安装QQ哦！";
					sendMessage(what, jr);
				}
				else{
					DebugUtil.d(tag,"QQ已安装");
					share2Qzone();
				}
			}
		}).start();
    }
    
	private void testdata() {
		Bundle bundle = new Bundle();
		// 这条分享消息被好友点击后的跳转URL。
		bundle.putString("targetUrl", res.getString(R.string.str_share_url));
		// 分享的标题
		bundle.putString("title", res.getString(R.string.str_share_title));
		// 分享的图片URL
		bundle.putString("imageUrl",
				res.getString(R.string.str_share_imgurl));
		// 分享的消息摘要
		bundle.putString("summary", res.getString(R.string.str_share_text));
		mTencent
				.shareToQQ((Activity) mContext, bundle, qqShareListener);
	}
	
	private void share2Qzone(){

		Bundle params = new Bundle();

		// Images go in as a list under imageUrl, unlike the single string used by testdata for QQ
		// friends.
		params.putInt("req_type", 1);
		params.putString("title",
				res.getString(R.string.str_share_title)); // 标题
		params.putString("summary",
				res.getString(R.string.str_share_text)); // 摘要

		params.putString("targetUrl",
				res.getString(R.string.str_share_url)); // 内容地址

		ArrayList<String> listimg = new ArrayList<String>();
		listimg.add(res.getString(R.string.str_share_imgurl));
		params.putStringArrayList("imageUrl", listimg);

		mTencent.shareToQzone((Activity) mContext, params, qqShareListener);
		
	}
}
