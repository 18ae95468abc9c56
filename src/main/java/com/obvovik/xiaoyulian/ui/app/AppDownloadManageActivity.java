/*
 * Shows one scrolling list that merges the download tasks still in progress with the APK files
 * already downloaded, each group under its own header row. ManageAdapter reads both lists straight
 * from the app's DownloadManager and APKFileManager: position 0 is the first header, positions 1
 * to n are the n tasks, position n+1 is the second header, and the APK files follow. The adapter
 * registers itself as a listener with both managers when it is built, and onDestroy removes it.
 * Its callbacks post a message to a Handler that only calls notifyDataSetChanged. The row buttons
 * carry their list position in their tags, and their clicks start, stop or remove tasks, or run,
 * install, uninstall or delete APKs.
 */
package com.obvovik.xiaoyulian.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovik.downloadmanager.APKFile;
import com.obvovik.downloadmanager.APKFileManager;
import com.obvovik.downloadmanager.DownloadManager;
import com.obvovik.downloadmanager.DownloadTask;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 下载管理
 */
public class AppDownloadManageActivity extends BaseActivity {

    private ListView listView;
    /**
     * Kept as a field so that onDestroy can detach the listeners the adapter registered in its
     * constructor.
     */
    private ManageAdapter adapter;

    /**
     * Messages from the base activity are ignored here; the list refreshes through the adapter's
     * own handler instead.
     */
    @Override
    protected void receiveMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because findViewById(R.id.listView) only searches the layout
        // that has been set, and it would return null before that.
        this.setContentView(R.layout.app_download);
        initNavigationBar();
        initView();
    }

    private void initNavigationBar() {
        _topbar.Init();
        _topbar.setMidTitle("下载管理");
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        // The constructor registers this adapter with both managers, so changes to tasks or APKs
        // start refreshing the list from here on.
        adapter = new ManageAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Adds nothing to the base class; the list stays current through the listener callbacks, not
     * by reloading on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null only if initView never ran. Removing it from both managers stops
        // them holding an adapter that belongs to a destroyed activity.
        if (adapter != null) {
            adapter.removeLisenter();
        }
    }

    /**
     * A section header row that shows a title and a count, used for the in-progress group and the
     * completed group.
     */
    public class HeaderView extends LinearLayout {
        private TextView txtTitle = null;
        private TextView txtNumber = null;


        public HeaderView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // Inflated without a parent, then added as the only child of this vertical
            // LinearLayout.
            View convertView = View.inflate(context,
                    R.layout.app_download_header, null);
            txtTitle = (TextView) convertView.findViewById(R.id.title);
            txtNumber = (TextView) convertView.findViewById(R.id.number);
            addView(convertView);
        }

        /**
         * This constructor inflates nothing, so txtTitle and txtNumber stay null, and both setters
         * then do nothing and return null.
         */
        public HeaderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TextView setTitle(String string) {
            if (txtTitle != null) {
                txtTitle.setText(string);
            }
            return txtTitle;
        }

        /**
         * Wraps the count in parentheses, so "3" is shown as "(3)".
         */
        public TextView setNumber(String number) {
            if (txtNumber != null) {
                txtNumber.setText("(" + number + ")");
            }
            return txtNumber;
        }


    }

    /**
     * Example with 2 tasks and 3 APK files: getCount is 7, position 0 is a header, 1 and 2 are
     * tasks, 3 is a header, and 4 to 6 are APK indexes 0 to 2.
     */
    public class ManageAdapter extends BaseAdapter implements View.OnClickListener,
            DownloadManager.DownloadManagerlistener,
            APKFileManager.APKManagerlistener {
        private static final int status = 100;
        private static final int complete = 101;
        private static final int error = 102;
        private static final int delete = 103;
        DecimalFormat df = new DecimalFormat("#0.00");
        /**
         * handleMessage reads neither msg.what nor msg.obj, so every posted message only redraws
         * the list. A no-argument Handler uses the looper of the thread that creates it, which is
         * the main thread here because the adapter is built in onCreate.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
            }

        };
        private DownloadManager downloadManager;
        private APKFileManager apkFileManager;


        /**
         * getApp() belongs to the enclosing activity, so the adapter must be created by a live
         * instance of it.
         */
        public ManageAdapter() {
            downloadManager = getApp().getDownloadManager();
            apkFileManager = getApp().getAPKFileManager();
            downloadManager.setListener(this);
            apkFileManager.setListener(this);
        }

        public void removeLisenter() {
            downloadManager.removeListener(this);
            apkFileManager.removeListener(this);
        }

        @Override
        public int getCount() {
            // need to add two headers and means including download
            // tasks+completedownload files +two tags
            return downloadManager.getTaskList().size()
                    + apkFileManager.getApkList().size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Rows are never looked up through getItem; getView reads the managers directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The second header comes right after the last task. With 2 tasks it is at position 3,
            // and with no tasks it is at position 1, right after the first header.
            if (position == 0 || position == (downloadManager.getTaskList().size() + 1)) {
                // getViewTypeCount is not overridden, so the list may hand back an item row here.
                // Any view that is not a HeaderView is replaced.
                if (convertView == null || !(convertView instanceof HeaderView)) {
                    convertView = new HeaderView(parent.getContext());
                }

                HeaderView headerView = (HeaderView) convertView;

                if (position == 0) {
                    headerView.setTitle("正在进行");
                    headerView.setNumber(String.valueOf(downloadManager
                            .getTaskList().size()));
                } else {
                    headerView.setTitle("已完成");
                    headerView.setNumber(String.valueOf(apkFileManager
                            .getApkList().size()));
                }
                return headerView;

            } else {
                // Likewise, a recycled header cannot act as an item row, so a new item layout is
                // inflated and its views are cached in a Model tag.
                if (convertView == null || convertView instanceof HeaderView) {
                    convertView = View.inflate(parent.getContext(),
                            R.layout.app_download_item, null);
                    Model model = new Model();
                    model.item = (LinearLayout) convertView.findViewById(R.id.item);
                    model.iconIv = (ImageView) convertView.findViewById(R.id.icon);

                    model.completeItem = (LinearLayout) convertView
                            .findViewById(R.id.complete);
                    model.apknameTxt = (TextView) convertView
                            .findViewById(R.id.apkname);
                    model.sizeTxt = (TextView) convertView.findViewById(R.id.size);

                    model.downloadItem = (LinearLayout) convertView
                            .findViewById(R.id.downloaditem);
                    model.tasknameTxt = (TextView) convertView
                            .findViewById(R.id.taskname);
                    model.currentsizeTxt = (TextView) convertView
                            .findViewById(R.id.currentsize);
                    model.percentageTxt = (TextView) convertView
                            .findViewById(R.id.percentage);
                    model.progressBar = (ProgressBar) convertView
                            .findViewById(R.id.progressbar);

                    model.operateBtn = (Button) convertView
                            .findViewById(R.id.operate);
                    model.cancelBtn = (Button) convertView
                            .findViewById(R.id.cancel);

                    // The adapter is the single click listener for all rows. It tells rows apart
                    // by the position tags, which are set again on every bind below because a
                    // recycled row may now stand for another position.
                    model.operateBtn.setOnClickListener(this);
                    model.cancelBtn.setOnClickListener(this);
                    model.lineIv = (ImageView) convertView.findViewById(R.id.line);
                    convertView.setTag(model);
                }
                int listsize = downloadManager.getTaskList().size();
                Model model = (Model) convertView.getTag();
                model.item.setTag(position);
                model.operateBtn.setTag(position);
                model.cancelBtn.setTag(position);

                //正在下载的任务
                if (position <= listsize) {
                    model.completeItem.setVisibility(View.GONE);
                    model.downloadItem.setVisibility(View.VISIBLE);

                    // Index is position minus 1 because position 0 is the first header.
                    DownloadTask task = downloadManager.getTaskList().get(
                            position - 1);

                    setIcon(model.iconIv, task.getCover(), R.drawable.ic_launcher);
                    model.tasknameTxt.setText(task.getName());

                    long totalSizeLong = task.totalSize;
                    long currentSizeLong = task.currentSize;
                    // A zero total would make the division give NaN or infinity. With
                    // Integer.MAX_VALUE the percentage stays near 0, for example 0 for any size
                    // under about 21 MB, and the total is shown as 2048.00M.
                    if (totalSizeLong == 0) {
                        totalSizeLong = Integer.MAX_VALUE;
                    }
                    double percentage = currentSizeLong * 1.0
                            / totalSizeLong;
                    // The cast truncates: 1536 of 4096 bytes gives 0.375, which shows as 37.
                    int percentage2 = (int) (percentage * 100);
                    model.progressBar.setMax(100);
                    model.progressBar.setProgress(percentage2);
                    model.progressBar.setVisibility(View.VISIBLE);
                    model.operateBtn.setBackgroundColor(Color
                            .parseColor("#21cff4"));
                    // status 1: stopped, 2: waiting
                    if (task.status == 1) {
                        model.operateBtn.setText("继续");
                    } else if (task.status == 2) {
                        model.operateBtn.setText("等待");
                    } else {
                        // Any status other than 1 or 2 is treated as running, so the button offers
                        // to pause.
                        model.operateBtn.setText("暂停");
                    }
                    // The first /1024 is long division, which drops the bytes left over; /1024.0
                    // then gives megabytes. For example, 1572864 bytes gives 1536, then 1.5, shown
                    // as "1.50M".
                    model.currentsizeTxt.setText(df.format(task
                            .getCurrentSize() / 1024 / 1024.0)
                            + "M"
                            + "/"
                            + df.format(totalSizeLong / 1024 / 1024.0)
                            + "M");
                    model.percentageTxt.setText(percentage2 + "%");
                    // The last task row hides its divider, because the second header follows it.
                    if (position == listsize) {
                        model.lineIv.setVisibility(View.GONE);
                    } else {
                        model.lineIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    //已经下载完成的程序
                    model.completeItem.setVisibility(View.VISIBLE);
                    model.downloadItem.setVisibility(View.GONE);
                    // Index into the APK list, skipping both headers and all tasks. If the index
                    // is outside the list, nothing is bound, and a recycled row keeps its old
                    // content.
                    if (position - listsize - 2 >= 0 && position - listsize - 2 < apkFileManager.getApkList().size()) {
                        APKFile apkFile = apkFileManager.getApkList().get(
                                position - listsize - 2);

                        // Falls back to the launcher icon when the APK file gives no icon
                        // drawable.
                        if (apkFile.getIconDrawable() == null) {
                            model.iconIv
                                    .setBackgroundResource(R.drawable.ic_launcher);
                        } else {
                            model.iconIv.setBackgroundDrawable(apkFile
                                    .getIconDrawable());
                        }
                        model.apknameTxt.setText(apkFile.getTitle());
                        model.sizeTxt.setText(apkFile.getSize() / 1024 / 1024
                                + "M");
                        model.operateBtn.setBackgroundColor(Color
                                .parseColor("#59e40d"));
                        boolean install = apkFile.isInstalled();
                        // Installed APKs offer run and uninstall; the others offer install and
                        // delete.
                        if (install) {
                            model.operateBtn.setText("运行");
                            model.cancelBtn.setText("卸载");
                        } else {
                            model.operateBtn.setText("安装");
                            model.cancelBtn.setText("删除");
                        }
                        // This is the last position, getCount() - 1, so the final row has no
                        // divider.
                        if (position == (apkFileManager.getApkList().size() + listsize + 1)) {
                            model.lineIv.setVisibility(View.GONE);
                        } else {
                            model.lineIv.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return convertView;
            }
        }

        /**
         * A view holder kept in the item row's tag, so rebinding a recycled row does not repeat
         * the findViewById calls.
         */
        public class Model {
            public ImageView iconIv;
            public LinearLayout completeItem;
            public TextView apknameTxt;
            public TextView sizeTxt;
            public LinearLayout downloadItem;
            public TextView tasknameTxt;
            public TextView currentsizeTxt;
            public TextView percentageTxt;
            public ProgressBar progressBar;
            public Button operateBtn;
            public Button cancelBtn;
            public LinearLayout item;

            public ImageView lineIv;
        }

        @Override
        public void onClick(final View v) {
            // Only the operate and cancel buttons have this listener, so the other ids fall
            // through to default.
            switch (v.getId()) {
                case R.id.operate: {
                    Log.d("Jpwang", "operatebtn===================");
                    // The Integer tag set in getView maps the button back to a task index or an
                    // APK index, in the same way getView does.
                    int position = (Integer) v.getTag();
                    int listsize = downloadManager.getTaskList().size();
                    if (position <= listsize) {
                        DownloadTask task = downloadManager.getTaskList().get(
                                position - 1);
                        // Only a stopped task, status 1, is restarted. Any other status, waiting
                        // included, calls stop.
                        if (task.status == 1) {
                            downloadManager.start(task.getId());
                        } else {
                            downloadManager.stop(task.getId());
                        }
                    } else {
                        final APKFile apkFile = apkFileManager.getApkList().get(
                                position - listsize - 2);
                        if (apkFile.isInstalled()) {
                            //运行
                            apkFileManager.runApk(apkFile.getPackageName(),
                                    v.getContext());
                        } else {
                            //检测文件路径和apk数据一致性
                            File apk = new File(apkFile.getSavePath());
                            // A record whose saved file is gone cannot be installed. It shows a
                            // parse error and the record is removed.
                            if (apk.exists()) {
                                //安装
                                apkFileManager.installApk(apkFile.getSavePath(),
                                        v.getContext());
                            } else {
                                showErrMessage("解析错误", "解析软件包出现问题。");
                                apkFileManager.removeApkFile(apkFile);
                            }
                        }
                    }
                }
                break;
                case R.id.cancel:
                    final int position = (Integer) v.getTag();
                    int listsize = downloadManager.getTaskList().size();
                    // For task rows the cancel button removes the task, but only after the user
                    // confirms.
                    if (position <= listsize) {
                        final DownloadTask task = downloadManager.getTaskList().get(
                                position - 1);
                        new AlertDialog.Builder(v.getContext())
                                .setTitle("温馨提示！")
                                .setMessage("确定取消下载吗？")
                                .setPositiveButton("我确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The task was looked up when the dialog was
                                                // opened, not when it is confirmed.
                                                downloadManager.removeTask(task);
                                            }
                                        }).setNegativeButton("点错了", null)
                                .show();
                    } else {
                        final APKFile apkFile = apkFileManager.getApkList().get(
                                position - listsize - 2);
                        boolean install = apkFile.isInstalled();
                        // Uninstalling starts right away without asking. Deleting a record that is
                        // not installed needs the dialog's confirmation.
                        if (install) {
                            apkFileManager.unistallApk(apkFile.getPackageName(),
                                    v.getContext());
                        } else {
                            new AlertDialog.Builder(v.getContext())
                                    .setTitle("温馨提示！")
                                    .setMessage("确定取消下载吗？")
                                    .setPositiveButton("我确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    apkFileManager
                                                            .removeApkFile(apkFile);
                                                    // Redraws at once after the removal, on the dialog's
                                                    // click thread, without waiting for a manager
                                                    // callback.
                                                    notifyDataSetChanged();
                                                }
                                            })
                                    .setNegativeButton("点错了", null).show();
                        }

                    }
                    break;
                default:
                    break;
            }

        }

        /**
         * Posting through the handler moves the redraw to the handler's thread, whatever thread
         * the manager calls from. The same holds for the other callbacks below.
         */
        @Override
        public void taskAdd(DownloadTask task) {
            Message message = new Message();
            handler.sendMessage(message);
        }

        @Override
        public void taskDownload(DownloadTask task) {
            Message message = new Message();
            handler.sendMessage(message);
        }

        @Override
        public void taskErr(DownloadTask task, String errMessage) {
            Message message = new Message();
            // Fills in the error code and text, but handleMessage reads neither, so an error only
            // refreshes the list.
            message.what = error;
            message.obj = errMessage;
            handler.sendMessage(message);
        }

        @Override
        public void taskRemove() {
            Message message = new Message();
            handler.sendMessage(message);
        }

        /**
         * Adding an APK posts no refresh here; the list updates on the next event that does.
         */
        @Override
        public void apkAdd(APKFile apkFile) {

        }

        @Override
        public void apkInstalled(APKFile apkFile) {
            // An install changes the row's labels from install/delete to run/uninstall, so the
            // list is redrawn.
            Message message = new Message();
            handler.sendMessage(message);
        }

        @Override
        public void apkUninstall(APKFile apkFile) {
            // Redraws so that the row switches back to install/delete.
            Message message = new Message();
            handler.sendMessage(message);
        }

        @Override
        public void apkRemove() {
            // Redraws so that getCount and the position mapping match the shorter APK list.
            Message message = new Message();
            handler.sendMessage(message);
        }


    }


}
