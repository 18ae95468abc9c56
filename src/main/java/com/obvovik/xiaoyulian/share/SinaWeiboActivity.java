/*
 * Activity that shares the app's web link to Sina Weibo and closes itself once done. On a fresh
 * launch with the boolean extra share set, it posts message 250 from a background thread to a
 * Handler, which calls startShare. startShare checks that the Weibo client is installed and recent
 * enough, then sends a WeiboMultiMessage request. Replies reach handleWeiboResponse through
 * onNewIntent, or through onCreate after recreation, and are routed to onResponse. onResponse
 * shows a toast with the result, broadcasts ShareInfo.Action.action_sina on success, and finishes.
 */
package com.obvovik.xiaoyulian.share;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.obvovik.util.BitmapDecoder;
import com.obvovik.util.DebugUtil;
import com.obvovik.xiaoyulian.R;

public class SinaWeiboActivity extends Activity implements IWeiboHandler.Response {

	public static final String KEY_SHARE_TYPE = "key_share_type";
	/** 通过微博客户端分享 */
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;

	private static final String tag = "SinaWeiboActivity";
	
	private IWeiboShareAPI mWeiboShareAPI =  null;

	private Resources res;
	
	private int mShareType = SHARE_CLIENT;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        res = getResources();
        
        // The API object is created and registered here, before handleWeiboResponse or sendRequest
        // use it.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        
        // Non-null saved state means the activity was recreated, so the current intent is checked
        // for a Weibo response instead of starting a new share.
        if (savedInstanceState != null) {
        	mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        Intent it = new Intent();
        boolean isShare = getIntent().getBooleanExtra("share", false);
        // Sharing starts only on first creation, so a recreated activity sends no second request.
        if(isShare && savedInstanceState == null){
        	thd_share();
        }
    }
    
    /**
     * Intents delivered to the running activity go to handleWeiboResponse, which calls onResponse
     * when they carry a Weibo reply.
     */
    @Override
    protected  void onNewIntent (Intent intent){
    	super.onNewIntent(intent);	
    	res = getResources();    	
    	mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    /**
     * Created during construction on the main thread, so startShare and its toasts and finish
     * calls run there. Only what 250 is handled.
     */
    Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {		
			case 250:
				startShare();
				break;		
			}
		}
	};
	
	public void startShare(){		
			// Outcomes are as follows. Installed with a supported API of 10351 or higher shares.
			// Installed but lower shows a toast and finishes. Not installed shows a toast and
			// finishes. Installed but with isWeiboAppSupportAPI false does nothing, and the
			// activity stays open.
			Boolean isInstall = mWeiboShareAPI.isWeiboAppInstalled();
			if(isInstall)
			{
				mShareType = SHARE_CLIENT;
				if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
					int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
					if (supportApi >= 10351) {
						DebugUtil.d(tag,"已安装新浪微博，开始分享！");
						share2sinaweibo();
					} 
					else{											
						Toast.makeText(SinaWeiboActivity.this, R.string.str_share_notsupport, 0)
						.show();
						finish();
					}
				}
				
			}
			else{
				DebugUtil.d(tag,"没有新浪微博客户端");
				mShareType = SHARE_ALL_IN_ONE;
				DebugUtil.ShowToast(this, "您还没有安装新浪微博客户端哦！");
				finish();
			}
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		DebugUtil.d(tag,"onResponse:" + baseResp.errCode);
        String re = "";
		// errCode 0 means success, 1 cancelled and 2 failed. Any other code leaves re empty, but
		// the toast and finish still happen.
		switch (baseResp.errCode) {
        case 0:
            re = res.getString(R.string.str_share_success);
            //发送广播
        	Intent intent = new Intent();
        	intent.setAction(ShareInfo.Action.action_sina);
        	SinaWeiboActivity.this.sendBroadcast(intent);
            break;
        case 1:
            re = res.getString(R.string.str_share_canceled);
            break;
        case 2:
            re = res.getString(R.string.str_share_failed)+
            "Error Message: " + baseResp.errMsg;
            break;
		}
		DebugUtil.ShowToast(this, re);
		finish();
	}
	
    private void share2sinaweibo(){
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
        weiboMessage.mediaObject = getWebpageObj(); // 设置 Webpage 消息    
        
    	SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest(); // 用transaction唯一标识一个请求
        // The current time in milliseconds serves as the transaction id that identifies this
        // request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // SHARE_CLIENT hands the request straight to the Weibo app. SHARE_ALL_IN_ONE also passes
        // AuthInfo and any stored access token, using an empty token when AccessTokenKeeper
        // returns null.
        if(mShareType == SHARE_CLIENT){ // 发送请求消息到微博，唤起微博分享界面
        	mWeiboShareAPI.sendRequest(SinaWeiboActivity.this, request);
        }
        else if(mShareType == SHARE_ALL_IN_ONE){
        	AuthInfo authInfo =new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
        			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(SinaWeiboActivity.this.getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(SinaWeiboActivity.this, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException( WeiboException arg0 ) {
                }
                @Override
                public void onComplete( Bundle bundle ) {
                    // A token granted during the request is parsed and saved through
                    // AccessTokenKeeper for later requests.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(SinaWeiboActivity.this.getApplicationContext(), newToken);
                    String token = newToken.getToken();
                    DebugUtil.d(tag,"onAuthorizeComplete token = " + token);
                }
                @Override
                public void onCancel() {
                }
            });
        }
        
        DebugUtil.d(tag,"分享调用结束");
	}

    /**
     * 创建网页分享对象
     */
    private WebpageObject getWebpageObj() {
    	WebpageObject mediaObject = new WebpageObject();
        // Each share gets a fresh GUID as its identify value, and the thumbnail is decoded from
        // the logo drawable.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = res.getString(R.string.str_share_title);
        mediaObject.description = res.getString(R.string.str_share_text);
        mediaObject.setThumbImage(BitmapDecoder.getBitmapFromResource(getResources(), R.drawable.logo));
        mediaObject.actionUrl = res.getString(R.string.str_share_url);
        mediaObject.defaultText = res.getString(R.string.str_share_text);
        return mediaObject;
    }
    
	//用线程来handle分享信息 
	private void thd_share(){
    	new Thread(new Runnable(){
    		public void run(){
				Message msg = new Message();
				msg.what = 250;
				myhandler.sendMessage(msg);	
    		}
    	}).start();
	}
}
