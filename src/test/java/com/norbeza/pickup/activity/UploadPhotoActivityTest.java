/*
 * Tests the photo jobs of a Weex page through its myModule bridge: uploading from the album or the
 * camera, a failed upload, a denied camera permission, a cancelled picker, and saving a QR code
 * picture. Every test starts from MainActivity, opens the myAccount page and keeps its
 * WXSDKInstance. The upload tests call uploadPhoto, click a button of the alert dialog it shows,
 * build the UploadPhotoActivity that the click started, and deliver a picker or camera result to
 * it by hand. Replies come back in the page's callbackResults under the id "cb". Uploads are
 * checked against what the BackendServer recorded in lastRequest and files.
 */
package com.norbeza.pickup.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.album.MultiImageSelectorActivity;
import com.norbeza.pickup.bean.UserInfo;
import com.norbeza.pickup.weexbase.WXPageActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import backend.BackendServer;

import static com.norbeza.pickup.album.MultiImageSelectorActivityTest.jpeg;
import static com.norbeza.pickup.album.MultiImageSelectorActivityTest.mediaStore;
import static com.norbeza.pickup.album.MultiImageSelectorActivityTest.png;
import static com.norbeza.pickup.retrofit.BackendTestBase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo jobs of a script page, called through the Weex bridge, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPhotoActivityTest {
    /**
     * Static, so one server is shared by every test of the class: the first openPage creates it
     * and stopServer clears it after the last test.
     */
    private static BackendServer server;
    private PickupApplication app;
    private WXSDKInstance page;
    /**
     * Kept by upload() so that assertPageBackWithoutDialog can run the rest of the upload screen's
     * lifecycle.
     */
    private ActivityController<UploadPhotoActivity> uploading;

    @Before
    public void openPage() throws Exception {
        // The server is built only when no earlier test has left one running, and 0 is passed to
        // start as its port.
        if (server == null) server = new BackendServer().start(0);
        server.setAppProperties();
        app = PickupApplication.getInstance();
        // Only these two permissions are granted here, so CAMERA stays denied unless a test grants
        // it, as deniedCameraShowsThePermissionDialog relies on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A user with an access token is saved before MainActivity is built.
        UserInfo user = new UserInfo();
        user.access_token = "t1";
        app.saveUserInfo(user);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The empty loop after this idle drains every activity MainActivity started, so the next
        // getNextStartedActivity call returns the page that openPage starts.
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        WXPageActivity.openPage(main.get(), "myAccount", null);
        // openPage only records an intent; the page activity is built from that intent, and the
        // looper is idled so the page finishes loading before its instance is read.
        Robolectric.buildActivity(WXPageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        page = app.wxsdkInstance;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /** The page calls uploadPhoto and the user takes a button of its dialog. */
    private UploadPhotoActivity upload(String params, int button) {
        // The JSON params pick the upload type and "cb" is the callback id that reply() polls. In
        // these tests BUTTON_NEGATIVE leads to the album picker and BUTTON_POSITIVE to the camera.
        WXSDKEngine.callModuleMethod(page, "myModule", "uploadPhoto", params, "cb");
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // The page's loading dialog must already be showing before the upload screen is built from
        // the intent the button click started.
        assertTrue(pageDialog().isShowing());
        uploading = Robolectric.buildActivity(UploadPhotoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return uploading.get();
    }

    /** The loading dialog that uploadPhoto shows on the page's activity. */
    private Dialog pageDialog() {
        // The page's context must be a BaseActivity, whose progressDialog field is read directly.
        return ((BaseActivity) page.getContext()).progressDialog;
    }

    /** The upload screen has finished; once the system closes it, the page shows no loading dialog. */
    private void assertPageBackWithoutDialog() {
        assertTrue(uploading.get().isFinishing());
        // The dialog check comes only after pause, stop and destroy, so the test expects the
        // page's dialog to be closed by the time the upload screen is gone.
        uploading.pause().stop().destroy();
        assertFalse(pageDialog().isShowing());
    }

    private Intent nextForResult(Activity activity) {
        // Reads the next intent from the application's queue of started activities, where the
        // upload screen's launch of the picker or camera is recorded.
        return shadowOf(app).getNextStartedActivity();
    }

    private Map reply() throws Exception {
        // The upload answers asynchronously, so this polls until the "cb" entry appears.
        waitFor(() -> page.callbackResults.get("cb") != null);
        return (Map) page.callbackResults.get("cb");
    }

    private static String fileName(Object url) {
        return url.toString().substring(url.toString().lastIndexOf('/') + 1);
    }

    @Test
    public void albumUploadAnswersTheUrlAndSetsTheAvatar() throws Exception {
        // A single 2000x1000 PNG in the media store, so the picker's grid has exactly one picture.
        mediaStore(png("album.photo.png", 2000, 1000), 1700000000L);
        UploadPhotoActivity upload = upload("{\"type\":\"1\"}", DialogInterface.BUTTON_NEGATIVE);
        Intent pick = nextForResult(upload);
        // The picker is built from the upload screen's intent, and the click at position 0 sets
        // its result.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities built by hand, so the picker's
        // result code and intent are delivered to the upload screen here.
        shadowOf(upload).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Object url = reply().get("url");
        // For type "1" the returned URL also becomes the saved user's avatar.
        assertEquals(url, app.getUserInfo().avatar);
        assertTrue(server.lastRequest("api/upload/image").params.get("image").startsWith("data:image/png;base64,"));
        byte[] stored = server.files.get(fileName(url));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A 2000-pixel-wide source is stored 1280 wide, and outMimeType shows it stayed PNG.
        assertEquals(1280, BitmapFactory.decodeByteArray(stored, 0, stored.length, options).getWidth());
        assertEquals("image/png", options.outMimeType);
        assertPageBackWithoutDialog();
    }

    @Test
    public void certificationUploadAnswersUrlAndFileId() throws Exception {
        String path = jpeg("id.jpg", 300, 200);
        UploadPhotoActivity upload = upload("{\"type\":\"file\"}", DialogInterface.BUTTON_NEGATIVE);
        // The picker is skipped: the result carries the file path in the same select_result list
        // the picker returns.
        shadowOf(upload).receiveResult(nextForResult(upload), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(path))));
        Map reply = reply();
        // For type "file" the reply also carries file_id, and the stored file is named file_id
        // plus ".jpg".
        assertEquals(reply.get("file_id") + ".jpg", fileName(reply.get("url")));
        // The stored bytes equal the source file byte for byte, so this type uploads the JPEG
        // unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), server.files.get(fileName(reply.get("url"))));
    }

    @Test
    public void failedUploadSaysSoAndClosesItsDialog() throws Exception {
        String path = jpeg("fail.jpg", 30, 20);
        // Points the API base URL at a "gone/" path of the server, so the upload request fails.
        System.setProperty("rent.api.url", server.url() + "gone/");
        UploadPhotoActivity upload = upload("{\"type\":\"1\"}", DialogInterface.BUTTON_NEGATIVE);
        shadowOf(upload).receiveResult(nextForResult(upload), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(path))));
        waitFor(() -> ShadowToast.showedCustomToast("请求地址不存在", android.R.id.message));
        // After the failure the upload screen's own dialog is closed and the page never gets a
        // reply.
        assertFalse(upload.progressDialog.isShowing());
        assertNull(page.callbackResults.get("cb"));
    }

    @Test
    public void cameraUploadWithThePermission() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // An empty media store is registered for the camera flow.
        mediaStore();
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the DEFAULT category, so the
        // camera intent resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // Empty params with the positive button take the camera path.
        UploadPhotoActivity upload = upload("", DialogInterface.BUTTON_POSITIVE);
        Intent capture = nextForResult(upload);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera's output is written at the activity's own cameraPath before the result
        // arrives with no data intent, so the activity has to read the picture from that path.
        jpeg(upload.cameraPath, 600, 800);
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(reply().get("url").toString().endsWith(".jpg"));
        assertTrue(upload.isFinishing());
    }

    @Test
    public void deniedCameraShowsThePermissionDialog() {
        // CAMERA was not granted in openPage, so choosing the camera first asks for the permission
        // with this request code.
        UploadPhotoActivity upload = upload("", DialogInterface.BUTTON_POSITIVE);
        assertEquals(BaseActivity.REQUEST_CODE_CAMERA_PERMISSION, shadowOf(upload).getLastRequestedPermission().requestCode);
        // The denial is delivered straight to the activity instead of through a system prompt.
        upload.onRequestPermissionsResult(BaseActivity.REQUEST_CODE_CAMERA_PERMISSION, BaseActivity.CAMERA_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertEquals("权限申请", ((MaterialDialog) dialog).getTitleView().getText().toString());
    }

    @Test
    public void cancelledPickerClosesAtOnce() {
        UploadPhotoActivity upload = upload("{\"type\":\"1\"}", DialogInterface.BUTTON_NEGATIVE);
        // A cancelled result with no data gives no reply, and the screen still finishes.
        shadowOf(upload).receiveResult(nextForResult(upload), Activity.RESULT_CANCELED, null);
        assertNull(page.callbackResults.get("cb"));
        assertPageBackWithoutDialog();
    }

    @Test
    public void qrCodeIsSavedUnderDcimAndInTheMediaStore() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 120x120 PNG is served by the server under files/qr.png.
        Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.files.put("qr.png", png.toByteArray());
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The DCIM folder under external storage is created first, since the saved file is read
        // back from there.
        dcim.mkdirs();
        WXSDKEngine.callModuleMethod(page, "myModule", "saveQRCodeWithUrl", server.url() + "files/qr.png");
        waitFor(() -> ShadowToast.showedCustomToast("保存成功", android.R.id.message));
        assertEquals(120, BitmapFactory.decodeFile(new File(dcim, "异乡接机客服微信.jpg").getPath()).getWidth());
        // The first insert recorded on the content resolver must name the saved file.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("异乡接机客服微信.jpg", row.get(MediaStore.Images.Media.DISPLAY_NAME));
    }
}
