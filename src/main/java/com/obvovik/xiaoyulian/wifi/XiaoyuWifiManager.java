/*
 * Wraps a WifiAdmin helper with operations for finding and joining the device's own hotspot, plus
 * generic scan, connect, saved-network and remove calls. The hotspot name in use is a static field
 * shared by all instances. isExsitsXiaoyuWifi sets it to whichever of two built-in names appears
 * in the scan list, and connectedXiaoyuWifi and isConnectedXiaoyuWifi then act on that name, so
 * the check should come first. setWifiListener registers a WifiConnectChangedReceiver on the
 * stored context to report changes as WIFIState codes. Most wrappers return a fallback such as
 * false, -1, 0 or null when wifiAdmin is null.
 */
package com.obvovik.xiaoyulian.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 小屿wifi管理类
 */
public class XiaoyuWifiManager {

    /**wifi连接状态定义 */
    public static final class WIFIState
    {
        /** wifi已关闭*/
        public static final int WIFIState_wificlosed = 0x00;
        /** wifi开启中*/
        public static final int WIFIState_wifiopening  = 0x01;
        /** wifi已开启*/
        public static final int WIFIState_wifiopened   = 0x02;
        /** wifi已连接*/
        public static final int WIFIState_connected    = 0x03;
        /** wifi已断开*/
        public static final int WIFIState_disconnected = 0x04;
        /** wifi连接中*/
        public static final int WIFIState_connecting   = 0x05;
    };


    /**
     * isExsitsXiaoyuWifi searches for this name first, and it is also the starting value of the
     * current name. The second name is tried only when this one is absent.
     */
    private static final String XIAOYUWIFINAME = "xiaoyu";    //小屿WIFI热点名字
    private static final String XIAOYUWIFINAME2 = "@XiaoYu-WiFi";   //小屿WIFI热点名字

    /**
     * wifi监听器的定义，用于在不同Activity中监听Wifi的广播消息处理
     */
    public interface WifiListener {
        /**
         * state is one of the WIFIState codes. extraInfo is null except for connecting and
         * connected events.
         */
        void onWifiListenerWifiChange(int state, NetworkInfo.DetailedState detailedSate, String extraInfo);
    };

    /**
     * Because this is static, a name chosen through one instance applies to every instance until
     * it is changed again.
     */
    private static String CurrentXiaoYuWifiName = XIAOYUWIFINAME;//当前连接的小屿Wifi名称，作为全局变量存在
    private WifiAdmin wifiAdmin = null;
    private Context context = null;
    private WifiConnectChangedReceiver netWorkChangeReceiver = null;//广播进行注册和反注册

    //wifi是否需要断开
    public static boolean NeedeDisconnected = false;

    /**
     * 构造函数，需要传递当前依赖的Context对象
     */
    public XiaoyuWifiManager(Context context) {
        this.context = context;
        wifiAdmin = new WifiAdmin(context);
    }
    /**
     * 设置小屿菜单设备的wifi名称
     */
    public void setCurrentXiaoYuWifiName( String wifiName)
    {
        CurrentXiaoYuWifiName =wifiName;
    }
    /**
     * 获取小屿菜单设备的wifi名称
     */
    public String getCurrentXiaoYuWifiName()
    {
        return CurrentXiaoYuWifiName ;
    }

    /**
     * 本地Wifi是否可用(手机WIFI开关是否开启)
     */
    public boolean isWiFiEnable() {
        if (wifiAdmin == null) {
            return false;
        }
        return wifiAdmin.isWiFiEnable();
    }

    /**
     * 设置当前工程对应的Wifi状态监听器，InWifiListener为null时，则解除注册。
     */
    public void setWifiListener(WifiListener InWifiListener) {
        // A null listener unregisters any receiver and stops callbacks. A non-null listener
        // replaces the previous receiver, so at most one is registered per instance. Clear it
        // before the context is destroyed, because Android reports receivers left registered.
        if (InWifiListener == null) {
            if (null != netWorkChangeReceiver) {
                context.unregisterReceiver(netWorkChangeReceiver);
                netWorkChangeReceiver = null;
            }
        } else {
            // With no helper, the new listener is ignored and any old receiver stays registered.
            if (wifiAdmin == null) {
                return;
            }
            // 我们指定匹配系统网络状态改变
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 网络状态标志改变的广播 系统正在尝试连接或关闭wifi网
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // Wifi状态改变的广播
            // The receiver handles only the two WifiManager actions, so this broadcast is
            // delivered but produces no callback.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            if (null != netWorkChangeReceiver) {
                context.unregisterReceiver(netWorkChangeReceiver);
                netWorkChangeReceiver = null;
            }
            netWorkChangeReceiver = new WifiConnectChangedReceiver(InWifiListener);
            context.registerReceiver(netWorkChangeReceiver, intentFilter);
        }
    }

    /**
     * 检查当前Wifi状态，返回状态值
     */
    public int checkWifiState() {
        if (wifiAdmin == null) {
            return -1;
        }
        return wifiAdmin.checkWifiState();
    }

    /**
     * 打开Wifi的api
     */
    public boolean openWifi() {
        if (wifiAdmin == null) {
            return false;
        }
        return wifiAdmin.openWifi();
    }

    /**
     * 关闭Wifi的api
     */
    public boolean closeWifi() {
        if (wifiAdmin == null) {
            // Reports success when there is no helper, unlike openWifi, which reports false.
            return true;
        }
        return wifiAdmin.closeWifi();
    }

    /**
     * 判断是否存在小屿设备Wifi热点
     */
    public boolean isExsitsXiaoyuWifi() {
        // The first built-in name is checked before the second, so when both are in range the
        // first wins and becomes the current name. When neither is found, the current name is left
        // unchanged.
        if (null != wifiAdmin) {
            boolean ref = wifiAdmin.IsExsitsInWifiList(XIAOYUWIFINAME);
            if (ref) {
                CurrentXiaoYuWifiName=XIAOYUWIFINAME;
                return true;
            } else {
                if (wifiAdmin.IsExsitsInWifiList(XIAOYUWIFINAME2)) {
                    CurrentXiaoYuWifiName=XIAOYUWIFINAME2;
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 判断是否存在某个名称的Wifi热点
     */
    public boolean isExsitsXiaoyuWifi( String SSID) {
        if (null != wifiAdmin) {
            return wifiAdmin.IsExsitsInWifiList(SSID);
        }
        return false;
    }
    /**
     * 获取当前存在WiFi热点名称
     */
    public String getExsitsInWifiList( ) {
        if (null != wifiAdmin) {
            return wifiAdmin.getExsitsInWifiList(XIAOYUWIFINAME2,XIAOYUWIFINAME);
        }
        return null;
    }
    /**
     * 判断是否存在某个名字的wifi
     */
    public boolean exsitsInXiaoYuWifiList( String SSID) {
        if (null != wifiAdmin) {
            return wifiAdmin.exsitsInWifiList(XIAOYUWIFINAME2,XIAOYUWIFINAME,SSID);
        }
        return false;
    }
    /**
     * 连接小屿设备Wifi热点
     */
    public boolean connectedXiaoyuWifi() {
        if (null != wifiAdmin) {
            wifiAdmin.startScan();
            // Connects to the current name as an open network with an empty password. Unless
            // isExsitsXiaoyuWifi or setCurrentXiaoYuWifiName changed it beforehand, this is the
            // first built-in name.
            return connectedWifi(CurrentXiaoYuWifiName,"", WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
        }
        return false;
    }
    /**
     * 连接无密码Wifi热点
     */
    public boolean connectedWifi(String SSID) {
        if (null != wifiAdmin) {
            wifiAdmin.startScan();
            return wifiAdmin.connect(SSID);
        }
        return false;
    }
    /**
     * 连接Wifi热点
     */
    public boolean connectedWifi(String SSID,String password,WifiAdmin.WifiCipherType enCryptoType) {
        if (null != wifiAdmin) {
            wifiAdmin.startScan();
            return wifiAdmin.connect(SSID, password, enCryptoType);
        }
        return false;
    }

    /**
     * 是否连接到小屿设备Wifi热点
     */
    public boolean isConnectedXiaoyuWifi() {
        if (null != wifiAdmin) {
            // Compares against the shared current name, so the result depends on which name was
            // last chosen.
            return wifiAdmin.isConnectedSSIDWifi(CurrentXiaoYuWifiName);// CurrentXiaoYuWifiName是否已经连接上了
        }
        return false;
    }

    /**
     * 得到已经连接wifi名称
     * @return
     */
    public String getCurrentSSID( ) {
        if (null != wifiAdmin) {
            return wifiAdmin.getSSID();
        }else{
            return null;
        }

    }

    /**
     * 检查手机联网状态，即流量是否开启
     */
    public boolean checkOuterNetState() {
        // TODO: make this api
        return false;
    }

    /**
     * 开启手机联网状态，即流量设置
     */
    public boolean startOuterNet() {
        // TODO: make this api
        return false;
    }

    /**
     * 关闭手机联网状态，即流量设置
     */
    public boolean closeOuterNet() {
        // TODO: make this api
        return false;
    }

    /**
     * 获取当前Wifi热点信号强度
     */
    public int calculateSignalLevel(int rssi, int numLevels) {
        if (null != wifiAdmin) {
            return wifiAdmin.calculateSignalLevel(rssi, numLevels);
        } else {
            return 0;
        }
    }
    /**
     * 百分比显示
     */
    public int calculateSignalPercent(int rssi) {
        // Requests 100 levels so the level itself reads as a percentage. Dividing and then
        // multiplying by 100 keeps that same scale.
        return (int) ((double)calculateSignalLevel(rssi, 100) / 100 * 100);// 改成100个等级（百分比）
    }

    /**
     * 返回扫描到的WiFi热点列表
     */
    public List<ScanResult> getExsitsWifiList() {
        // Returns null rather than an empty list when there is no helper, so callers must check
        // for null.
        if (null != wifiAdmin) {
            return wifiAdmin.getExsitsWifiList();
        } else {
            return null;
        }
    }

    /**
     * 返回小屿设备的WiFi热点热点列表
     */
    public List<ScanResult> getSpInWifiList(List<ScanResult> mWifiList,String SSIDPrex,String SSIDOlderPrex) {//返回小屿设备的WiFi热点热点列表
        if (null != wifiAdmin) {

            return wifiAdmin.getSpInWifiList(mWifiList, SSIDPrex,SSIDOlderPrex);
        } else {
            return null;
        }
    }

    /**
     * 获取热点的安全方式
     *
     * @param result
     * @return 安全方式
     */
    public static WifiAdmin.WifiCipherType getSecurity(ScanResult result) {
        // WEP is tested before WPA, so a capabilities string containing both is reported as WEP.
        // For example, "[WPA2-PSK-CCMP][ESS]" gives WPA and "[ESS]" gives NOPASS.
        if (result.capabilities.contains("WEP")) {
            return WifiAdmin.WifiCipherType.WIFICIPHER_WEP;
        } else if (result.capabilities.contains("WPA")) {
            return WifiAdmin.WifiCipherType.WIFICIPHER_WPA;
        }
        return WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS;
    }

     /**
     * 获取已保存网络列表
     * */
    public List<WifiConfiguration> getConfiguration() {
        if (null != wifiAdmin) {
           return  wifiAdmin.getConfiguration();
        } else {
            return null;
        }
    }

    /**
     *  获取已经连接上的wifi信息
     * */
    public WifiInfo getConnectionInfo() {
        if (null != wifiAdmin) {
            return  wifiAdmin.getConnectionInfo();
        } else {
            return null;
        }
    }

    /**
     *  删除指定SSID的wifi
     * */
    public boolean remove(String SSID) {
        if (null != wifiAdmin) {
            return  wifiAdmin.remove(SSID);
        } else {
            return false;
        }
    }
    /**
     *  断开当前wifi
     * */
    public Boolean disConnectionWifi() {
        if (null != wifiAdmin) {
            return  wifiAdmin.disConnectionWifi();
        } else {
            return false;
        }
    }

}
