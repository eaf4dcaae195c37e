/*
 * Receives the Intent that Crop builds. onCreate decodes the data URI into source, EXTRA_CIRCLE
 * chooses the shape, and EXTRA_OUTPUT names the file that onClick writes. A done tap with a
 * decoded image runs crop(), compresses the result into the file and returns RESULT_OK with the
 * output URI. Cancel, a failed decode or a write error finish without a result, which the caller
 * receives as RESULT_CANCELED.
 */
package com.tordalor.loginmode.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.dalrerel.suporairclear.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面: 取源图中央的正方形(圆形裁剪时只留内切圆), 边长不超过 MAX_SIZE, 写入输出文件
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	private static final int MAX_SIZE = 400;
	private Bitmap source;
	private boolean isCircleCrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		isCircleCrop = getIntent().getBooleanExtra(Crop.EXTRA_CIRCLE, false);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			// If decoding fails, source stays null, and the done button then behaves like cancel.
			source = BitmapFactory.decodeStream(in);
			in.close();
			((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_done && source != null) {
			try {
				Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// The output URI's path is opened directly as a file, so the caller's output has
				// to name a writable file path.
				OutputStream out = new FileOutputStream(output.getPath());
				// PNG keeps the transparent corners around the circle. The square crop has no
				// alpha to keep, so it is written as JPEG at quality 90.
				crop().compress(isCircleCrop ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	private Bitmap crop() {
		// For a 1200x800 image, side is 800 and the square starts at (200, 0). Because 800 >
		// MAX_SIZE, it is then scaled to 400x400.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
				(source.getHeight() - side) / 2, side, side);
		if (side > MAX_SIZE) {
			side = MAX_SIZE;
			square = Bitmap.createScaledBitmap(square, side, side, true);
		}
		if (!isCircleCrop) {
			return square;
		}
		Bitmap circle = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shader paints square's pixels only inside a circle of radius side/2 at the centre.
		// The new ARGB_8888 bitmap starts transparent, so everything outside the circle stays
		// clear.
		new Canvas(circle).drawCircle(side / 2f, side / 2f, side / 2f, paint);
		return circle;
	}
}
