/*
 * Settings screen that shows the stored nickname, opens nickname editing, logs the user out and
 * checks the server for a newer build. viewDidLoad runs after the layout is bound. It fills the
 * nickname from the UserInfoIntentModel singleton, registers with EventBus and prepares a
 * non-cancelable progress dialog that the update download later drives. updateVersion asks the
 * server for version info and offers a download dialog when the versions differ. It then downloads
 * the APK into the external cache and hands it to installApk. The EventBus registration made in
 * viewDidLoad is undone in onDestroy.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.UpdateModel;
import com.dratevio.jietiwuyou.helpers.EventBusPostHelpers;
import com.dratevio.jietiwuyou.unti.AppVersionUtil;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.dratevio.jietiwuyou.unti.PreferenceUtils;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity {


    @ViewById(R.id.tv_nickname_show)
    public TextView tvNicknameShow;
    /**
     * Created in viewDidLoad and shown only after an update download is queued; the download
     * listener dismisses it on success or failure.
     */
    ProgressDialog dialog;

    /**
     * One handler serves three views; AndroidAnnotations passes the tapped view and its id picks
     * the branch.
     */
    @Click({R.id.item_update_nickname, R.id.tv_update_version, R.id.bt_un_login})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.item_update_nickname:
                startNewActivity(this, UpdateNicknameActivity_.class);
                break;
            case R.id.tv_update_version:
                updateVersion();
                break;
            case R.id.bt_un_login:
                //注销
                PreferenceUtils.setPrefBoolean(getApplicationContext(), "isLogin", false);
                // The uid has to be read for the push-tag removal before it is deleted from
                // preferences just below. If no uid is stored, the tag "1" is removed instead.
                List<String> list = new ArrayList<>();
                list.add(PreferenceUtils.getPrefString(getApplicationContext(), "uid", "1"));
                PushManager.delTags(getApplicationContext(), list);
                PreferenceUtils.removePregerence(getApplicationContext(), "uid");
                PreferenceUtils.removePregerence(getApplicationContext(), "userId");
                PreferenceUtils.setPrefString(getApplicationContext(), "logouts", "yes");
                // Any subscriber to UnLogin is told about the logout before this screen finishes.
                EventBus.getDefault().post(new EventBusPostHelpers.UnLogin());
                finish();
                break;
        }
    }

    @AfterViews
    public void viewDidLoad() {
        setTitleName("设置", "返回", false);
        // The nickname comes from the body that UserFragment stores after a successful profile
        // fetch. Concatenating with "" turns a null nickname into the text "null" instead of
        // throwing.
        tvNicknameShow.setText("" + UserInfoIntentModel.getInstace().body.nickname);
        // Registering here pairs with the unregister in onDestroy. While registered,
        // onEventMainThread(UpdateUserInfos) updates the nickname whenever one is posted.
        EventBus.getDefault().register(this);
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示信息");
        dialog.setMessage("正在下载，请耐心等待");
        dialog.setProgress(100);
        //设置ProgressDialog 的进度条是否不明确
        dialog.setIndeterminate(false);
        // Non-cancelable, so the dialog stays up until the download listener dismisses it.
        dialog.setCancelable(false);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus finds this handler by its name and delivers UpdateUserInfos on the main thread, so
     * the TextView can be touched directly.
     */
    public void onEventMainThread(EventBusPostHelpers.UpdateUserInfos info) {
        tvNicknameShow.setText(info.nickname);
    }

    private void getUserDescription() {
    }

    /**
     * Fetches server version info asynchronously. A failed request is left to MyCallBack's own
     * failure handling, and a reply that is not a success shows the server's message. Otherwise
     * the version comparison chooses between the up-to-date toast and the update dialog.
     */
    private void updateVersion() {
        WPRetrofitManager.builder()
                .getUserModel()
                .updateVersion(new MyCallBack<UpdateModel>() {
                    @Override
                    public void success(final UpdateModel updateModel, Response response) {
                        if (updateModel.isSuccess()) {
                            //对比本地 versionCode 与服务器的 versionCode
                            if (!updateModel.body.verCode.equals("" + AppVersionUtil.getVersionCode(getApplicationContext()))) {
                                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(UserCenterActivity.this);
                                dialogBuilder.withTitle("更新提示").withTitleColor("#FFFFFF").
                                        withMessage("有新的版本，是否立即更新.").withMessageColor("#FFFFFFFF").
                                        withDuration(700).withButton1Text("取消").withButton2Text("去下载").
                                        isCancelableOnTouchOutside(true).setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogBuilder.dismiss();
                                    }
                                }).setButton2Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogBuilder.dismiss();
                                        final Uri downloadUri = Uri.parse(updateModel.body.apkurl);
                                        // The file name is the text after the last slash, e.g.
                                        // ".../files/app.apk" gives "app.apk". With no slash,
                                        // lastIndexOf returns -1 and the whole URL string is used.
                                        String apkName = updateModel.body.apkurl.substring(updateModel.body.apkurl.lastIndexOf("/") + 1);
                                        PLOG.kLog().e(apkName + "这是apk的名字");
                                        // new File(apkName).getName() keeps only the last path
                                        // segment, so the APK lands directly in the external cache
                                        // directory. The same path is captured for installApk.
                                        final String distPath = new File(getExternalCacheDir(), new File(apkName).getName()).toString();
                                        Uri destinationUri = Uri.fromFile(new File(distPath));
                                        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                                                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                                                .setDownloadListener(new DownloadStatusListener() {
                                                    @Override
                                                    public void onDownloadComplete(int id) {
                                                        PLOG.kLog().e("下载完成i" + id);
                                                        // Installation starts from the saved path once the
                                                        // download completes; installApk rechecks that the
                                                        // file exists.
                                                        installApk(distPath);
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                                                        PLOG.kLog().e("下载i失败" + id + errorMessage + errorCode);
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onProgress(int id, long totalBytes, int progress) {
                                                        PLOG.kLog().e("正在下载i" + id + "aaaaa" + totalBytes + "dddddddddd" + progress);
                                                        // Each progress report is pushed straight into the
                                                        // dialog's bar.
                                                        dialog.setProgress(progress);
                                                    }
                                                });
                                        // A new manager is created for each download. The dialog
                                        // is shown right after the request is queued, so the
                                        // listener has an open dialog to dismiss.
                                        ThinDownloadManager downloadManager = new ThinDownloadManager();
                                        downloadManager.add(downloadRequest);
                                        showToast("正在下载");
                                        dialog.show();

                                    }
                                }).show();
                            } else {
                                showToast("当前版本是最新版");
                            }
                        } else {
                            showToast(updateModel.head.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        super.failure(error);
                    }
                });

    }

    /**
     * Hands the APK to the system installer through an ACTION_VIEW intent carrying a file Uri and
     * the package-archive MIME type. If the file is missing, it returns without doing anything.
     */
    private void installApk(String path) {
        File apkfile = new File(path);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        startActivity(i);
    }


}
