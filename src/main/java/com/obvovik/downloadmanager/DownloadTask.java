/*
 * Downloads one installer over HTTP on a worker thread, first asking the server for the URL when
 * none is set, and reports to one DownloadTaskListener. TaskLink starts a run and TaskStop ends
 * it. Both share the volatile running token, and a worker may only write progress or report an
 * outcome while it holds the current token. Completion and errors are posted to the main thread;
 * progress from fetch is reported on the worker thread.
 */
package com.obvovik.downloadmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.base.NetServiceSetHelper;
import com.obvovik.xiaoyulian.dataservice.AppRecommendRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * 一个下载任务。状态：3 下载中，2 等待，1 暂停或结束。数据先写入savePath + ".tmp"，
 * 再次开始时从已有字节处续传；完成后由DownloadManager改名并登记安装包。
 */
public class DownloadTask {

	/**
	 * taskComplete and taskErr arrive on the main thread; taskDownload comes from the download
	 * thread, or from the caller of TaskStop.
	 */
	public interface DownloadTaskListener {
		void taskDownload(DownloadTask task);

		void taskComplete(DownloadTask task);

		void taskErr(DownloadTask task, String errMessage);
	}

	public String id;
	public String name;
	public String cover;
	public long totalSize;
	/**
	 * Bytes in the .tmp file so far; fetch resets it from the file length, so a resumed run counts
	 * the earlier bytes.
	 */
	public long currentSize;
	/** 下载地址; 为空时先向服务器按id查询 */
	public String downloadPath;
	public String savePath;
	public int status;

	private DownloadTaskListener listener;
	/** Token of the current run; TaskStop clears it, which ends that run's worker. */
	private volatile Object running;
	private DataServiceListener urlListener;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setListener(DownloadTaskListener listener) {
		this.listener = listener;
	}

	/** 开始或继续下载 */
	public void TaskLink() {
		// A call while a run holds the token does nothing; after TaskStop a new token is made, and
		// the old worker quits at its next chunk because its token no longer matches.
		if (running != null) {
			return;
		}
		final Object token = new Object();
		running = token;
		status = 3;
		if (savePath == null || savePath.length() == 0) {
			// With id "42" the data goes first to SDPATH + App + "42.apk.tmp".
			savePath = DownloadManager.SDPATH + DownloadManager.App + id + ".apk";
		}
		if (downloadPath != null && downloadPath.length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					fetch(token);
				}
			}).start();
			return;
		}
		urlListener = new DataServiceListener() {
			@Override
			public void sendMessage(Message msg) {
				JsonResult jr = (JsonResult) msg.obj;
				// The lookup counts as a success only with HTTP_OK, a JSON object payload and a
				// non-empty downUrl; anything else fails the run with the server's message or the
				// default one.
				if (jr != null && jr.status == JsonResult.HTTP_OK && jr.data instanceof JSONObject
						&& ((JSONObject) jr.data).optString("downUrl").length() > 0) {
					downloadPath = ((JSONObject) jr.data).optString("downUrl");
					fetch(token);
				} else {
					fail(token, jr != null && jr.message != null ? jr.message : "获取下载地址失败");
				}
			}

			@Override
			public void setHttpHeader(HttpRequestBase httpRequest) {
				if (XYApplication.getAppdata() != null) {
					NetServiceSetHelper.setHttpHeader(XYApplication.getAppdata(), httpRequest);
				}
			}
		};
		// fetch starts only when the server's answer reaches sendMessage, on the thread that
		// delivers it.
		new AppRecommendRequest(urlListener).download(0, id);
	}

	/** 暂停/取消下载; 已下载的部分留在.tmp文件中. 听者由taskDownload得知新状态 */
	public void TaskStop() {
		// Clearing the token is enough to stop: fetch and fail both compare against it, so the
		// worker quits without calling taskErr.
		running = null;
		status = 1;
		if (listener != null) listener.taskDownload(this);
	}

	private void fetch(Object token) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File tmp = new File(savePath + ".tmp");
			tmp.getParentFile().mkdirs();
			// Resume point: with 1000 bytes already in the .tmp file, the request asks for
			// "bytes=1000-".
			currentSize = tmp.length();
			conn = (HttpURLConnection) new URL(downloadPath).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (currentSize > 0) {
				conn.setRequestProperty("Range", "bytes=" + currentSize + "-");
			}
			int code = conn.getResponseCode();
			// 206 means the server honoured the Range, so bytes are appended; 200 means the whole
			// file is sent again, so the count restarts at 0 and the file is overwritten.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (code != HttpURLConnection.HTTP_OK && !append) {
				throw new IOException("HTTP " + code);
			}
			if (!append) {
				currentSize = 0;
			}
			int length = conn.getContentLength();
			// Content-Length covers only this response, so the bytes already on disk are added:
			// 1000 kept plus 4000 sent gives 5000. An unknown length (-1) leaves totalSize at 0,
			// which skips the completeness check below.
			totalSize = length < 0 ? 0 : currentSize + length;
			in = conn.getInputStream();
			out = new FileOutputStream(tmp, append);
			byte[] buffer = new byte[8192];
			long lastReport = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (running != token) {
					return;
				}
				out.write(buffer, 0, n);
				currentSize += n;
				// Progress is reported about twice a second at most; lastReport starts at 0, so
				// the first chunk reports at once.
				if (System.currentTimeMillis() - lastReport > 500) {
					lastReport = System.currentTimeMillis();
					if (listener != null) listener.taskDownload(this);
				}
			}
			out.close();
			// A stop that came during the last read still wins over completion.
			if (running != token) {
				return;
			}
			// Fewer bytes than announced means the stream ended early; the partial file stays in
			// place for a later resume.
			if (totalSize > 0 && currentSize < totalSize) {
				throw new IOException("incomplete");
			}
			totalSize = currentSize;
			// The token is cleared before done, so a later TaskLink can start a new run.
			running = null;
			done(null);
		} catch (Exception e) {
			// Any failure, including a bad HTTP status or a bad URL, goes through fail.
			fail(token, "下载失败");
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	private void fail(Object token, String message) {
		// Only the run still holding the token reports, so an error after TaskStop or after a
		// restart is dropped.
		if (running == token) {
			running = null;
			status = 1;
			done(message);
		}
	}

	/** 完成或出错在主线程通知, 因为界面在主线程读取管理器的列表 */
	private void done(final String error) {
		// listener is read when the runnable runs, not when it is posted.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && error == null) {
					listener.taskComplete(DownloadTask.this);
				} else if (listener != null) {
					listener.taskErr(DownloadTask.this, error);
				}
			}
		});
	}
}
