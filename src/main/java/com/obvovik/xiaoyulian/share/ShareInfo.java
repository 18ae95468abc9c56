/*
 * Groups constants for sharing: integer codes that tell share channels apart, and broadcast action
 * strings sent after a successful share.
 */
package com.obvovik.xiaoyulian.share;

public class ShareInfo {

	//分享的时候使用Type来区分不同的分享方式
	public static final class Type{
		
		public static final int pay =2;//支付成功
		
		public static final int friend =3;//QQ好友
		
		public static final int sina =4;//新浪微博
		
		public static final int wx =5;//微信朋友圈
		
		public static final int qqzone =6;//QQ空间
	}
	
	//分享成功之后发送广播所用的action
	public static final class Action{
		
		/**
		 * Broadcast by SinaWeiboActivity.onResponse when errCode is 0.
		 */
		public static final String action_sina ="action_share_success_sina";
		
		public static final String action_wx ="action_share_success_wx";
		
	}
}
