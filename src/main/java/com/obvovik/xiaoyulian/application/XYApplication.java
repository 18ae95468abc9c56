/*
 * Android application class that, at startup, reads the stored notification preference, starts
 * JPush, registers a push alias and tags taken from the saved settings, and installs a custom
 * notification layout. It also acts as a shared holder: helper objects such as settings,
 * notification center, Wi-Fi, download and APK managers are built on their first getter call and
 * then reused. Other code reads and writes its public flags directly, and reaches the instance
 * through the static getAppdata.
 */
package com.obvovik.xiaoyulian.application;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.obvovik.downloadmanager.APKFileManager;
import com.obvovik.downloadmanager.DownloadManager;
import com.obvovik.notification.NotificationCenter;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.setting.Setting;
import com.obvovik.xiaoyulian.wifi.XiaoyuWifiManager;

import java.util.HashSet;
import java.util.Set;

public class XYApplication extends Application {

    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    private Setting setting = null;

    private NotificationCenter notificationCenter = null;
    private XiaoyuWifiManager xiaoyuWifiManager = null;
    private DownloadManager downloadManager;
    private APKFileManager apkFileManager;
    /**
     * Static, so the context cached by getContext on its first call is shared by every instance.
     */
    private static Context mContext;

    public Boolean mExit = false;
    public Boolean mLogining = false;

    public int appStart = 1;
    public boolean isInternet = false;

    public String xiaoyuleverifyKey = null;

    public int isOpenWifi = 0; // 控制用户是否进行过WIFI开启
    public int wifiConnectstate = 3;// wifi连接状态
    public int xiaoyuWifiState = 0;// 是否建立小宇WIFI连接
    public boolean bExitWithHome = false;
    public boolean bInternet = false;
    /**
     * One LayoutParams object, created with the application; every caller of getLayoutParams gets
     * this same object and sees changes made by others.
     */
    private WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getLayoutParams() {
        return wmlp;
    }

    public boolean blIsShowNotification = true;

    /**
     * Set only at the end of onCreate or through setAppdata, so getAppdata returns null before
     * that.
     */
    private static XYApplication appdata;

    public static XYApplication getAppdata() {
        return appdata;
    }

    public static void setAppdata(XYApplication appdata) {
        XYApplication.appdata = appdata;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses a fresh Setting here instead of the cached one from getSetting.
        blIsShowNotification = new Setting(getApplicationContext()).getIsShowNotification();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // Any exception while reading settings or registering alias and tags is swallowed, so
        // startup still reaches the notification builder setup.
        try {
            Set<String> tages = new HashSet<String>();
            String nodeName = getSetting().getProxyNode();

            if (null != nodeName) {
                // Hyphens become underscores, e.g. "a-b" becomes "a_b"; when the node name is
                // null, a null entry is still added to the tag set.
                nodeName = nodeName.replace("-", "_");
            }
            tages.add(nodeName);
            String alias = getSetting().getUserId() + "";
            // The user id is turned into a string by concatenating it with an empty string, and no
            // result callback is passed.
            JPushInterface.setAlias(this, getSetting().getUserId() + "", null);
            JPushInterface.setTags(this, tages, null);
        }catch (Exception e){

        }
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
                this, R.layout.customer_notitfication_layout, R.id.icon,
                R.id.title, R.id.text);
        // 指定定制的 Notification Layout
        // 指定最顶层状态栏小图标
        builder.statusBarDrawable = R.drawable.logo;
        // 指定下拉状态栏时显示的通知图标
        builder.layoutIconDrawable = R.drawable.logo;
        // The custom builder is registered under builder id 1.
        JPushInterface.setPushNotificationBuilder(1, builder);
        // Assigned last, so getAppdata stays null while the earlier startup steps run.
        appdata = this;
    }

    /**
     * Creates the Setting on first use, with this application as its context, and returns the
     * cached one after that.
     */
    public Setting getSetting() {

        if (setting == null) {
            setting = new Setting(this);
        }
        return setting;
    }

    public Context getContext() {
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        return mContext;
    }

    public NotificationCenter getNotificationCenter() {
        if (notificationCenter == null) {
            notificationCenter = new NotificationCenter();
        }
        return notificationCenter;
    }

    public XiaoyuWifiManager getXiaoyuWifiManager() {
        if (xiaoyuWifiManager == null) {
            xiaoyuWifiManager = new XiaoyuWifiManager(this);
        }
        return xiaoyuWifiManager;
    }

    public DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            // Receives both the cached application context and this application instance.
            downloadManager = new DownloadManager(getContext(), this);
        }
        return downloadManager;
    }

    public APKFileManager getAPKFileManager() {
        if (apkFileManager == null) {
            apkFileManager = new APKFileManager(getContext());
        }
        return apkFileManager;
    }
}
