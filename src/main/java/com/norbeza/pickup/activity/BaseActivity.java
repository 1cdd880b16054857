/*
 * Base for the app's screens. onCreate fills the shared fields, registers with EventBus and
 * AppManager, builds the loading dialog and calls setContentView, which binds ButterKnife, warns
 * when offline and runs initData, initBar and initView in that order. Until the application's
 * isAllPermission flag is set, each screen asks for phone-state and storage permissions. Results
 * flow through onRequestPermissionsResult, verifyPermissions and then permissionSuccess or
 * permissionFail, the last offering to ask again or open the app's settings page. onDestroy undoes
 * the registrations and the binding.
 */
package com.norbeza.pickup.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.dialog.LoadingDialog;
import com.norbeza.pickup.event.EventBusIp;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.utils.AppManager;
import com.norbeza.pickup.utils.StringUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the layout id, data setup, title text and view setup; all of these run inside
 * super.onCreate, before any code a subclass puts after that call.
 */
public abstract class BaseActivity extends RxAppCompatActivity implements EventBusIp {

    public LayoutInflater mInflater;
    public BaseActivity mActivity;
    public Unbinder unbinder;
    public LoadingDialog progressDialog;
    public TextView title;
    public ImageButton backBtn;
    public String TAG = "";
    public PickupApplication mApp;

    public EventBus mEventBus;
    /**
     * Request codes passed to requestPermission and matched in permissionSuccess and
     * permissionFail; the settings code is used when the app details screen is opened.
     */
    public static int REQUEST_CODE_PERMISSION = 100;//基础权限
    public static int REQUEST_CODE_CAMERA_PERMISSION = 2;//相机权限
    public static int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Set by verifyPermissions on a denial and read by permissionFail to choose between asking
     * again and sending the user to settings.
     */
    public boolean goSettingPermission = false;

    public static String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mApp = (PickupApplication) getApplication();
        mInflater = LayoutInflater.from(mActivity);
        mEventBus = EventBus.getDefault();
        // Registered here and unregistered in onDestroy, so each activity receives events only
        // while it is alive.
        mEventBus.register(this);
        TAG = getClass().getSimpleName();
        progressDialog = new LoadingDialog(mActivity);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Triggers the whole init sequence through the overridden setContentView, so initData,
        // initBar and initView run at this point.
        setContentView(getLayoudId());

        AppManager.getAppManager().addActivity(this);

        // The flag lives on the application object, so once granted no later activity repeats the
        // check.
        if (!mApp.isAllPermission) {
            if (checkPermissions(PERMISSIONS)) { //如果有权限了
                mApp.isAllPermission = true;
            } else { //申请权限
                List<String> deniedPermissons = getDeniedPermissions(PERMISSIONS);
                requestPermission(deniedPermissons.toArray(new String[deniedPermissons.size()]), REQUEST_CODE_PERMISSION);
            }
        }
    }

    protected abstract int getLayoudId();

    @NonNull
    public <T> ObservableTransformer<T, T> compose(@NonNull final LifecycleTransformer<T> transformer) {
        //noinspection ConstantConditions
        return observable -> observable.subscribeOn(Schedulers.io()).doOnSubscribe(disposable -> {}).observeOn(AndroidSchedulers.mainThread()).compose(transformer);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must follow the layout inflation so the annotated views exist; the returned
        // Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);

        // Only shows a toast when offline; initialisation continues either way.
        if (!checkNet(this)) {
            ToastUtils.showShort(getString(R.string.net_is_not));
        }
        initData();
        initBar();
        initView();

    }

    public void initBar() {

        // Views are looked up by the resource names backBtn and title at runtime, so layouts
        // without them just leave these fields null.
        backBtn = (ImageButton) findViewById(mActivity.getResources().getIdentifier("backBtn", "id", mActivity.getPackageName()));
        title = (TextView) findViewById(mActivity.getResources().getIdentifier("title", "id", mActivity.getPackageName()));

        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The title is set only when the layout has a title view and getTitleString returns text.
        if (title != null && !StringUtils.isKong(getTitleString())) {
            title.setText(getTitleString());
        }
    }

    public abstract void initData();

    public abstract String getTitleString();

    /**
     * 初始化界面
     */
    public abstract void initView();

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering and dismissing the dialog happen before super.onDestroy, while unbinding
        // and removal from AppManager follow it.
        mEventBus.unregister(this);
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        unbinder.unbind();
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Empty EventBus handlers let subclasses override only the delivery mode they need.
     */
    @Override
    public void onEventMainThread(IEvent event) {

    }

    @Override
    public void onEventAsync(IEvent event) {

    }

    @Override
    public void onEventBackgroundThread(IEvent event) {

    }

    @Override
    public void onEvent(IEvent event) {

    }

    /**
     * 网络状态判断
     */
    public boolean checkNet(Context c) {
        // Returns true only when an active network exists, reports connected and is in the
        // CONNECTED state; otherwise, including when the service is missing, false.
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示加载框
     */
    public void showDialog() {
        try {
            // Skipped while the activity is finishing; any showing dialog is dismissed first, and
            // failures are only printed.
            if (!isFinishing()) {
                cancelDialog();
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 取消加载框
     */
    public void cancelDialog() {
        // Dismisses only a dialog that is showing, and only while the activity is not finishing.
        if (null != progressDialog && progressDialog.isShowing()) {
            if (!isFinishing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查相关权限
     */
    public boolean checkPermissions(String[] permission){
        //6.0以下版本不用受权判断，直接返回true
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Below API 23 permissions are granted at install time, so every check passes.
            return true;
        }
        for (String p : permission) {
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否被拒绝的权限
     */
    public List<String> getDeniedPermissions(String[] permission){
        List<String> deniedList = new ArrayList<>();
        for (String p : permission) {
            // A permission is listed when it is not granted, or when the system says a rationale
            // should be shown for it.
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                deniedList.add(p);
            }
        }
        return deniedList;
    }

    /**
     * 请求权限
     *
     * @param permissions 权限列表
     * @param requCode    请求码，回调时用于判断返回的哪一次请求
     */
    public void requestPermission(String[] permissions, int requCode) {
        // When everything is already granted, success is reported at once without a system dialog.
        if (checkPermissions(permissions)) {
            permissionSuccess(requCode);
        } else {
            List<String> needRequestPermissonList = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    requCode);
        }
    }

    /**
     * 检测是否说有的权限都已经授权
     */
    public boolean verifyPermissions(int[] grantResults, String[] permissions) {
        // Stops at the first denied entry, so only that permission decides goSettingPermission; an
        // empty results array (an interrupted request) returns false.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //是否再次请求如果===TRUE就是没有勾选‘不再询问’，不是=FALSE就是勾选了‘不再询问’，
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    // 已经禁止提示了
                    goSettingPermission = true;
                } else {
                    goSettingPermission = false;
                }
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * 系统请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (verifyPermissions(grantResults,permissions)) {
            permissionSuccess(requestCode);
        } else {
            LogUtils.v("拒绝");
            permissionFail(requestCode);
        }
    }

    /**
     * 权限通过，可以做其他事情了
     */
    public void permissionSuccess(int requestCode) {
        LogUtils.e("获取权限成功="+requestCode);
        // Only the base request sets the application flag; other codes are only logged.
        if(requestCode == REQUEST_CODE_PERMISSION){
            mApp.isAllPermission = true;
        }
    }

    /**
     * 权限拒绝
     */
    public void permissionFail(final int requestCode) {
        LogUtils.e("获取权限失败="+requestCode);
        String content = "以上权限为必选项，全部开通才可以正常使用APP";
        String btText = "申请";
        if(goSettingPermission){
            content = "以上权限为必选项，全部开通才可以正常使用APP,请到设置中去开启";
            btText = "去设置";
        }
        // Other request codes get no dialog, only the log line.
        if(requestCode == REQUEST_CODE_PERMISSION || requestCode == REQUEST_CODE_CAMERA_PERMISSION){
            new MaterialDialog.Builder(mActivity)
                    .title("权限申请")
                    .content(content)
                    .positiveText(btText)
                    .negativeText(R.string.cancel)
                    .cancelable(false)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Cancelling closes the activity, because the app needs these
                            // permissions to be used.
                            finish();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if(goSettingPermission){
                                //如果点过不在提示
                                //跳转到本软件详情页
                                Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri2 = Uri.fromParts("package", getPackageName(), null);
                                intent2.setData(uri2);
                                // Opens this app's details page in system settings and closes the
                                // current activity.
                                startActivityForResult(intent2, REQUEST_PERMISSION_SETTING);
                                finish();
                            }else{
                                //再次申请
                                List<String> needRequestPermissonList = getDeniedPermissions(
                                        requestCode == REQUEST_CODE_CAMERA_PERMISSION ? CAMERA_PERMISSIONS : PERMISSIONS);
                                // Asks again for whichever list matches the request code, keeping
                                // the same code so the result returns to this flow.
                                requestPermission(needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), requestCode);
                            }
                        }
                    })
                    .show();
        }
    }
}
