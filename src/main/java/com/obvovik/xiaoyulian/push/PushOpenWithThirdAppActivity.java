/*
 * Shows a push message with an image and a button that hands the push on to a separately installed
 * companion package, or, when that package is missing, downloads and installs its APK. onCreate
 * reads the push fields from the launching Intent and logs the open; onClick either launches the
 * companion and broadcasts the push as JSON, or opens an install dialog. Choosing install requests
 * a download URL, whose reply arrives in receiveMessage and leads either to installing a cached
 * APK or to start(). The download runs on a HandlerThread and reports progress through the
 * main-thread handler, sharing the currentSize, totalSize and savePath fields with it.
 */
package com.obvovik.xiaoyulian.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.util.AsyncImageLoader;
import com.obvovik.util.AsyncImageLoader.ImageCallback;
import com.obvovik.util.FileUtils;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.MobileAppHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AppServerManagerRequest;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.PushModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public class PushOpenWithThirdAppActivity extends BaseActivity implements OnClickListener{
	private ImageView btn_pic;
	private Button btn_go;
	private TextView txt_desc;
	/**
	 * Filled once from the launching Intent in setViewsValues; pid tags every log report sent
	 * through reportManagerRequest.
	 */
	private String title,id,img,message,pid;
	private int command;
	/**
	 * Single progress dialog, created on the first Message_start and reused by later downloads;
	 * the handler updates it only when it is non-null.
	 */
	private AlertDialog dialog;
	private AppServerManagerRequest appServerManagerRequest=null;
	private ReportManagerRequest reportManagerRequest=null;
	/**
	 * Created lazily by start() and quit in onDestroy; all downloads are posted to its looper.
	 */
	HandlerThread thread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_with_thirdapp);
		getTopBarHandler();
		// Views must be found before setViewsValues writes the message text and the button tag
		// into them.
		setViewes();
		setViewsValues();
		if(appServerManagerRequest==null){
			appServerManagerRequest=new AppServerManagerRequest(this);
		}
		if(reportManagerRequest==null){
			reportManagerRequest=new ReportManagerRequest(this);
		}
		// Every open is logged; installxiaoyule is logged as well only when the companion package
		// is found on the device.
		reportManagerRequest.pushxiaoyulelog(0, pid, "openpushmsg");
		Boolean issetup=new MobileAppHelper(this).isMobile_spExist("com.ikanke.moblienetbar");
		if(issetup){
			reportManagerRequest.pushxiaoyulelog(0, pid, "installxiaoyule");
		}
		
		AsyncImageLoader imageLoader=null;
		if(imageLoader==null){
			imageLoader=new AsyncImageLoader();
		}
		if(!TextUtils.isEmpty(img)){
			// A non-null return is applied at once below; otherwise the callback sets the
			// background when the image arrives, and it checks btn_pic in case the view is gone.
			Drawable d=imageLoader.loadDrawable(img, new ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if(imageDrawable!=null && btn_pic!=null)
						btn_pic.setBackgroundDrawable(imageDrawable);		
				}
			});
			if(d!=null){
				btn_pic.setBackgroundDrawable(d);
			}
		}
		btn_go.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		// Quitting the looper stops any download tasks still queued on it; the field is cleared so
		// a later start() would build a new thread.
		if(thread!=null){
			thread.quit();
			thread=null;
		}
		super.onDestroy();
	}
	private void setViewes() {
		btn_pic=(ImageView) findViewById(R.id.btn_pic);
		if(btn_pic!=null)
		ScreenUtility.viewScreenRevise(btn_pic);
		txt_desc=(TextView) findViewById(R.id.txt_desc);
		btn_go=(Button) findViewById(R.id.btn_go);
	
	}
	private void setViewsValues() {
		title=getIntent().getStringExtra("title");
		id=getIntent().getStringExtra("id");
		// -1 when the Intent carries no command; it is passed to the companion unchanged.
		command=getIntent().getIntExtra("command", -1);
		img=getIntent().getStringExtra("img");
		message=getIntent().getStringExtra("message");
		pid=getIntent().getStringExtra("pid");
		txt_desc.setText(message);
		// onClick reads the push id back from this tag, so it must be set before the button is
		// clicked.
		btn_go.setTag(id);
	}
	@Override
	public void onClick(View v) {
		Boolean issetup=new MobileAppHelper(this).isMobile_spExist("com.ikanke.moblienetbar");
		if(issetup){
			try {
				final PushModel push=new PushModel();
				// Both id and args carry the tag value set in setViewsValues; message is left
				// empty.
				push.setId(v.getTag().toString());
				push.setMessage("");
				push.setArgs(v.getTag().toString());
				push.setCommand(command);
				// Already running: bring it forward and broadcast at once, since its receiving
				// screen is assumed to be up.
				if(IsRunning("com.ikanke.moblienetbar")){
					openMainApp(PushOpenWithThirdAppActivity.this,"com.ikanke.moblienetbar");
					sendBroadcast(PushOpenWithThirdAppActivity.this, push);
				}else{
					// Not running: the waiting thread is started before the launch so that it
					// polls while the companion comes up. It checks once a second for the main tab
					// activity on top, gives up after 30 tries, then waits 2 more seconds before
					// logging and broadcasting, so the push arrives roughly 3 to 32 seconds after
					// the click.
					new Thread(new Runnable() {
						@Override
						public void run() {
							int i=0;
							//等待主界面启动，最多约30秒
							while(!IsRunningActivity("com.ikanke.moblienetbar", "com.ikanke.moblienetbar.ui.MainTabActivity")){								
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}
								i++;
								// Android 5.0 and later list only this app's own tasks, so the companion
								// may never show: the push is handed on after the wait all the same.
								if(i>=30)
								{
									break;
								}
							}
							try {
								Thread.sleep(2000);
							} catch (Exception e) {
							}
							reportManagerRequest.pushxiaoyulelog(0, pid, "openxiaoyule");
							sendBroadcast(PushOpenWithThirdAppActivity.this, push);
						}
					}).start();
					openMainApp(PushOpenWithThirdAppActivity.this,"com.ikanke.moblienetbar");				
				}
				
			} catch (Exception e) {
				showMessage("未知错误"+e.getMessage());
			}
		}else{
			showInstallDialog();
		}
	}
	private void showInstallDialog(){
		// Not cancelable, so only the two buttons close it.
		final AlertDialog installDialog = new AlertDialog.Builder(this).create();
		installDialog.setCancelable(false);
		installDialog.show();
		Window window = installDialog.getWindow();
		window.setContentView(R.layout.version_download_install);
		TextView titleTxt = (TextView)window.findViewById(R.id.title);
		titleTxt.setText("安装小娱乐");
		TextView introTxt = (TextView)window.findViewById(R.id.intro);
		introTxt.setText("您未安装小娱乐，是否立即安装？");
		
		Button upgradeBtn = (Button) window.findViewById(R.id.upgrade);
		upgradeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportManagerRequest.pushxiaoyulelog(0, pid, "downxiaoyule");
				installDialog.cancel();
				
				// The dialog is cancelled before the request, so the progress dialog shown by
				// requestDownAppUrl replaces it.
				requestDownAppUrl();
			}
		});

		Button cancelBtn = (Button) window.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				installDialog.cancel();			
			}
		});
	}
	private void requestDownAppUrl(){
		showProgressDialog("", "");
		// The reply comes back through receiveMessage with what equal to MESSAGE_DOWNAPPURL.
		appServerManagerRequest.DownAppUrl(MESSAGE_DOWNAPPURL);
	}
	private boolean IsRunning(String pkgName){  //参数是要寻找的包名
	    ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the first 100 tasks are checked; a package counts as running when it is either the
	    // top or the base activity of any of them.
	    List<RunningTaskInfo> list = am.getRunningTasks(100);  //获取正在运行的前100个任务
	    boolean isAppRunning = false;  
	    String MY_PKG_NAME = pkgName;  
	    for (RunningTaskInfo info : list) {  
	     if (info.topActivity.getPackageName().equals(MY_PKG_NAME)  
	     || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {  
	     isAppRunning = true;  
	     //find it, break    
	     break;  
	     }  
	    }  
	    return isAppRunning;  
	   }  
	private void openMainApp(Context context,String packagename) {
        if (packagename != null && packagename.length() > 0) {
        	PackageInfo pi = null;
			try {
				pi = context.getPackageManager().getPackageInfo(packagename, 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// Looks up the launcher entry of the package and starts the first match as a new task,
			// so the companion opens its own entry screen rather than one named here.
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
			resolveIntent.setPackage(pi.packageName);  
			List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);  

			ResolveInfo ri = apps.iterator().next();  
			if (ri != null ) {  
			    String packageName = ri.activityInfo.packageName;  
			    String className = ri.activityInfo.name;  

			    Intent intent2 = new Intent(Intent.ACTION_MAIN);
	            intent2.addCategory(Intent.CATEGORY_LAUNCHER );
	            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            ComponentName cn = new ComponentName(packageName, className);

	            intent2.setComponent(cn);
	            context.startActivity(intent2);  
			}  
        }
	}
	private void sendBroadcast(Context context,PushModel push){
        Intent i=new Intent();
        // setPackage limits delivery to receivers in the companion package; the push travels as a
        // JSON string under the PushModel extra.
        i.setPackage("com.ikanke.moblienetbar");
        i.setAction("com.obvovik.xiaoyule.PUSHRECEIVER");

        i.putExtra("PushModel", JSONHelper.toJSON(push));
        context.sendBroadcast(i);
	}
	private boolean IsRunningActivity(String pkgName,String actvityname){  //第一个参数是要寻找的包名，第二个是要寻找的Activity类名
	    ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningTaskInfo> list = am.getRunningTasks(100);  //获取正在运行的前100个任务
	    boolean isAppRunning = false;  
	    String MY_PKG_NAME = pkgName;  
	    for (RunningTaskInfo info : list) {  
	     if ((info.topActivity.getPackageName().equals(MY_PKG_NAME)  
	     || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) && info.topActivity.getClassName().equalsIgnoreCase(actvityname)) {  
	     isAppRunning = true;  
	     //find it, break    
	     break;  
	     }  
	    }  
	    return isAppRunning;  
	   }  
	@Override
	protected void receiveMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_DOWNAPPURL:
			downAppURLInfo(msg);
			break;
		default:
			break;
		}
	}
	private void downAppURLInfo(Message msg){
		// Only a JsonResult with status 200 and a JSONObject body takes the install or download
		// path; any other reply, or an exception while reading it, falls through to the server
		// message, for example "msg[500]", or to the generic error.
		if (msg.obj instanceof JsonResult) {
			JsonResult jr = (JsonResult) msg.obj;			
			if (jr != null) {
				if(jr.status==200){
					try {
						JSONObject jo = (JSONObject) jr.data;
						if(jo != null){				
							// downUrl and versionName are fields and are only overwritten when the
							// reply carries them, so a value from an earlier reply in this
							// activity stays if a key is missing.
							if (jo.has("downUrl") && !jo.isNull("downUrl")){
								downUrl = jo.getString("downUrl");
							}
							if (jo.has("versionName") && !jo.isNull("versionName")){
								versionName = jo.getString("versionName");
							}
							if(versionName==null || !isVersionPathValid(versionName)){
								showMessage("无法安装小娱乐！原因：参数错误");
								return;
							}
							// A usable cached APK is installed straight away and the activity
							// closes; otherwise a download address is required before start().
							boolean isdown=isDownloaded(versionName);
							if(isdown){
								installApp();
								finish();
							}else{
								if(downUrl==null){
									showMessage("无法下载小娱乐！原因：下载地址错误");
									return;
								}
								start();
							}					
							return;
						}
					} catch (Exception e) {
					}
				}
				if(jr.message!=null){
					showMessage(jr.message+"["+jr.status+"]");
					return;
				}
			}
		}	
		showMessage("无法打开小娱乐，原因：未知");
	}
	private boolean isVersionPathValid(String name){
		// The APK path is built from the version name; the check passes only if the file's
		// canonical parent is the download folder itself. For "1.0" the parent is that folder,
		// while "1/2" gives a parent of the folder plus "小娱乐v1" and is rejected.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() +"/"+ "小娱乐/");
		File file = new File(dir, "小娱乐v"+name+".apk");
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}
	private boolean isDownloaded(String filename){
		//判断APK是否已下载且未过期
		savePath = Environment.getExternalStorageDirectory().getPath() +"/"+ "小娱乐/" + "小娱乐v"+filename+".apk";		
		Log.d("savePath", "The absolutely savepath is " + savePath);
		FileUtils fileUtils=new FileUtils();
		String dirStr = "小娱乐/";
		if(!fileUtils.isFileExist(dirStr))	fileUtils.createSDDir(dirStr);
		File file = new File(savePath);
		if(file.exists()){
			long lastModifed=file.lastModified()/1000;
			long current=System.currentTimeMillis()/1000;
			// Age in whole minutes from second timestamps: a file changed 7300 s ago is 121
			// minutes old and deleted, while one changed 7100 s ago (118 minutes) is kept if it
			// parses.
			if((current-lastModifed)/60>=120){
				file.delete();
				return false;
			}
			PackageManager pm = getPackageManager(); 
			// A file the package manager cannot read as an APK, such as a partial download, is
			// deleted so the next attempt starts a fresh file.
			PackageInfo info = pm.getPackageArchiveInfo(savePath, PackageManager.GET_ACTIVITIES); 
			if(info!=null){
				return true;
			}else{
				file.delete();
			}			
		}		
		return false;
	}
	private void installApp() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens the system installer on the file at savePath through a plain file URI.
		i.setDataAndType(Uri.parse("file://" + savePath),"application/vnd.android.package-archive");
		startActivity(i);
	}
	/**
	 * Values of msg.what sent from the download thread to handler.
	 */
	private static final int Message_prompt=1,Message_start=2,Message_process=3,Message_complete=4,Message_error=5;
	private final int MESSAGE_DOWNAPPURL=2024;
	private String downUrl = null, versionName = null;
	/**
	 * Shared between the download thread, which writes them, and the main-thread handler, which
	 * reads them for the percentage; currentSize is kept across attempts so a retry resumes.
	 */
	private long totalSize=0,currentSize=0;
	private String savePath=null;
	private void start(){
		if(thread ==null){
			thread =new HandlerThread("MyHandlerThread");
			thread.start();
		}
		// Each call posts a new download task to the same looper, so repeated calls run one after
		// another rather than at once.
		Handler mHandler= new Handler(thread.getLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				download();
			}
		});
	}
	private void download(){
        try {
        	if(downUrl!=null){
	           URL url = new URL(downUrl);          
	           HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	           try {
	           connection.setConnectTimeout(10*1000);
	           connection.setRequestMethod("GET");	      
	           connection.setReadTimeout(20*1000);
	           // totalSize is only taken on the first attempt; a retry keeps it and asks for the
	           // rest with a Range header, e.g. after 300000 bytes it sends "bytes=300000-".
	           if (currentSize == 0) {
	               totalSize = connection.getContentLength();
	           }else{
	               connection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
	           }
		       if(FileUtils.externalMemoryAvailable()==false){
		    	   sendMessage( Message_prompt,"插入SD卡后才能下载新版本");
					return;
		       }
		       // Needs free space for the remaining bytes; if the server gives no length,
		       // getContentLength returns -1 and the difference is negative, so the check passes.
		       if ((totalSize-currentSize)<FileUtils.getAvailableExternalMemorySize()) {
					sendMessage( Message_start,""+ totalSize);
					// The rwd mode writes content straight through to storage, and the seek puts a
					// resumed download's bytes after those already saved.
					RandomAccessFile randomAccessFile = new RandomAccessFile(savePath, "rwd");
					InputStream is = null;
					try {
					randomAccessFile.seek(currentSize);		
					is = connection.getInputStream();
					byte[] buffer = new byte[204800];
					while (true) {
						int length = is.read(buffer);
						if (length == -1) {
							while (true) {
								length = is.read(buffer);
								if(length==-1){
									Log.d("", "length========================="+length);
									break;
								}
								Log.d("", "===========is not -1=============");
								break;
							}
							// End of stream with a known size before reaching it counts as a
							// failure; with unknown size it is treated as the end of the file.
							if(totalSize<=0){
								break;
							}
							sendMessage(Message_error,"下载失败,请重试");
							return;
						}
						randomAccessFile.write(buffer, 0, length);
						currentSize += length;
						DecimalFormat df1 = new DecimalFormat("0.0");
						sendMessage(Message_process, currentSize+"");
						// With a known size the loop stops as soon as all bytes are in, without
						// waiting for end of stream.
						if(currentSize>=totalSize && totalSize>0){ 
							break;
						}						
					}
					} finally {
						randomAccessFile.close();
						if(is!=null) is.close();
					}
					sendMessage(Message_complete,"");
				} else {
					sendMessage( Message_prompt,"SD卡空间不足！");
				}
	           } finally {
	        	   connection.disconnect();
	           }
        	}
        }catch(UnknownHostException e){
        	sendMessage(Message_error,"网络无法访问！");
			return;
		}catch(HttpHostConnectException e) {
			sendMessage(Message_error,"连接服务器失败！");
			return;
		}catch (ConnectTimeoutException e) {
			sendMessage(Message_error,"连接服务器超时！");
			return;
		}catch (SocketTimeoutException e) {
			sendMessage(Message_error,"网络无法访问！");
			return;
		}catch (FileNotFoundException e) {
			sendMessage(Message_error,"无法找到该文件！");
			return;
		}catch (Exception e) {
			sendMessage(Message_error,"下载失败,请重试");
			return;
		}
	}
	
	private void sendMessage(int what,String message){
		Message msg=new Message();
		msg.what=what;
		msg.obj=message;
		// handler was created on the main thread with the activity, so every dialog and toast
		// update runs there even when sent from the download thread.
		handler.sendMessage(msg);
	}
	Handler handler=new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==Message_prompt) {
				showPromptDialog(""+msg.obj,true);
			}else if(msg.what==Message_start){
				// The progress bar's maximum becomes the total byte count, so later progress
				// values are raw byte counts.
				showProgressDialog(Integer.valueOf(msg.obj+""));
			}else if(msg.what==Message_process){
				if(dialog!=null){
					DecimalFormat df1 = new DecimalFormat("0.0");
					int Updatepercentage=Integer.valueOf(msg.obj+"");
					Window window = dialog.getWindow();
					TextView progressTxt = (TextView)window.findViewById(R.id.progresstxt);
					// Percentage with one decimal from the shared fields: 512000 of 2048000 bytes
					// shows 25.0%.
					progressTxt.setText("正在下载安装包"+df1.format(((currentSize*100.0)/totalSize))+"%");
					ProgressBar  progressBar = (ProgressBar) window.findViewById(R.id.progressbar);
					progressBar.setProgress(Updatepercentage);
				}
			}else if(msg.what==Message_complete){
				if(dialog!=null){
					dialog.cancel();
				}
				// Download finished: log, open the installer on savePath and close this screen.
				reportManagerRequest.pushxiaoyulelog(0, pid, "downcompletexiaoyule");
				installApp();
				finish();
			}else if(msg.what==Message_error){
				Toast.makeText(PushOpenWithThirdAppActivity.this, ""+msg.obj, Toast.LENGTH_SHORT).show();	
				if(dialog!=null) {
					dialog.cancel();
					// Only when a progress dialog exists does the user get a retry prompt; its
					// confirm button calls start() again and resumes from currentSize.
					showPromptDialog("网络已断开，请连接网络后继续下载！",false);
				}
				
			}
		}
	};
	private void showPromptDialog(String message,boolean ishide){
		final AlertDialog PromptDialog = new AlertDialog.Builder(this).create();
		PromptDialog.setCancelable(false);
		PromptDialog.show();
		Window window = PromptDialog.getWindow();
		window.setContentView(R.layout.version_download_install);
		TextView titleTxt = (TextView)window.findViewById(R.id.title);
		titleTxt.setText("温馨提示！");
		TextView introTxt = (TextView)window.findViewById(R.id.intro);
		introTxt.setText(message);
		
		Button upgradeBtn = (Button) window.findViewById(R.id.upgrade);
		// ishide true shows an information-only prompt with a single button labelled 确定 that just
		// closes it; false adds a confirm button that restarts the download.
		if(ishide){
			upgradeBtn.setVisibility(View.GONE);
		}else{
			upgradeBtn.setVisibility(View.VISIBLE);
			upgradeBtn.setText("确定");
			upgradeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptDialog.cancel();
					start();
				}
			});		
		}

		Button cancelBtn = (Button) window.findViewById(R.id.cancel);
		if(ishide){
			cancelBtn.setText("确定");
		}else{
			cancelBtn.setText("取消");
		}
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptDialog.cancel();
			}
		});
	}
	private void showProgressDialog(int size){
		if(dialog==null)dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.version_download_progress);
		TextView introTxt = (TextView)window.findViewById(R.id.intro);
		introTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		introTxt.setText("正在下载进行中...");
		ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.progressbar);
		progressBar.setMax(size);
		// Starts the bar at 100 bytes of the maximum until the first progress message replaces it.
		progressBar.setProgress(100);
	}
}
