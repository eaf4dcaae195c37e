/*
 * Builds, call by call, the Intent that starts CropImageActivity. The constructor sets the source
 * as the data, output and setCropType add extras, and start launches it for REQUEST_CROP.
 * getOutput reads the written file's URI back from the result. pickImage starts a gallery pick,
 * which answers with REQUEST_PICK.
 */
package com.tordalor.loginmode.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片裁剪: new Crop(源图).output(输出).setCropType(圆形).start(activity),
 * 结果以 REQUEST_CROP 返回, 输出地址由 getOutput 取得
 */
public class Crop {
	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	/**
	 * This is package-private because CropImageActivity reads the flag under this key and falls
	 * back to a square crop when it is absent.
	 */
	static final String EXTRA_CIRCLE = "circle_crop";

	private Intent cropIntent;

	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	public Crop setCropType(boolean isCircleCrop) {
		cropIntent.putExtra(EXTRA_CIRCLE, isCircleCrop);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	//从相册选取图片
	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}
}
