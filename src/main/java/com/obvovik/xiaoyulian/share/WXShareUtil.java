/*
 * Shares the app's web link to WeChat contacts or Moments through the WeChat SDK. getInstance
 * lazily creates one shared object bound to the application context and registers the app id once.
 * CheckIsSupport then confirms that the client is installed and supports the API, showing a toast
 * for each failed check. Only when both checks pass does shareUrl2wx build and send the request.
 * The boolean returned by sendReq is not read.
 */
package com.obvovik.xiaoyulian.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvovik.util.DebugUtil;
import com.obvovik.xiaoyulian.R;

public class WXShareUtil {

	private Context mContext;
	private IWXAPI wxapi = null;
	private Resources res;
	
	/**
	 * Created on the first getInstance call. Later calls ignore their context argument and return
	 * this same object.
	 */
	private static WXShareUtil instance = null;
	private static final String tag = "WXShareUtil";
	
	private WXShareUtil(Context context){
		// Only the application context is kept, so the singleton holds no reference to the calling
		// Activity.
		mContext = context.getApplicationContext();
		wxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID",false);
		wxapi.registerApp("YOUR_WX_APP_ID");
		
		res = mContext.getResources();
	}
	
	public static WXShareUtil getInstance(Context context){
		if(instance == null){
			instance = new WXShareUtil(context);
		}
		return instance;
	}
	
	/*
	 * 微信分享之前的检查
	 * 1. 检查用户手机安没安装微信
	 * 2. 检查微信的版本支不支持分享功能
	 * 3. 如果以上检查都通过，进行网页链接分享。
	 * 
	 * flag： 0 为分享到朋友
	 * 		  1 为分享到朋友圈
	 */
	public void CheckIsSupport(int flag){
		//检查微信客户端安装了没？
		if(!wxapi.isWXAppInstalled()){
			DebugUtil.ShowToast(mContext, R.string.str_share_wx_error1);
		}
		//检查微信客户端的版本支不支持分享。
		else if(!wxapi.isWXAppSupportAPI()){
			DebugUtil.ShowToast(mContext, R.string.str_share_wx_error2);
		}
		//检查通过之后直接分享网页链接
		else{
			// flag 0 shares to a contact. Any other value is treated as Moments by shareUrl2wx.
			shareUrl2wx(flag);
		}
	}
	
	/*
	 * 分享一个网页链接url
	 */
	//flag = 0 朋友, 1:朋友圈
	@SuppressWarnings("static-access")
	private void shareUrl2wx(int flag){
		
		//建立一个网页对象，并把分享链接放到这个对象中去。
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = res.getString(R.string.str_share_url);
		
		
	    //构造一个WXMediaMessage对象，通过mediaMessage传递信息。
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = res.getString(R.string.str_share_title);
		msg.description = res.getString(R.string.str_share_text);
		
		Bitmap thumb = BitmapFactory.decodeResource(res, R.drawable.logo);		
		msg.setThumbImage(thumb);
		
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
	    //transaction字段用于唯一标识一个请求
		req.transaction = buildTransaction(flag == 0 ? "session" : "timeline");
		
		req.message = msg;
		
		//发送到哪儿？
	    //SendMessageToWX.Req.WXSceneTimeline;==>分享给朋友圈
	    //SendMessageToWX.Req.WXSceneSession;==>分享给朋友
		

		req.scene=(flag==0)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		// openId receives the flag as text, for example 0 becomes the string 0.
		req.openId = String.valueOf(flag);
		//调用api接口发送数据到微信
		wxapi.sendReq(req);
		DebugUtil.d(tag,"分享调用结束！flag:" + flag);
	}
	
	//分享简单的文本
	private void sharetext2wx(int flag){
	        	
	    //初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text="要分享的内容";
		
	    //用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		
		msg.description = "要分享的内容";

	    //构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene=(flag==0)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		//	SendMessageToWX.Req.WXSceneTimeline;==>分享给朋友圈
	    //SendMessageToWX.Req.WXSceneSession;==>分享给朋友
	    //调用api接口发送数据到微信
		wxapi.sendReq(req);

	}
	private String buildTransaction(final String type)
	{
		// A null type yields only the millisecond time. Otherwise the type is prefixed, for
		// example text followed by the time.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
