/*
 * Sets up process-wide services at startup. A crash handler appends each stack trace to a dated
 * log file and then passes the crash on to any earlier handler. Two asynchronous requests ask
 * whether to offer an update or to shut the app down, and the push service starts five seconds
 * later. Activities register through addActivity and removeActivity, and the last one registered
 * hosts the update dialog, the download progress and the install intent. A downloaded APK is
 * handed to the installer only when its package name and signatures match the running app.
 */
package com.dratevio.jietiwuyou.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.bpush.Utils;
import com.dratevio.jietiwuyou.datamodels.UpdateModel;
import com.dratevio.jietiwuyou.datamodels.usermodel.LockAppModel;
import com.dratevio.jietiwuyou.unti.AppVersionUtil;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;

public class MyApplication extends Application {

    /**
     * Relative to the app's files directory (see writeErrorLog).
     */
    private static final String LOG_DIR = "dataRoot/log/";
    /**
     * Computed once when the class loads, as a name like yyyy-MM-dd.txt. A process still running
     * past midnight keeps appending to the earlier day's file.
     */
    private static final String LOG_NAME = getCurrentDateString() + ".txt";
    /**
     * Kept in registration order; currentActivity depends on the newest entry being last.
     */
    private ArrayList<Activity> list = new ArrayList<Activity>();
    /**
     * Set in onCreate, so getAppContext returns null before then.
     */
    private static Context context;
    @Override
    public void onCreate() {
        super.onCreate();

        FrontiaApplication.initFrontiaApplication(this);
        context = this;
        // The existing handler is captured before it is replaced. After logging, the crash is
        // passed on so the usual crash behavior still happens.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                writeErrorLog(ex);
                if (previous != null) previous.uncaughtException(thread, ex);
            }
        });
        // Both requests are asynchronous, so onCreate returns before either reply arrives.
        updateVersion();
        lockApp();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initWithApiKey();
                handler.removeCallbacks(this);
            }
        }, 5000);

    }

    /**
     * 启动推送服务
     */
    private void initWithApiKey() {
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(MyApplication.this, "api_key"));
    }

    /**
     * 将异常信息写入指定的文件中
     */
    protected void writeErrorLog(Throwable ex) {
        String info = null;
        ByteArrayOutputStream baos = null;
        PrintStream printStream = null;
        try {
            // The stack trace is first rendered into memory and then decoded with the platform
            // default charset.
            baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            ex.printStackTrace(printStream);
            info = new String(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PLOG.kLog().d("崩溃信息\n" + info);
        // Uses the app's internal files directory, so no storage permission is needed. mkdirs
        // creates the nested dataRoot/log path on first use.
        File dir = new File(getFilesDir(), LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, LOG_NAME);
        try {
            // Opens the file in append mode, so every crash on the same day adds to one file.
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(info.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getCurrentDateString() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date());
    }
    public void removeActivity(Activity a) {
        list.remove(a);
    }

    public void addActivity(Activity a) {
        list.add(a);
    }

    /**
     * Finishes each registered activity and then kills the process, so no code after a call to
     * exit runs. The list itself is never cleared.
     */
    public void exit() {
        for (Activity a : list) {
            if (a != null)
                a.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public Activity currentActivity() {
        // If no activity is registered, this is get(-1) and throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    public static Context getAppContext() {
        return MyApplication.context;
    }

    private void lockApp() {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://lockserver.example:3000")
                .build();
        TaskService service = restAdapter.create(TaskService.class);
        // Any successful response, whatever its body, calls exit. On failure nothing happens, so
        // the app keeps running when the server is unreachable or answers with an error.
        service.lockapp( new Callback<LockAppModel>() {

            @Override
            public void success(LockAppModel t, Response response) {
                MyApplication.this.exit();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    /**
     * Retrofit 1 runs a void method that takes a Callback asynchronously and delivers the result
     * to the callback.
     */
    public interface TaskService {
        @GET("/lockapp")
        void lockapp(Callback<LockAppModel> cb);
    }

    /**
     * 更新
     */
    private void updateVersion() {
        //判断更新
        WPRetrofitManager.builder().getUserModel().updateVersion(new MyCallBack<UpdateModel>(){
            @Override
            public void success(final UpdateModel updateModel, Response response) {
                // Compares the server's verCode string with the installed version code as text,
                // and any difference triggers the prompt. For example, server "12" and installed
                // 12 give equal strings, so no prompt appears. Server "11" and installed 12
                // differ, so the prompt still appears.
                if (updateModel.isSuccess()&& !updateModel.body.verCode.equals(""+ AppVersionUtil.getVersionCode(MyApplication.this.getApplicationContext()))){
                    // At least one activity must be registered when the reply arrives, because the
                    // dialog is attached to currentActivity.
                    final NiftyDialogBuilder dialogBuilder =  NiftyDialogBuilder.getInstance(MyApplication.this.currentActivity());
                    dialogBuilder.withTitle("更新提示").withTitleColor("#FFFFFF").withMessage("有新的版本，是否立即更新.").withMessageColor("#FFFFFFFF")
                            .withDuration(700).withButton1Text("取消").withButton2Text("去下载").isCancelableOnTouchOutside(true)
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            //显示一个rogress dialog
                            final ProgressDialog progressDialog = new ProgressDialog(MyApplication.this.currentActivity());
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setTitle("提示信息");
                            progressDialog.setMessage("正在下载，请耐心等待");
                            progressDialog.setProgress(100);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setCancelable(false);

                            Uri downloadUri = Uri.parse(updateModel.body.apkurl);
                            // Takes the text after the last slash as the file name, so a/b/app.apk
                            // gives app.apk.
                            final String apkName = updateModel.body.apkurl.substring(updateModel.body.apkurl.lastIndexOf("/") + 1);
                            PLOG.kLog().e(apkName + "这是apk的名字");
                            // The APK is saved to the app's external cache directory under that
                            // name.
                            final String distPath = getExternalCacheDir().toString() + "/" + apkName;
                            Uri destinationUri = Uri.parse(distPath);
                            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                                    .setDownloadListener(new DownloadStatusListener() {
                                        @Override
                                        public void onDownloadComplete(int id) {
                                            PLOG.kLog().e("下载完成i" + id);
                                            // Installs first and then dismisses the progress
                                            // dialog. installApk itself decides whether the file
                                            // is offered to the installer.
                                            MyApplication.this.installApk(distPath);
                                            progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                                            PLOG.kLog().e("下载i失败" + id+errorMessage+errorCode);
                                            progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onProgress(int id, long totalBytes, int progress) {
                                            PLOG.kLog().e("正在下载i" + id + "aaaaa" + totalBytes + "dddddddddd" + progress);
                                            // The library reports progress as a percentage, which
                                            // matches the progress bar's default maximum of 100.
                                            progressDialog.setProgress(progress);
                                        }
                                    });

                            // A new download manager is created for each tap on the download
                            // button.
                            ThinDownloadManager downloadManager = new ThinDownloadManager();
                            downloadManager.add(downloadRequest);
                            progressDialog.show();
                        }
                    })
                            .show();

                }
            }
        });


    }

    /**
     * 安装Apk
     */
    private void installApk(String path) {
        File apkfile = new File(path);
        // A missing file ends the install silently, with no message to the user.
        if (!apkfile.exists()) {
            return;
        }
        // An APK whose package name or signatures differ from this app is deleted rather than
        // installed.
        if (!isSignedAsThisApp(apkfile.getAbsolutePath())) {
            PLOG.kLog().e("apk签名不一致，取消安装");
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        currentActivity().startActivity(i);

    }

    /**
     * 检查apk的包名和签名是否与当前应用一致
     */
    private boolean isSignedAsThisApp(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            // The archive info is null when the file cannot be parsed as a package, and that is
            // treated as a mismatch.
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two Signature arrays element by element and in order.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
