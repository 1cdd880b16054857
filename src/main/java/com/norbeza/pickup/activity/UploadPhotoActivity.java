/*
 * onCreate starts either the camera, which first needs the camera permission, or the single-pick
 * album. Both return through onActivityResult, which resolves one file path, checks that it is a
 * real file and passes it with the callback and the "type" extra to FileUtils.upLoad in an
 * UploadBean. The activity stays open until an UploadSuccessEvent arrives on the event bus, and
 * then closes. A cancel, an empty pick or a missing file closes it at once. The intent's own type,
 * not the "type" extra, decides camera or album.
 */
package com.norbeza.pickup.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.blankj.utilcode.util.LogUtils;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.norbeza.pickup.R;
import com.norbeza.pickup.album.MultiImageSelectorActivity;
import com.norbeza.pickup.bean.UploadBean;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.event.UploadSuccessEvent;
import com.norbeza.pickup.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes or picks one picture for a script page, uploads it with FileUtils.upLoad and closes once
 * the page has its answer. The intent's type says how: "take_photo" or "look_photo".
 */
public class UploadPhotoActivity extends BaseActivity {
    /**
     * These request codes tell the camera result from the album result in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;

    public SimpleJSCallback jsCallback;
    public String type;
    public String cameraPath;

    @Override
    protected int getLayoudId() {
        return R.layout.activity_upload_photo;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Passed on in the UploadBean so that the upload can answer the script page that asked.
        jsCallback = intent.getParcelableExtra("jsCallback");
        type = intent.getStringExtra("type");
    }

    @Override
    public String getTitleString() {
        return null;
    }

    @Override
    public void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here, after BaseActivity's own checks, and only on a first start.
        if (savedInstanceState != null) {
            return;
        }
        // Any other intent type, including none at all, opens the album.
        if ("take_photo".equals(getIntent().getType())) {
            // The camera starts only when permissionSuccess is called back with this request code.
            requestPermission(CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // With no camera tile, at most one pick and single mode, the picker finishes on the
            // first tap and returns at most one path.
            intent.putExtra("show_camera", false);
            intent.putExtra("max_select_count", 1);
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // The current time in milliseconds gives each shot a new file name.
            cameraPath = FileUtils.getCameraPath(this) + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the picture to cameraPath, which is why onActivityResult reads
            // that field rather than the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
            // With no camera app there is nothing to wait for.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // path stays null on a cancel or an unknown request code, and that ends in finish below.
        String path = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                path = cameraPath;
            } else if (requestCode == REQUEST_ALBUM && data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                // Only the first returned path is used. A missing or empty list counts as no
                // picture.
                path = paths == null || paths.isEmpty() ? null : paths.get(0);
            }
        }
        LogUtils.v("上传图片：" + path);
        // This also covers a camera that reports RESULT_OK without writing the file.
        if (path == null || !new File(path).isFile()) {
            finish();
            return;
        }
        UploadBean bean = new UploadBean();
        bean.activity = this;
        bean.path = path;
        bean.jsCallback = jsCallback;
        bean.type = type;
        // The activity does not finish here. It waits for the UploadSuccessEvent handled in
        // onEventMainThread.
        FileUtils.upLoad(bean);
    }

    /** However it closes, the loading dialog that uploadPhoto showed on the calling page closes too. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity) mApp.wxsdkInstance.getContext()).cancelDialog();
    }

    @Override
    public void onEventMainThread(IEvent event) {
        if (event instanceof UploadSuccessEvent) {
            // This closes this activity's own dialog. The calling page's dialog is closed in
            // onDestroy. Other events are ignored.
            cancelDialog();
            finish();
        }
    }
}
