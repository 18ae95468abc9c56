/*
 * Offers an app upgrade from a map of new-version fields (versionCode, versionName, intro, url,
 * isforce), downloads the APK to external storage and launches its installer. checkUpdate compares
 * version codes and, depending on the force flag, whether a valid APK is already saved, and
 * isShow, either shows an upgrade or install dialog or starts a download on a HandlerThread.
 * download streams the file and reports start, progress, completion, prompts and errors through
 * sendMessage to the handler, which updates dialogs and the optional listener on the thread that
 * built the object. isDownloaded must run before download or installApp because it sets savePath.
 */
package com.obvovik.xiaoyulian.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivex.openapi2.DeviceUtil;
import com.obvovik.util.FileUtils;
import com.obvovik.xiaoyulian.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class UpdateVersion {
	
	/**
	 * Codes for Message.what, sent by download through sendMessage and dispatched in
	 * handleMessage.
	 */
	private static final int Message_prompt = 1;
	private static final int Message_start = 2;
	private static final int Message_process = 3;
	private static final int Message_complete = 4;
	private static final int Message_error = 5;
	
	private Context mContext;
	private Map<String, Object> mMap = new HashMap<String, Object>();
	/**
	 * Together with isShow, this decides whether the handler shows dialogs; when both are false,
	 * downloads run silently apart from the listener calls and the final install prompt.
	 */
	private boolean isForce = false;//是否为强制更新
	private String savePath = null;//apk存储路劲
	private String intro = null;//apk升级说明
	private AlertDialog dialog;
	private boolean isShow = false;//是否显示更新界面
	private HandlerThread thread;
	
	/**
	 * volatile because download writes these on the worker thread while handleMessage reads them
	 * on the handler's thread; a nonzero currentSize makes the next download resume from that
	 * byte.
	 */
	private volatile long totalSize = 0;//文件总大小
	private volatile long currentSize = 0;//当前下载的大小
	
	UpdateVersionListener listener;//更新监听器
	
	public interface UpdateVersionListener{
		public void taskStart();
		public void taskProcess(long current, long total);
		public void taskComplete();
	}
	
	/**
	 * Builds the dialog text from the installed and the new version names, followed by the intro.
	 */
	public UpdateVersion(Context context,Map<String, Object> map){
		mContext =context;
		//新版本信息
		mMap = map;
		String currentVersion = DeviceUtil.getDeviceUtil(mContext).getVersionName();
		String tempString1 = "当前版本:"+currentVersion+"\n";
		String tempString2 ="最新版本:" + mMap.get("versionName") + "\n";
		String tempString3 = tempString1+tempString2;
		intro =tempString3  + mMap.get("intro");
		
		// Parsed through a string, so only a value reading "true" in any letter case gives a
		// forced update; null or anything else gives false.
		isForce =  Boolean.valueOf(""+mMap.get("isforce"));
		
		Log.d("", "isforce===================="+mMap.get("isforce"));
		Log.d("", "url===================="+mMap.get("url"));
		Log.d("", "intro===================="+mMap.get("intro"));
		Log.d("", "versionCode===================="+mMap.get("versionCode"));
		Log.d("", "versionName===================="+mMap.get("versionName"));
	}
	
	public void setUpdateVersionListener(UpdateVersionListener updateVersionListener){
		listener = updateVersionListener;
	}
	
	public void setIsShow(Boolean flag){
		isShow = flag;
	}
	
	
	/**
	 * 检测软件更新
	 */
	public void checkUpdate(){
		if(mMap.get("versionCode")!=null){
			// Throws NumberFormatException if versionCode is not an integer string. Only a
			// strictly higher code counts: with new 12 and installed 11 an update is offered, with
			// 11 and 11 nothing happens.
			int  newVerCode =Integer.valueOf(""+mMap.get("versionCode"));
			int  currentVersionCode= DeviceUtil.getDeviceUtil(mContext).getVersionCode();
			if(newVerCode>currentVersionCode){
			         if(isForce){
			        	 // Forced path: the dialog cannot be cancelled, so the user must accept.
			        	 // The click installs an already saved APK and finishes the Activity
			        	 // (mContext must be an Activity for that cast), or else downloads in the
			        	 // foreground.
			        	 final AlertDialog upgradeDialog = new AlertDialog.Builder(mContext).create();
					     upgradeDialog.setCancelable(false);
					     upgradeDialog.show();
					     Window window = upgradeDialog.getWindow();
					     window.setContentView(R.layout.version_download_upgrade);

					     TextView introTxt = (TextView) window.findViewById(R.id.intro);
					     introTxt.setText(intro);

					     Button upgradeBtn = (Button) window.findViewById(R.id.upgrade);
					     upgradeBtn.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									upgradeDialog.cancel();
									if(isDownloaded())
									{
										Log.d("", "安装新版本＝＝＝＝＝＝＝＝UpdateVersion");
										installApp();
										((Activity)mContext).finish();
									}else{	
										Log.d("", "前台下载新版＝＝＝＝＝＝＝＝UpdateVersion");
										start();
									}
								}
					     });
			         }else{
			            // Optional path: an already saved APK leads to an install prompt;
			            // otherwise a background download starts.
			            if(isDownloaded()){
		            	    if(isShow){
		            	         showInstallDialog();			            	   
		            	    }else{
		            	    	Log.d("", "弹出安装新版本对话框＝＝＝＝＝＝＝＝UpdateVersion");
				            	// Without isShow, the install prompt appears at most once per
				            	// calendar day, tracked by the time stored under "time" in
				            	// version_setting.
				            	SharedPreferences settings = mContext.getSharedPreferences("version_setting", 0);
								long oldtime = settings.getLong("time", 0);
								long time = System.currentTimeMillis();
								if (oldtime==0) {
									SharedPreferences.Editor editor = settings.edit();
									   editor.remove("time");
									   editor.putLong("time", time);
									   editor.commit();
							        showInstallDialog();
								} else {
		             
									// Days are compared as default-locale date strings. A stored
									// time from yesterday formats differently from now, so the
									// time is updated and the dialog shown; a time from earlier
									// today matches, and nothing is shown.
									Date olddate= new Date(oldtime);
									Date date= new Date(time);
									String day = java.text.DateFormat.getDateInstance().format(olddate);
									if (!day.equals(java.text.DateFormat.getDateInstance().format(date))) {
									  SharedPreferences.Editor editor = settings.edit();
									   editor.remove("time");
									   editor.putLong("time", time);
									   editor.commit();
									   showInstallDialog();
							        } 
								}    	
		            	    }		            					  
						}else{
	            			Log.d("", "后台下载新版＝＝＝＝＝＝＝＝UpdateVersion");	            						         				            		
		            	    start();
	            		}
			          }  
			   }
		     }
	}
	

	/**
     * 该新版本是否已下载?
     */
	private boolean isDownloaded() {
		boolean result=true;
		FileUtils fu=new FileUtils();
		if(!fu.isFileExist("小娱连/")){
			fu.createSDDir("小娱连/");		
		}
		// Side effect: sets savePath, which download and installApp use. The file name embeds
		// versionName, so 2.1 gives 小娱连v2.1.apk in the 小娱连 folder at the storage root.
		savePath = Environment.getExternalStorageDirectory().getPath()+"/"+"小娱连/"+"小娱连v"+mMap.get("versionName")+".apk";
		Log.d("savePath", "The absolutely savepath is "+savePath);
		File file = new File(savePath);
		if(file.exists()){
			PackageManager pm=mContext.getPackageManager();
			// A file the package manager cannot parse, such as a partial download, is deleted so
			// the next check downloads again.
			PackageInfo info=pm.getPackageArchiveInfo(savePath, PackageManager.GET_ACTIVITIES);
			if(info!=null)
				return result;
			else
			{
				file.delete();
				return false;
			}
		}
		return false;
	}
	
	private void start(){		
		// Reuses a thread left by an earlier call that has not finished yet; otherwise starts a
		// new one.
		if(thread==null)
		{
			thread = new HandlerThread("MyHandlerThread");
			thread.start();
		}
		//在下载线程上执行下载
		final HandlerThread current = thread;
		Handler mHandler = new Handler(current.getLooper());
		mHandler.post(new Runnable() {
			public void run(){
				download();
				// The thread quits after one download. The field is cleared only if no newer
				// thread replaced it, so the next start creates a fresh one.
				current.quit();
				if(thread==current) thread = null;
			}
		});
	}
	
	/**
	 * 显示软件下载对话框
	 */
	private void showProgressDialog(int value) {
		// 构造软件下载对话框
		if(dialog == null){
			dialog = new AlertDialog.Builder(mContext).create();			
		}
		// One dialog is reused across calls so the progress branch of the handler can find its
		// views through the dialog field.
		dialog.setCancelable(false);
		dialog.show();
		// 给下载对话框增加进度条
		Window window = dialog.getWindow();
		window.setContentView(R.layout.version_download_progress);
		TextView introTxt = (TextView) window.findViewById(R.id.intro);
		introTxt.setText(intro);
		ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.progressbar);
		// The bar's max is the total size in bytes, matching the byte counts later set as
		// progress.
		progressBar.setMax(value);
        progressBar.setProgress(100);
	}
	
	/**
     * 是否安装新版本
     */
	private void showInstallDialog() {
		        final AlertDialog installDialog = new AlertDialog.Builder(mContext).create();
			    installDialog.setCancelable(false);
			    installDialog.show();
			    Window window = installDialog.getWindow();
			    window.setContentView(R.layout.version_download_install);
	
			    TextView introTxt = (TextView) window.findViewById(R.id.intro);
			    introTxt.setText(intro);
	
			    Button upgradeBtn = (Button) window.findViewById(R.id.upgrade);
			    upgradeBtn.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						installDialog.cancel();
						installApp();
					}
			     });
	
			     Button cancelBtn = (Button) window.findViewById(R.id.cancel);
			     cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						installDialog.cancel();
					}
			     });
	}
	
	/**
     * 提示信息
     */
	private void showPromptDialog(String message,boolean ishide) {
		// Shares the install layout. With ishide only an OK button remains; otherwise Retry
		// restarts the download, resuming from currentSize. Either variant's cancel button
		// finishes the Activity.
		final AlertDialog PromptDialog = new AlertDialog.Builder(mContext).create();
		PromptDialog.setCancelable(false);
		PromptDialog.show();
		Window window = PromptDialog.getWindow();
		window.setContentView(R.layout.version_download_install);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("温馨提示！");
		TextView introTxt = (TextView) window.findViewById(R.id.intro);
		introTxt.setText(message);
		
		Button upgradeBtn = (Button) window.findViewById(R.id.upgrade);
		if(ishide)
			upgradeBtn.setVisibility(View.GONE);
		else
		{
			upgradeBtn.setVisibility(View.VISIBLE);
			upgradeBtn.setText("重试");
			upgradeBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PromptDialog.cancel();
					start();
				}
		     });
		}
			

		Button cancelBtn = (Button) window.findViewById(R.id.cancel);
		if(ishide)
			cancelBtn.setText("确定");
		else
			cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PromptDialog.cancel();
				((Activity) mContext).finish();
			}
	     });
	}

    /**
     * 安装应用
     */
	private void installApp(){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens the saved APK by file URI with the package-archive MIME type; NEW_TASK allows
		// starting it from a non-Activity context.
		i.setDataAndType(Uri.parse("file://" + savePath), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	
	/**
     * Sending a message
     * @param state message type
     * @param info message content
     */
    private void sendMessage(int state,String info){
      // Payloads travel as strings and are parsed back with Integer.valueOf in the handler.
      Message msg = new Message();
      msg.what = state;
      msg.obj = info;
      handler.sendMessage(msg);
    }
    
    /**
     * Handling the message
     */
    Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==Message_prompt){		
				if(isForce || isShow)
				     showPromptDialog(""+String.valueOf(""+msg.obj), true);
			}else if(msg.what==Message_start){		
				if (listener != null) {
					listener.taskStart();
				}
				if(isForce || isShow)
				    showProgressDialog(Integer.valueOf(""+msg.obj));
			}else if(msg.what==Message_process){
				if(isForce || isShow){
					if(dialog != null){
						DecimalFormat  df1 = new DecimalFormat("0.0"); 					
						// msg.obj is currentSize in bytes, on the same scale as the bar's max of
						// totalSize.
						int Updatepercentage=Integer.valueOf(""+msg.obj);
						Window window = dialog.getWindow();
						TextView introTxt = (TextView) window.findViewById(R.id.progresstxt);
						// Percentage from the shared fields; for example, 512000 of 2048000 bytes
						// shows 25.0%.
						introTxt.setText("正在下载安装包" + df1.format(currentSize*100.0/totalSize) + "%");
						ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.progressbar);
						progressBar.setProgress(Updatepercentage);
					}					
				}
				if (listener != null) {
					listener.taskProcess(currentSize,totalSize);
				}	
			}else if(msg.what==Message_complete){				
				
				if(isForce || isShow){
					if(dialog !=null) dialog.cancel();
					installApp();
					((Activity)mContext).finish();
				}else{
					// Silent mode: re-validates the saved file before offering to install it.
					if(isDownloaded()){
				      	   showInstallDialog();
					}
				}	   
		    	//通知他,下载资源结束	
				if (listener != null) {
					listener.taskComplete();
				}
			}else if(msg.what==Message_error){
				
				if(isForce || isShow){
					Toast.makeText(mContext, String.valueOf(""+msg.obj), Toast.LENGTH_SHORT).show();
					// The retry prompt appears only if a progress dialog exists, meaning a start
					// message was handled in a visible mode.
					if(dialog != null){
					    dialog.cancel();
					    showPromptDialog("网络已断开，请连接网络后继续下载！", false);
					}
				}
			}
		}	
	};
	
	/**
	 * 连接网络下载新版本
	 */
	private void download() {

		HttpURLConnection connection = null;
		try {
			URL url = new URL("" + mMap.get("url"));
			connection = (HttpURLConnection) url.openConnection();
			// 30 s connect and read limits; timeouts end up in the exception branches below as
			// error messages.
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("GET");
			connection.setReadTimeout(30000);

			// A fresh download takes the full content length. A resumed one keeps the earlier
			// totalSize and requests only the remaining bytes, e.g. bytes=1048576-.
			if (currentSize == 0) {
				totalSize = (long) connection.getContentLength();

			} else {
				connection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");

			}
			
			if(!FileUtils.externalMemoryAvailable()){
				sendMessage(Message_prompt,"插入SD卡后才能下载新版本");
			} 
			else if(totalSize -currentSize < FileUtils.getAvailableExternalMemorySize()){					
				sendMessage(Message_start,""+totalSize);
				// "rwd" writes content synchronously to storage; seeking to currentSize appends
				// after the bytes already saved.
				RandomAccessFile randomAccessFile = new RandomAccessFile(savePath, "rwd");
				InputStream is = null;
				try {
				// 移动文件指针位置
				randomAccessFile.seek(currentSize);
				is = connection.getInputStream();
				byte[] buffer = new byte[204800];
				while (true) {

					int length = is.read(buffer);

					// 数据流结束时,总大小未知则视为下载完成,否则发送错误消息
					if (length == -1) {
						// With an unknown length, end of stream is the only completion signal;
						// with a known length, reaching it early means the transfer stopped short.
						if (totalSize <= 0) {
							break;
						}
						sendMessage(Message_error,"下载失败,请重试");
						return;
					}

					randomAccessFile.write(buffer, 0, length);
					currentSize += length;
					
					DecimalFormat df1 = new DecimalFormat("0.0");
					Log.d("download", " currentSize=="+currentSize+",totalSize=="+totalSize+",下载进度=="+df1.format(currentSize*100.0/totalSize)+"%");
					
					
					// 发消息告诉ui，更新进度条
					sendMessage(Message_process,""+currentSize);
					// With a known length, stops as soon as every byte has been saved rather than
					// waiting for end of stream.
					if ((currentSize >= totalSize) && (totalSize > 0)) {
						break;
					}
				}		
				} finally {
				 // Closes the file and stream even when the loop returns on error, and before the
				 // completion message is sent.
				 randomAccessFile.close();
				 if (is != null) is.close();
				}

				 // 下载完成
				 sendMessage(Message_complete,"");
			}else{
				sendMessage(Message_prompt,"SD卡空间不足！");
			}
		
		}catch (UnknownHostException e) {
			// Each failure becomes a Message_error whose text the handler shows as a toast in
			// visible modes.
			sendMessage(Message_error,"网络无法访问！");
		}catch(HttpHostConnectException e){
			sendMessage(Message_error,"连接服务器失败！");
        } catch (ConnectTimeoutException e) {
        	sendMessage(Message_error,"连接服务器超时！");
        } catch (SocketTimeoutException e) {
        	sendMessage(Message_error,"网络无法访问！");
        }catch (FileNotFoundException e) { 
        	sendMessage(Message_error,"无法找到该文件！");
        } catch (Exception e) {
        	sendMessage(Message_error,"下载失败,请重试");
        } finally {
        	// Disconnects on every exit path, including the prompt cases where no data was read.
        	if (connection != null) connection.disconnect();
        }
	}
}
