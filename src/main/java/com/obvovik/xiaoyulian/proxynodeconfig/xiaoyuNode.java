/*
 * Finds a media server in three stages on a background thread. A config server, read from the
 * SharedPreferences cache or fetched from a primary and then a backup URL, lists node servers. A
 * node server returns a node code plus scheduling servers, and a scheduling server returns the
 * media server list. Each stage parses into ProxyNodeInfo and tries the listed servers
 * newest-first until one replies with status 0. The result or a failure message goes through a
 * Handler to the callback stored by getXiaoYuNodeInfo.
 */
package com.obvovik.xiaoyulian.proxynodeconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvovik.util.JSONHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class xiaoyuNode {
	
	//被调用Activity或Fragment所实现的回调接口
    public interface NodeCallback {
        /**
         * Runs on the handler's thread with the scheduling server's reply, whose proxy_node has
         * been overwritten with the node code from the node server.
         */
        void getServerSuccess(ProxyNodeInfo info);
        /**
         * Gets a Chinese message that says whether the media server stage or the node config stage
         * failed.
         */
        void onFailure(String retInfo);
    }
	
 	private static final String TAG = "cdj";
 	
 	private static final String PREFERENCES_NAME = "xiaoyu_proxynode_config";
 	
    private static final String cetenServerURL = "http://primary-config.example:9527/api/network/get_cfgserver";
    private static final String cetenServerURL1 = "http://backup-config.example:9528/api/network/get_cfgserver";
    
    private static final int HTTP_ConnectionTimeout = 10000;
    private static final int HTTP_ReadTimeout = 10000;
    
    private Context mContext;
    private NodeCallback mNodeCallback;
    /**
     * Holds the raw JSON of the last cached config reply under the key "configserver"; an empty
     * string means nothing is cached.
     */
    private SharedPreferences mPreferences;
     
    /**
	 * 构造方法 
	 * @param context
	 */
	public xiaoyuNode(Context context){
		mContext = context;
		mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取网点信息主接口
	 * 之后只需调用此接口即可。
	 */
	public void getXiaoYuNodeInfo(NodeCallback callback){
		// Only one callback is kept, and it is read at delivery time, so a second call before the
		// first finishes sends both results to the newer callback.
		mNodeCallback = callback;
		getLocalNetServerList();
	}
	
	/**
     * 获取调度服务器及网点信息
     */
    private void getLocalNetServerList() {
    	new Thread(new Runnable() {
    		@Override
			public void run() {
				ProxyNodeInfo node = getNodeServer();
				if(node != null && node.getStatus() == 0){
					// The node code comes from the node reply and is copied onto the media reply,
					// replacing whatever that field held.
					String porxyNodeCode = node.getProxy_node();
					ProxyNodeInfo media = getMideaInfoFromServer(node);
					if(media != null && media.getStatus() == 0){
						media.setProxy_node(porxyNodeCode);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = media;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "获取媒体服务器失败";
						handler.sendMessage(msg);
					}
				}else{
					// what 3 means no node reply with status 0; what 2 means a node was found but
					// no scheduling server answered.
					Message msg = new Message();
					msg.what = 3;
					msg.obj = "获取网点配置服务器失败";
					handler.sendMessage(msg);
				}
			}
    	}).start();
    }
    
    /**
     * Created along with xiaoyuNode, so the no-argument Handler binds to the constructing thread's
     * Looper; callbacks run there, and constructing on a thread without a Looper throws.
     */
    private Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            if (msg.what == 1) { 
            	mNodeCallback.getServerSuccess((ProxyNodeInfo)msg.obj);
            }
            if (msg.what == 2 || msg.what == 3) { 
            	mNodeCallback.onFailure((String)msg.obj);
            }
        };  
    };  
    
    /**
     * 读取本地或者从服务获取节点映射服务器
     *
     */
    private ProxyNodeInfo getNodeServer(){

    	// 先从缓存中获取配置服务器
    	ProxyNodeInfo config = getConfigServerFormLocal();
    	ProxyNodeInfo node = null;
    	
    	// getConfigServerFormLocal already returns only status-0 configs, so this check only rules
    	// out null.
    	if(config !=null && config.getStatus() == 0){
        	// 如果缓存中存在节点映射sever，则划分节点servers
        	node = getNodeInfoFromServer(config);				
        	if(node != null && node.getStatus() == 0){
        		return node;
        	}
    	}

    	// 如果缓存什么都没有，或者缓存中的sever挂了，则从cetenServer获取配置sever
		// 首先清除原有的配置server缓存
		setConfigServerFormFile("");
		
		// The cache is cleared before any network fetch, so a cached config whose node servers all
		// failed is not reused; a successful fetch below may write a new one.
		config = getConfigServerFormServer(cetenServerURL);
    	if(config !=null && config.getStatus() == 0){
        	node = getNodeInfoFromServer(config);				
		}
    	else {
    		// The backup URL is tried only when the primary gives no status-0 config; if the
    		// primary's config is good but none of its node servers answers, node stays null and
    		// the backup is skipped.
    		config = getConfigServerFormServer(cetenServerURL1);
        	if(config !=null && config.getStatus() == 0){
            	node = getNodeInfoFromServer(config);				
    		}
		}
    	return node;
    }
    
    /**
     * 获取本地缓存的配置服务器
     * @return
     */
    private ProxyNodeInfo getConfigServerFormLocal(){
    	
    	String info = this.getConfigServerFormFile();
		ProxyNodeInfo info1;
		try {
			// An empty or malformed cache string yields null, either through the status check or
			// through a caught JSONException.
			info1 = JSONHelper.parseObject(info, ProxyNodeInfo.class);
	    	if(info1 != null && info1.getStatus() == 0){
	    		return info1;
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 从服务器获取配置服务器
     * @return
     */
    private ProxyNodeInfo getConfigServerFormServer(String url){
    	//从服务器获取配置信息
		String info = httpGetRequst(url);
		Log.i(TAG,"获取配置服务器：" + url);
    	Log.i(TAG,"获取配置服务器信息：" + info);
		ProxyNodeInfo info1;
		try {
			info1 = JSONHelper.parseObject(info, ProxyNodeInfo.class);
	    	if(info1 != null && info1.getStatus() == 0){
	    		//将映射节点保存至本地
	    		//isPublic: 是否是公网服务器(不是公网服务器才保存至本地)。1-是
	    		if(info1.getServer_ips() != null && info1.getServer_ips().size() > 0){
		    		// Only the first listed server decides caching: isPublic 1 is not saved, while
		    		// 0 or any other value saves the whole raw reply.
		    		if( info1.getServer_ips().get(0).getIsPublic() != 1){
		    			this.setConfigServerFormFile(info);
		    		}
	    		}
	    		return info1;
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	return null;
    }
    
    /**
     * 获取调度服务器列表。
     * 从configsever中获取调度服务器地址
     * @return
     */
    protected ProxyNodeInfo getNodeInfoFromServer(ProxyNodeInfo config){
    	if(config.getServer_ips() != null){
        	//对节点server进行排序
        	Collections.sort(config.getServer_ips(), new Comparator <Serverips> (){

        		@Override
        		public int compare(Serverips arg0, Serverips arg1) {
        			// Descending by update time, so for entries with times 100 and 200,
        			// compare(100-entry, 200-entry) gives 100, which is greater than zero and puts
        			// the 200-entry first.
        			int result = (int) (arg1.getUpdate_time() - arg0.getUpdate_time());
        			return result;
        		}
        	});
    	
	    	// Servers are tried in order, and a dead one can cost up to both 10-second timeouts
	    	// before the next is tried; the first status-0 reply wins.
	    	for (Serverips addr : config.getServer_ips()) {
	    		String url = "http://" +  addr.getServer_ip() + ":" + addr.getServer_port() + "/api/network/get_node_cfg";  
	    		Log.i(TAG,"从网点服务器获取网点编号和流媒体调度服务器：" + url);
	    		String info = httpGetRequst(url);
	    		Log.i(TAG,"调度服务器信息：" + info);
	    		ProxyNodeInfo n;
	    		try {  
	    			n = JSONHelper.parseObject(info, ProxyNodeInfo.class);
	    			if(n != null && n.getStatus() == 0){
	    				return n;  
	    			}
	    		} catch (JSONException e) {  
	    			e.printStackTrace();  
	    		}  
	    	}
	    	return null;
    	}
    	return null;
    }
    
    /**
     * 向调度服务器发送请求，获取可以连接的流媒体服务器。
     * 
     * 向xiaoyu Node Server发送http请求
	 * 参数：http://svrip:svrport/api/network/get_service_info?service=webfs
	 * 
	 * Return：
	 * ProxyNodeInfo
     * @param config 
	 * 
	 */
    protected ProxyNodeInfo getMideaInfoFromServer(ProxyNodeInfo config){
    	// Works like getNodeInfoFromServer, with the same in-place newest-first sort and
    	// first-success rule, but asks each scheduling server for the webfs service.
    	if(config.getServer_ips() != null){
        	//对节点server进行排序
        	Collections.sort(config.getServer_ips(), new Comparator <Serverips> (){

        		@Override
        		public int compare(Serverips arg0, Serverips arg1) {
        			int result = (int) (arg1.getUpdate_time() - arg0.getUpdate_time());
        			return result;
        		}
        	});
    	
	    	for (Serverips addr : config.getServer_ips()) {
	    		String url = "http://" + addr.getServer_ip() + ":" + addr.getServer_port() + "/api/network/get_service_info?" + "service=webfs";  
	    		Log.i(TAG,"从调度服务器获取媒体服务器信息：" + url);
	    		String  info = httpGetRequst(url);
	    		Log.i(TAG,"媒体服务器信息：" + info);
	    		ProxyNodeInfo n;
	    		try {  
	    			n = JSONHelper.parseObject(info, ProxyNodeInfo.class);
	    			if(n != null && n.getStatus() == 0){
	    				return n;  
	    			}
	    		} catch (JSONException e) {  
	    			e.printStackTrace();  
	    		}  
	    	}
			return null;
    	}
		return null;
    }
    
    /**
     * http请求服务 
     * @param strURL
     * @return
     */
    private String httpGetRequst(String strURL) {  
    	// Stays empty on any protocol or IO failure; HTTP error statuses are not checked, so their
    	// body is returned like any other.
    	String strResult = "";
    	//Get方式连接
	    HttpParams httpParameters = new BasicHttpParams(); 
	    HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_ConnectionTimeout);  
	    HttpConnectionParams. setSoTimeout(httpParameters, HTTP_ReadTimeout); 
	    HttpGet getMethod = new HttpGet(strURL);
	    HttpClient client = new DefaultHttpClient(httpParameters);
	    try {
	        HttpResponse response = client.execute(getMethod);
	        strResult  = EntityUtils.toString(response.getEntity(),"utf-8");
	        // Strips every CR and LF, so a multi-line body becomes a single line before it is
	        // parsed or cached.
	        strResult = strResult.replaceAll("\r|\n", ""); 
	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } finally {
	    	// Each request uses a new client, and shutting down its connection manager in finally
	    	// releases the connection whether or not execute succeeded.
	    	client.getConnectionManager().shutdown();
	    }
        return strResult;  
    } 
    
    /**
     * 从文件中获取云对讲配置服务器内容 
     */
    private String getConfigServerFormFile() {
    	String config = mPreferences.getString("configserver", "");
		return config;
	}
    
    /**
     * 将获取到的云对讲配置服务器内容保存至配置文件中
     */
    private void setConfigServerFormFile(String config){
    	SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putString("configserver", config);
    	// commit writes synchronously; both callers run on the worker thread, so the write does
    	// not block the Handler's thread.
    	editor.commit();
    }   
}
