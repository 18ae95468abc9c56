/*
 * Collects device and network figures, shows them as text, and lets the user add a note and post
 * everything as a report. The figures come from external-storage StatFs, ActivityManager together
 * with /proc/meminfo, the current Wi-Fi connection, and "netspeed" and "cpu" intent extras set by
 * the launching screen. All of them are read once, from init during onCreate. Submitting reads the
 * displayed strings back, so the report carries formatted text rather than raw numbers. The server
 * reply reaches receiveMessage and is matched by Message_REPORT, and a success dialog appears only
 * for status 200.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.wifi.XiaoyuWifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class Home_cheack_report_Activity extends BaseActivity implements
		OnClickListener {
	private XiaoyuWifiManager xiaoyuWifiManager = null;
	private TextView cpuTextView, memoryTextView, wifiqualityTextView,
			wifispeedTextView, netspeedTextView, sdcardTextView;
	private Button submit_report_btn;
	private EditText contentEditText;
	private WifiInfo wifiInfo;
	private NetWorkManagerRequest netWorkManagerRequest = null;
	/**
	 * Passed to postReport and compared with msg.what in receiveMessage, so both places must use
	 * the same value.
	 */
	private final int Message_REPORT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set, so this comes ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_test_report);
		init();
		initNavigationBar();
	}

	private void initNavigationBar() {
		getTopBarHandler().setMidTitle("检测报告");
	}

	private void init() {
		cpuTextView = (TextView) findViewById(R.id.cpu_text);
		memoryTextView = (TextView) findViewById(R.id.memory_text);
		wifiqualityTextView = (TextView) findViewById(R.id.wifiquality_text);
		wifispeedTextView = (TextView) findViewById(R.id.wifispeed_text);
		netspeedTextView = (TextView) findViewById(R.id.netspeed_text);
		contentEditText = (EditText) findViewById(R.id.content_text);
		sdcardTextView = (TextView) findViewById(R.id.sd_text);
		submit_report_btn = (Button) findViewById(R.id.submit_report_btn);
		xiaoyuWifiManager = new XiaoyuWifiManager(Home_cheack_report_Activity.this);
		// Each of the four readers below fills its own TextView once. Nothing refreshes them while
		// the screen stays open.
		submit_report_btn.setOnClickListener(this);
		getSDMessage();// sd卡剩余可用内存
		getAvailMemory();// 手机内存
		wifiSignalAndwifispeed();
		netSpeedAndCPU();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_report_btn:
			String cpu = cpuTextView.getText().toString();
			String memory = memoryTextView.getText().toString();
			String wifiquality = wifiqualityTextView.getText().toString();
			String wifispeed = wifispeedTextView.getText().toString();
			String netspeed = netspeedTextView.getText().toString();
			String content = contentEditText.getText().toString();
			String sdcard = sdcardTextView.getText().toString();
			// The values sent are exactly what the TextViews show, for example "3.5G/7.2G" or
			// "12.3%", along with the user's note.
			getNetWorkManagerRequest().postReport(Message_REPORT, cpu, memory,
					sdcard, wifispeed, netspeed, wifiquality, content);
			break;
		}
	}

	/**
	 * 将得到的值转换成GB显示
	 * 
	 * @param size
	 * @return
	 */
	private String changeString(Long size) {
		// Example: 3758096384 bytes gives Totalkb 3670016, mb 3584 % 1024 = 512, g 3, and mb * 10 /
		// 1024 = 5, so "3.5G". size must not be null because it is unboxed.
		long Totalkb = size / 1024;
		long mb = Totalkb / 1024 % 1024;
		long g = Totalkb / 1024 / 1024;
		return g + "." + mb * 10 / 1024 + "G";
	}

	/**
	 * 判断sd卡是否存在
	 * 
	 * @return
	 */
	private boolean ExistSDCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	private void getSDMessage() {
		String sDcardState = Environment.getExternalStorageState();
		// When storage is not mounted, a toast is shown and the SD TextView keeps its layout text.
		if (ExistSDCard()) {
			if (android.os.Environment.MEDIA_MOUNTED.equals(sDcardState)) {
				// 取得sdcard文件路径
				File pathFile = Environment.getExternalStorageDirectory();
				android.os.StatFs statfs = new android.os.StatFs(
						pathFile.getPath());
				// 获取SDCard上BLOCK总数
				long nTotalBlocks = statfs.getBlockCount();
				// 获取SDCard上每个block的SIZE
				long nBlocSize = statfs.getBlockSize();
				// 获取可供程序使用的Block的数量
				long nAvailaBlock = statfs.getAvailableBlocks();
				// 计算 SDCard 剩余大小
				long nSDFreeSize = nAvailaBlock * nBlocSize;
				// Free space is available blocks times block size and total is all blocks times
				// block size, both shown through changeString as "free/total".
				sdcardTextView.setText(changeString(nSDFreeSize) + "/"
						+ changeString(nTotalBlocks * nBlocSize));
			}
		} else {
			Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
		}

	}

	private void getAvailMemory() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// mi.availMem; 当前系统的可用内存
		long getTotalMemory = getTotalMemory();
		// Available memory comes from ActivityManager and total memory from /proc/meminfo, and
		// both are formatted as "available／total".
		memoryTextView.setText(Formatter.formatFileSize(
				getBaseContext(), mi.availMem)
				+ "／"
				+ Formatter.formatFileSize(getBaseContext(), getTotalMemory));// 将获取的内存大小规格化
	}

	long total = 0;
	long idle = 0;
	double usage = 0.0;

	/**
	 * 获得手机总大小内存
	 */
	private Long getTotalMemory() {
		long initial_memory = 0l;
		try {
			File file = new File("/proc/meminfo");
			FileReader fr = new FileReader(file);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			// Only the first line is read. Its second whitespace-separated token is the size in
			// kB, so "MemTotal: 3854420 kB" gives 3854420 * 1024 = 3946926080 bytes.
			String mTotal = localBufferedReader.readLine();// meminfo的第一行
			String[] array = mTotal.split("\\s+");

			for (String num : array) {
				Log.i(mTotal, num + "\t");
			}
			// An IOException leaves the result at 0. Other exceptions, such as a non-numeric
			// token, are not caught here.
			initial_memory = Long.valueOf(array[1]).longValue() * 1024;
			localBufferedReader.close();

		} catch (IOException e) {
		}
		return initial_memory;
	}

	private void wifiSignalAndwifispeed() {
		wifiInfo = xiaoyuWifiManager.getConnectionInfo();
		// Without connection info, both Wi-Fi fields show zero values.
		if (wifiInfo != null) {
			wifiqualityTextView.setText(xiaoyuWifiManager
					.calculateSignalPercent(wifiInfo.getRssi()) + "%");
			wifispeedTextView.setText(wifiInfo.getLinkSpeed() + "Mbps");
		} else {
			wifiqualityTextView.setText("0%");
			wifispeedTextView.setText("0Mbps");
		}
	}

	private void netSpeedAndCPU() {
		Intent mIntent = getIntent();
		// The caller's netspeed is in KB/s, and both extras default to 0 when they are absent.
		int netspeed = mIntent.getIntExtra("netspeed", 0);
		final double cpu = mIntent.getDoubleExtra("cpu", 0.0);
		// "0.0" keeps exactly one decimal and a leading zero: 12.34 shows as "12.3%", 0.5 as "0.5%".
		DecimalFormat df = new DecimalFormat("0.0");
		Log.d("", "pppppppp======" + netspeed);
		Log.d("", "c==========" + cpu);
		String sp = "0";
		// Below 1024 the raw number is shown, for example "1000KB/s". From 1024 up it is converted
		// to M/s with two decimals: 1536 gives round(1.5 * 100) / 100 = "1.5M/s".
		if (netspeed < 1024) {
			sp = (netspeed) + "KB/s";

		} else if (netspeed >= 1024) {
			sp = Math.round(netspeed / 1024.0 * 100) / 100.0f + "M/s";
		}
		netspeedTextView.setText(sp);
		cpuTextView.setText(df.format(cpu) + "%");
	}

	/**
	 * Created on first use and reused, so repeated submits go through one request object.
	 */
	private NetWorkManagerRequest getNetWorkManagerRequest() {

		if (netWorkManagerRequest == null) {
			netWorkManagerRequest = new NetWorkManagerRequest(Home_cheack_report_Activity.this);
		}
		return netWorkManagerRequest;
	}

	@Override
	protected void receiveMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case Message_REPORT:
			if (paramMessage.obj != null) {
				JsonResult jr = (JsonResult) paramMessage.obj;
				if (jr != null) {
					if (jr.status == 200) {
						// The custom layout is installed after show(), because the alert builds
						// its own content when first shown and would otherwise replace it.
						final AlertDialog dlg = new AlertDialog.Builder(
								Home_cheack_report_Activity.this).create();
						dlg.show();
						Window window = dlg.getWindow();
						window.setContentView(R.layout.exit_dialog);
						dlg.setCanceledOnTouchOutside(false);
						Button cancel_btn = (Button) window
								.findViewById(R.id.cancel_btn);
						// The shared exit_dialog layout is reused as a success notice, with its
						// cancel button hidden and its result image revealed.
						cancel_btn.setVisibility(View.GONE);
						TextView report = (TextView) window
								.findViewById(R.id.report_text);
						report.setText("提交成功");
						report.setTextColor(getResources().getColor(R.color.green));
						ImageView reportimg = (ImageView) window
								.findViewById(R.id.report_img);
						reportimg.setVisibility(View.VISIBLE);
						Button exit_btn = (Button) window
								.findViewById(R.id.exit_btn);
						exit_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closing the notice also clears the note, so the next report
								// starts empty.
								dlg.dismiss();
								contentEditText.setText("");
							}
						});
					}

				}
			}
			break;

		default:
			break;
		}
	}
}
