/*
 * Builds the app's storage directories, uploads a local image to the server, and saves a bitmap to
 * the device gallery. Directory paths are nested: getCameraPath calls getImageRootPath, which
 * calls getAppRootPath, and each level creates its directory on demand before returning the path.
 * upLoad opens the bean's activity dialog, then sends the image either as a multipart file or as a
 * base64 data URI. Request errors close the dialog through the error listener, and successful
 * results go back through the bean's JS callback, an UploadSuccessEvent, or a page launch.
 */
package com.norbeza.pickup.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.bean.UploadBean;
import com.norbeza.pickup.chatkit.utils.Utils;
import com.norbeza.pickup.event.UploadSuccessEvent;
import com.norbeza.pickup.result.UpdateCertificationResult;
import com.norbeza.pickup.result.UpdatePicResult;
import com.norbeza.pickup.retrofit.RentRetrofitClient;
import com.norbeza.pickup.retrofit.ResponseErrorListenerImpl;
import com.norbeza.pickup.weexbase.WXPageActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUtils {
	public static String getCameraPath(Context context) {
		// The returned path ends with a slash, so callers can append a file name directly; the
		// result of mkdirs is not checked.
		String cameraPath = getImageRootPath(context) + "/camera/";
		File mediaStorageDir = new File(cameraPath);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.isDirectory()) {
			mediaStorageDir.mkdirs();
		}
		return cameraPath;
	}

	public static String getImageRootPath(Context context) {
		String imagePath = getAppRootPath(context) + "/image";
		File file = new File(imagePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return imagePath;
	}

	/**
	 * Uses the external storage root when it is mounted and the app cache directory otherwise, so
	 * the returned path can change between calls if the mount state changes.
	 */
	public static String getAppRootPath(Context context) {
		String imgPath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			imgPath = Environment.getExternalStorageDirectory() + "/norbeza_descovery";
		} else {
			imgPath = context.getCacheDir() + "/norbeza_descovery";
		}

		File file = new File(imgPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// An empty ".nomedia" marker tells media scanners to skip this tree; if it cannot be
		// created the IOException is swallowed and the path is still returned.
		File file1 = new File(imgPath + "/.nomedia");
		if (!file1.exists()) {
			try {
				file1.createNewFile();
			} catch (IOException e) {
			}
		}
		return imgPath;
	}

	public static void upLoad(final UploadBean bean) {
		// The dialog is shown before any work, so every later exit path has to close it.
		bean.activity.showDialog();
		StringBuilder photo = new StringBuilder("data:image/");

		// The text after the last dot becomes the MIME subtype, e.g. "/sd/photo.png" splits to
		// [..., "png"] and gives the prefix "data:image/png;base64,".
		String[] temp = bean.path.split("\\.");
		photo.append(temp[temp.length - 1] + ";base64,");
		byte[] data = ImageUtils.getScaledBitmap(bean.path);
		// NO_WRAP keeps the base64 text on one line, so the data URI is a single unbroken string
		// in the request parameter.
		photo.append(Base64.encodeToString(data,
				Base64.NO_WRAP));
		if ("file".equals(bean.type)) {
			File file = new File(bean.path);
			// The multipart part is always labelled image/jpg and named "file", whatever the
			// file's real extension.
			final RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
			MultipartBody.Part body =
					MultipartBody.Part.createFormData("file", file.getName(), requestFile);

			// Default error handling runs first, then the dialog is closed, so a failed request
			// does not leave the dialog showing.
			RxErrorHandler rxErrorHandler = RxErrorHandler.builder()
					.with(bean.activity)
					.responseErrorListener(new ResponseErrorListenerImpl() {
						@Override
						public void handleResponseError(Context context, Throwable t) {
							super.handleResponseError(context, t);
							bean.activity.cancelDialog();
						}
					})
					.build();

			RentRetrofitClient.getInstance().getApi().updateCertification(body)
					.compose(bean.activity.compose(bean.activity.bindToLifecycle()))
					.subscribe(new ErrorHandleSubscriber<UpdateCertificationResult>(rxErrorHandler) {
						@Override
						public void onNext(UpdateCertificationResult certificationResult) {
							UpdateCertificationResult.DataBean dataBean = certificationResult.getData();
							String url = dataBean.getUrl();
							Log.i("photo_url", url);
							HashMap<String, String> map = new HashMap<>();
							map.put("url", url);
							// file_id is turned into a string so the callback map holds only
							// strings, e.g. {url: "...", file_id: "17"}.
							map.put("file_id", String.valueOf(dataBean.getFile_id()));
							bean.jsCallback.invoke(map);
							EventBus.getDefault().post(new UploadSuccessEvent());
						}
					});

		} else {
			// Any type other than "file", including null, sends the data URI; "type" is added only
			// when it is non-null.
			Map<String, String> params = new HashMap<>(10);
			params.put("image", photo.toString());
			if (bean.type != null) {
				params.put("type", bean.type);
			}
			RxErrorHandler rxErrorHandler = RxErrorHandler.builder()
					.with(bean.activity)
					.responseErrorListener(new ResponseErrorListenerImpl() {
						@Override
						public void handleResponseError(Context context, Throwable t) {
							super.handleResponseError(context, t);
							bean.activity.cancelDialog();
						}
					})
					.build();

			RentRetrofitClient.getInstance().getApi().updatePic(params)
					.compose(bean.activity.compose(bean.activity.bindToLifecycle()))
					.subscribe(new ErrorHandleSubscriber<UpdatePicResult>(rxErrorHandler) {
						@Override
						public void onNext(UpdatePicResult updatePicResult) {
							LogUtils.v("上传图片结果：" + new Gson().toJson(updatePicResult));
							String url = updatePicResult.getData().getUrlX();
							// For type "1" the returned URL becomes the cached user's avatar and
							// is persisted through saveUserInfo.
							if ("1".equals(bean.type)) {
								PickupApplication.getInstance().mUserInfo.avatar = url;
								PickupApplication.getInstance().saveUserInfo(PickupApplication.getInstance().mUserInfo);
							}
							// With isPush set, the URL opens the "myFeedback" page as "image_url".
							// Otherwise the callback gets the URL only when jsCallback is
							// non-null.
							if (bean.isPush) {
								Map<String, String> params = new HashMap<>();
								params.put("image_url", url);
								WXPageActivity.openPage(bean.activity, "myFeedback", params);
								bean.activity.cancelDialog();
							} else {
								if (bean.jsCallback != null) {
									HashMap<String, String> map = new HashMap<>();
									map.put("url", url);
									bean.jsCallback.invoke(map);
									EventBus.getDefault().post(new UploadSuccessEvent());
								}
							}
						}
					});
		}
	}


	/**
	 * Writes the bitmap as JPEG at quality 90 into DCIM, or into DCIM/Camera when Build.BRAND
	 * equals the brand checked below. Any existing file with the same name is deleted first.
	 */
	public static void saveBitmap(Bitmap bitmap, String bitName, Context context) {
		String brand = Build.BRAND;
		File file;
		String fileName;
		if (brand.equals("Xiaomi")) { // 小米手机
			fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bitName;
		} else {
			fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + bitName;
		}
		file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// When compress returns false, the stream is closed and a failure toast is shown
			// without touching the media store.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
				fos.flush();
				fos.close();
				// The file is closed before insertImage so the media store reads the complete
				// JPEG.
				MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), bitName, null);
			} else {
				fos.close();
				ToastUtils.showShort("保存失败");
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtils.showShort("保存失败");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Utils.closeQuietly(fos);
			ToastUtils.showShort("保存失败");
			return;
		}
		ToastUtils.showShort("保存成功");
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
	}


}
