/*
 * Keeps a listener behind a SoftReference and packs a JsonResult into an android.os.Message for
 * it. Subclasses such as QQShareUtil report share outcomes through sendMessage.
 */
package com.obvovik.xiaoyulian.share;

import android.os.Message;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;

import java.lang.ref.SoftReference;

public class BaseShare {

	private SoftReference<DataServiceListener > softDataServiceListener = null;

	public BaseShare(DataServiceListener listener) {
		softDataServiceListener=new SoftReference<DataServiceListener>(listener);
	}

	public SoftReference<DataServiceListener> getSoftDataServiceListener() {
		return softDataServiceListener;
	}
	
	public void sendMessage(int what,final JsonResult json)
	{
		Message msg = new Message();
		msg.what = what;
		if(json!=null){
			// arg2 carries the JSON status and arg1 the HTTP status. A null json leaves both at
			// zero, but the Message is still sent.
			msg.arg2 = json.status;
			msg.arg1 = json.statusOfHttp;
		}			
		msg.obj = json;
		// If the referent has been cleared, the message is dropped without notice.
		DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
		if(listener != null)
			listener.sendMessage(msg);
	}
	
}
