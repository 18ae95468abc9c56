/*
 * Base for the app's activities. Network results from DataServiceListener all pass through one
 * Handler. On a 401 reply it logs out and broadcasts close and relogin notifications. It keeps a
 * rolling log in Setting of the newest three server errors with status 500 or above, then hands
 * the message to the subclass's receiveMessage. It also holds the activity's progress, error,
 * two-button result and hint dialogs, which closeAllDailog dismisses on destroy and on the
 * close-all broadcast. Each onResume resumes push and, at most every twenty minutes, refreshes the
 * proxy node used for the X-Proxy-Node header and the push tag.
 */
package com.obvovik.xiaoyulian.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.net.DataServiceListener;
import com.obvovik.notification.NotificationCenter;
import com.obvovik.util.AsyncImageLoader;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.ScreenUtility;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.model.AppError;
import com.obvovik.xiaoyulian.proxynodeconfig.ProxyNodeInfo;
import com.obvovik.xiaoyulian.proxynodeconfig.Serverips;
import com.obvovik.xiaoyulian.proxynodeconfig.xiaoyuNode;
import com.obvovik.xiaoyulian.setting.Setting;
import com.obvovik.xiaoyulian.ui.CheckInternetActivity;
import com.obvovik.xiaoyulian.ui.Dialog_hint;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Subclasses implement receiveMessage. It gets every handled message except those that return on
 * the 401 path.
 */
public abstract class BaseActivity extends FragmentActivity implements DataServiceListener {
	private WeakReference<Context> weakContext = null;
	/**
	 * Built in onCreate with the same activity as _backroundHelper, but as a separate instance.
	 * getBgHelper returns this one.
	 */
	protected BackgroundHelper _bgHelper = null;
	protected BackgroundHelper _backroundHelper = null;
	/**
	 * Set to null in onDestroy. getTopBarHandler rebuilds it when needed.
	 */
	protected TopBarHandler _topbar = null;
	protected String TAG = null;

	/**
	 * closeAllDailog dismisses and nulls all four dialog fields. Showing a new progress, result or
	 * error dialog first dismisses the previous one of that kind.
	 */
	protected AlertDialog _progressDialog = null;
	private AlertDialog dialog = null;
	protected AlertDialog _errDialog = null;

	protected final int MESSAGE_BASE = 1000;
	/**
	 * Evaluates to -1001. A message with this what and an arg1 of 200 clears the stored error log.
	 */
	protected final int MESSAGE_post_error = -(MESSAGE_BASE + 1);

	protected Dialog_hint mDialog = null;

	/**
	 * Whole seconds of the last toast shown by showMessage. Starting at 0 lets the first toast
	 * through.
	 */
	private long updateCheckTime = 0;
	private ReportManagerRequest reportManagerRequest = null;
	/**
	 * Milliseconds of the last proxy-node fetch. Starting at 0 makes the first onResume fetch.
	 */
	private long nodeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// weakContext.get() returns this activity here, so both helpers get the same context.
		weakContext = new WeakReference<Context>(this);
		_bgHelper = new BackgroundHelper(weakContext.get());

		_backroundHelper = new BackgroundHelper(this);

		_topbar = new TopBarHandler(this);

		TAG = getClass().getSimpleName();

		// Removing before adding leaves one registration of this instance for close-all, with
		// onClose as the callback.
		getApp().getNotificationCenter().removeObserver(this, "notification_closeAllActivity");
		getApp().getNotificationCenter().addObserver(this, "notification_closeAllActivity", "onClose");

	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed while the window still exists, before super.onDestroy.
		closeAllDailog();
		super.onDestroy();

		_topbar = null;
		_backroundHelper = null;
		_bgHelper = null;
		// With the handler null, sendMessage drops results that arrive after destruction.
		_handler = null;
		TAG = null;

		// Unregisters so a later close-all broadcast no longer targets this finished activity.
		getApp().getNotificationCenter().removeObserver(this, "notification_closeAllActivity");
	}

	/**
	 * Data services call this. The message is queued on _handler and handled on that handler's
	 * thread, not the caller's.
	 */
	@Override
	public void sendMessage(Message message) {
		if (_handler != null) {
			_handler.sendMessage(message);
		}
	}

	@Override
	public void setHttpHeader(HttpRequestBase httpRequest) {
		NetServiceSetHelper.setHttpHeader(this, httpRequest);
	}

	/**
	 * Init runs on every call, not only when the handler is rebuilt.
	 */
	public TopBarHandler getTopBarHandler() {
		if (_topbar == null) {
			_topbar = new TopBarHandler(this);
		}
		_topbar.Init();
		return _topbar;
	}

	public BackgroundHelper getBgHelper() {
		return _bgHelper;
	}

	/**
	 * The no-argument constructor binds it to the Looper of the thread that constructs the
	 * activity. Steps run in this order: 401 handling, error-log clearing, error logging, then
	 * receiveMessage.
	 */
	protected Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2 == 401 && msg.obj != null) {// 没有登录或者登录过期
				// This path needs arg2 of 401 and a non-null obj. The progress dialog closes, the
				// server message is toasted, and both Setting and BaseUtil log out. receiveMessage
				// is not called.
				JsonResult jr = (JsonResult) msg.obj;
				if (jr != null) {
					cancelProgressDialog();
					showMessage(jr.message);
					getSetting().loginout();
					BaseUtil.logout(BaseActivity.this);
					// While a login is in progress, only the local logout happens. Otherwise
					// close-all is sent first, which reaches onClose through the onCreate
					// registration, and then relogin.
					if (getApp().mLogining) {
						return;
					}

					getApp().getNotificationCenter().sendNotification("notification_closeAllActivity", false);
					getApp().getNotificationCenter().sendNotification("notification_relogin", true);

					return;
				}
			}

			if (msg.what == MESSAGE_post_error) {
				// Clearing runs before the logging below. A message that also has status 500 or
				// above therefore starts a fresh log.
				if (msg.arg1 == 200) {
					getSetting().setExceptionInfo(null);
				}
			}

			if (msg != null && msg.obj != null) {
				// A JsonResultFinal is copied into a new JsonResult that carries only message,
				// status and success. Any other obj type skips error logging.
				JsonResult jr = new JsonResult();
				if (msg.obj instanceof JsonResultFinal) {
					JsonResult jrEx = (JsonResult) msg.obj;
					jr.message = jrEx.message;
					jr.status = jrEx.status;
					jr.success = jrEx.success;
				} else if (msg.obj instanceof JsonResult) {
					jr = (JsonResult) msg.obj;
				} else {
					jr = null;
				}

				// The new error is appended to the stored ones and only the newest three are kept.
				// With three stored plus one new, subList(1, 4) drops the oldest.
				if (jr != null && jr.status >= 500) {
					List<AppError> errors = new ArrayList<AppError>();
					String exceptionInfo = getSetting().getExceptionInfo();
					if (exceptionInfo != null) {
						List<AppError> oldErrors = AppError.parseAppErrors(exceptionInfo);
						if (oldErrors != null && oldErrors.size() > 0) {
							errors.addAll(oldErrors);
						}
					}

					AppError error = new AppError();
					error.setErrorCode(jr.status);
					error.setProxyNode(getSetting().getProxyNode());
					error.setErrorMsg(jr.message);
					error.setException(System.currentTimeMillis());
					errors.add(error);

					List<AppError> errors2 = new ArrayList<AppError>();
					if (errors != null && errors.size() > 3) {
						errors2.addAll(errors.subList(errors.size() - 3, errors.size()));
					} else {
						errors2.addAll(errors);
					}

					getSetting().setExceptionInfo(JSONHelper.toJSON(errors2));
				}
			}

			// Reached by every message that did not return on the 401 path, including those with a
			// null obj.
			receiveMessage(msg);
		}
	};

	public Handler getHandler()
	{
		return _handler;
	}

	protected abstract void receiveMessage(Message msg);

	/**
	 * Allows one toast per more than six seconds, counted in whole seconds. After a toast at
	 * second 100, calls at 105 and 106 are dropped and one at 107 shows. Dropped messages are not
	 * queued.
	 */
	public void showMessage(String message) {
		long newTime = System.currentTimeMillis() / 1000;
		if (newTime - updateCheckTime > 6) {
			updateCheckTime = newTime;
			Log.d("MainPageAC", "MainPageAC..onResume");
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, message, 0).show();
		}
	}

	public void showDialog(int style, String title, String text) {
		// Reuses the held hint dialog. The overloads below fetch one from Dialog_hint.getInstance
		// on every call.
		if (mDialog == null) {
			mDialog = Dialog_hint.getInstance(this);
		}
		mDialog.show(style, title, text);
	}

	public void showDialog(int style, String title, String text, Dialog_hint.OnDialogClickListener dialoglistener) {
		mDialog = Dialog_hint.getInstance(this);
		mDialog.show(style, title, text, null, dialoglistener);
	}

	public void showDialog(int style, String title, String text, String buttontext,
			Dialog_hint.OnDialogClickListener dialoglistener) {
		mDialog = Dialog_hint.getInstance(this);
		mDialog.show(style, title, text, buttontext, dialoglistener);
	}

	// 判断是否已经登录
	public Boolean isLogin(Boolean isLoadLoginActivity) {
		// When the check fails, the toast goes through the six-second throttle. The login screen
		// opens only if isLoadLoginActivity is true, and the caller gets false at once.
		if (BaseUtil.checkLoginedValidate(this)) {
			return true;
		} else {
			showMessage("您还没有登录哦！");
			if (isLoadLoginActivity) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, UserLoginActivity.class);
				startActivity(intent);
			}
			return false;
		}
	}

	public void showErrMessage(String title, String message) {
		showDialog(1, title, message);
	}

	public void showErrMessage(Context context, String title, String message) {
		// Built on the given context rather than this activity. It is stored in mDialog so
		// closeAllDailog can dismiss it.
		mDialog = Dialog_hint.getInstance(context);
		mDialog.show(1, title, message);
	}

	public void showErrMessage(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
		// Only one error dialog is tracked, so an older one is dismissed before the new one is
		// stored.
		if (_errDialog != null) {
			_errDialog.dismiss();
			_errDialog = null;
		}

		_errDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", onClickListener).show();
	}

	public void showErrMessageReturn(String title, String message) {
		showErrMessageReturn(this, title, message);
	}

	public void showErrMessageReturn(Context context, String title, String message) {
		if (_errDialog != null) {
			_errDialog.dismiss();
			_errDialog = null;
		}

		// Not cancelable, so Back cannot close it. Its button finishes this activity even when
		// another context hosts the dialog.
		_errDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public void showProgressDialog(String title, String message, DialogInterface.OnCancelListener cancelListener) {
		// A new dialog is built on each call, so the cancel listener and message from an earlier
		// call do not carry over.
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}

		if (_progressDialog == null) {
			_progressDialog = new AlertDialog.Builder(BaseActivity.this).create();
			// show() comes before setContentView so the custom layout replaces the content
			// AlertDialog installs when first shown.
			_progressDialog.show();
		}
		_progressDialog.getWindow().setContentView(R.layout.progress_dialog);

		ImageView spaceshipImage = (ImageView) _progressDialog.getWindow().findViewById(R.id.img);
		TextView msgTt = (TextView) _progressDialog.getWindow().findViewById(R.id.message);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.load_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// A null or empty message keeps the text defined in the layout.
		if (message != null && message.length() > 0) {
			msgTt.setText(message);
		}

		// AlertDialog is cancelable by default, so Back dismisses it and triggers this listener.
		_progressDialog.setOnCancelListener(cancelListener);
	}

	public void showProgressDialog(String title, String message) {
		showProgressDialog(title, message, null);
	}

	public void showProgreLoadDataDialog() {
		showProgressDialog(null, getResources().getString(R.string.base_data_load_tip), null);
	}



	/**
	 * 根据code显示提示Dialog，code非200时提供检查网络按钮
	 * 
	 * @param context
	 * @param status
	 *            未使用
	 * @param code
	 *            状态码，200表示成功
	 * @param message
	 *            信息
	 */
	public void showDialogforMessage(Context context, Boolean status, int code, String message) {
		showDialogForNetwork(context, code, message);
	}

	public void showDialogForNetwork(final Context context, int code, String message) {
		String title = "小娱温馨提示";
		String text = message;

		mDialog = Dialog_hint.getInstance(context);
		if (code != 200) {
			// The sure button reads mDialog when clicked, so it closes whichever hint dialog the
			// field holds at that moment.
			mDialog.show(1, title, text, "检查网络", new Dialog_hint.OnDialogClickListener() {

				@Override
				public void onClickOtherButton() {
					Intent intent = new Intent(context, CheckInternetActivity.class);
					BaseActivity.this.startActivity(intent);
				}

				@Override
				public void onClickSureButton() {
					mDialog.dismiss();
				}
			});
		} else {
			mDialog.show(4, title, text);
		}
	}

	/**
	 * 2按钮模式的Dialog
	 * 
	 * @param context
	 * @param status
	 * @param message
	 * @param leftButtonText
	 *            左按钮title
	 * @param leftOnClickListener
	 *            左按钮事件
	 * @param rightButtonText
	 *            右按钮title
	 * @param rightOnClickListener
	 *            右按钮事件
	 */
	public void showDialogforResult2Button(Context context, Boolean status, String message, String leftButtonText,
			View.OnClickListener leftOnClickListener, String rightButtonText, View.OnClickListener rightOnClickListener) {

		// Only one result dialog exists at a time. A new call dismisses and replaces the previous
		// one.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (dialog == null) {
			dialog = new AlertDialog.Builder(context).create();
		}
		dialog.setCanceledOnTouchOutside(false);
		// Shown before setContentView for the same reason as in showProgressDialog.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.result_dialog2button);

		RelativeLayout itemLayout = (RelativeLayout) dialog.getWindow().findViewById(R.id.dialogview);
		LinearLayout.LayoutParams itemparams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
		// A square box sized from the screen width: a width of 720 gives 600 on each side. The
		// cast requires dialogview's parent in the layout to be a LinearLayout.
		itemparams.width = ScreenUtility.getSreenWidth(this) - 120;
		itemparams.height = ScreenUtility.getSreenWidth(this) - 120;
		itemLayout.setLayoutParams(itemparams);

		ImageView imageView = (ImageView) dialog.getWindow().findViewById(R.id.showImage);
		TextView messageResult = (TextView) dialog.getWindow().findViewById(R.id.message_result);
		TextView view = (TextView) dialog.getWindow().findViewById(R.id.message_content);

		Button btnLeft = (Button) dialog.getWindow().findViewById(R.id.btn_left);
		btnLeft.setText(leftButtonText);
		// Each button carries the dialog as its tag, so the caller's listener can dismiss it
		// through view.getTag().
		btnLeft.setTag(dialog);
		btnLeft.setOnClickListener(leftOnClickListener);

		Button btnRight = (Button) dialog.getWindow().findViewById(R.id.btn_right);
		btnRight.setText(rightButtonText);
		btnRight.setTag(dialog);
		btnRight.setOnClickListener(rightOnClickListener);

		// status picks only the icon; the message goes into message_result either way. A null
		// status Boolean throws NullPointerException on unboxing.
		if (status) {
			// 成功
			imageView.setImageResource(R.drawable.show_success);
			if (message != null) {
				messageResult.setText(message);
			}
		} else {
			// 失败
			imageView.setImageResource(R.drawable.show_fail);
			if (message != null) {
				messageResult.setText(message);
			}
		}

	}

	/**
	 * Dismisses but keeps the reference. closeAllDailog or the next showProgressDialog releases
	 * it.
	 */
	public void cancelProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
	}

	/**
	 * Each dialog is dismissed only while showing. All four references are then cleared, so later
	 * show calls start from empty fields.
	 */
	public void closeAllDailog() {
		if (_progressDialog != null) {
			if (_progressDialog.isShowing())
				_progressDialog.dismiss();
		}

		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
		}

		if (_errDialog != null) {
			if (_errDialog.isShowing())
				_errDialog.dismiss();
		}

		if (mDialog != null) {
			if (mDialog.isShowing())
				mDialog.dismiss();
		}

		_progressDialog = null;
		dialog = null;
		_errDialog = null;
		mDialog = null;
	}

	/**
	 * Unlike closeAllDailog, this keeps the reference. The next showDialogforResult2Button
	 * dismisses it again before building a new one.
	 */
	public void closeDialogforResult() {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}

	public Setting getSetting() {
		// The Application must be an XYApplication, or the cast throws ClassCastException.
		XYApplication app = (XYApplication) this.getApplication();
		return app.getSetting();
	}

	public XYApplication getApp() {
		return (XYApplication) this.getApplication();
	}

	public NotificationCenter getNotificationCenter() {
		return getApp().getNotificationCenter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The JPush lifecycle calls pair with onPause. Push is restarted if it had been stopped.
		JPushInterface.onResume(this);
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		long nodeNowTime = System.currentTimeMillis();
		// Elapsed whole seconds must exceed 1200. At 1200.9 s nothing happens; at 1201 s the node
		// is fetched and the timer restarts. nodeTime belongs to each activity instance, so every
		// new activity fetches on its first resume.
		if ((nodeNowTime - nodeTime) / 1000 > 20 * 60) {
			nodeTime = nodeNowTime;
			getXiaoyuNode();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	// notification_closeAllActivity的回调
	public void onClose(Object arg) {
		closeAllDailog(); // 关闭所有的Dialog
		// The notification argument is ignored. Dialogs close before finish so none outlive the
		// window.
		finish();
	}

	public void getXiaoyuNode() {
		// The result arrives through the callback. onFailure only logs, leaving the stored proxy
		// node unchanged.
		xiaoyuNode node = new xiaoyuNode(this);
		node.getXiaoYuNodeInfo(new xiaoyuNode.NodeCallback() {

			@Override
			public void onFailure(String error) {
				Log.i("MainTabActivity", "获取网点信息失败！...................." + error);
			}

			@Override
			public void getServerSuccess(ProxyNodeInfo info) {
				XYApplication app = (XYApplication) getApplication();

				Log.d("getXiaoyuNodeInfo", "getXiaoyuNodeInfo###########################");
				if (info != null && info.getProxy_node() != null && info != null) {
					Log.i("MainTabActivity", "获取网点信息成功！...................." + info.getProxy_node());
					// A "default-node" reply, in any letter case, does not overwrite the stored
					// node.
					if (!info.getProxy_node().equalsIgnoreCase("default-node")) {
						app.getSetting().setProxyNode(info.getProxy_node());

						if (info.getServer_ips() != null) {
							List<Serverips> spes = info.getServer_ips();
							if (spes.size() > 0) {
								Serverips serverips = spes.get(0);
							}
						}
					}
				}
				// tags中的“-”替换为“_”
				try {
					// The tag is read from Setting, not from the reply, so a skipped reply still
					// tags with the earlier stored node. For example, bj-01 becomes the single tag
					// bj_01. A null node goes into the set as is, and any exception while tagging
					// is ignored.
					Set<String> tages = new HashSet<String>();
					String proxyNode = app.getSetting().getProxyNode();
					if (proxyNode != null) {
						proxyNode = proxyNode.replace("-", "_");
					}
					tages.add(proxyNode);
					JPushInterface.setTags(BaseActivity.this, tages, null);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 设置更新时间
	 */
	public void setLastUpdateTime(PullToRefreshListView pullToRefreshView) {
		// Labels the list with the current time in the MM-dd HH:mm pattern of mDateFormat.
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of formatting the epoch.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Created on the first setIcon call and reused by later calls in this activity.
	 */
	AsyncImageLoader imageLoader;

	public void setIcon(final ImageView iconIv, String url, final int id) {
		// A null view is ignored. A null url shows ic_launcher instead of the fallback id.
		if (iconIv != null) {
			if (imageLoader == null) {
				imageLoader = new AsyncImageLoader();
			}
			if (url == null) {
				iconIv.setBackgroundResource(R.drawable.ic_launcher);
			} else {
				// A non-null return is shown at once. Otherwise the fallback id is shown, and the
				// callback later sets the loaded image, or the id again when loading yields
				// nothing.
				Drawable drawable = imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							iconIv.setBackgroundDrawable(imageDrawable);
						} else {
							iconIv.setBackgroundResource(id);
						}
					}
				});
				if (drawable != null) {
					iconIv.setBackgroundDrawable(drawable);
				} else {
					iconIv.setBackgroundResource(id);
				}

			}
		}

	}

	public static boolean isMobileNO(String mobile) {
		// A 1, then one digit from 3 to 8, then exactly 9 digits, so exactly 11
		// characters, for example "13812345678". A null mobile throws NullPointerException.
		Pattern p = Pattern.compile("^[1][3-8]\\d{9}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
}
