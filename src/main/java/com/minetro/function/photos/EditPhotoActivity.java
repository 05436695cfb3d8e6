/*
 * Loads one Gallery image, lets the user rotate it in 90-degree steps or flip it on either axis,
 * and returns the edited Gallery. Edits change only angle, mirrorX and mirrorY on the gallery.
 * showPhoto draws a transformed copy of the loaded bitmap, so the loaded pixels themselves are not
 * changed.
 */
package com.minetro.function.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.minetro.R;
import com.minetro.main.BaseActivity;
import com.minetro.main.model.Gallery;
import com.minetro.util.Utils;
import com.minetro.view.BlView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 旋转、翻转一张图片；完成时以 7002 返回改过的 gallery
 */
public class EditPhotoActivity extends BaseActivity
{
	@BlView
	ImageView iv_photo;
	@BlView(click = "toolClick")
	Button btn_rotate;
	@BlView(click = "toolClick")
	Button btn_mirror_x;
	@BlView(click = "toolClick")
	Button btn_mirror_y;
	@BlView(click = "toolClick")
	Button btn_done;

	private Gallery gallery;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_edit_photo);
		btn_rotate.setText(Utils.getAppString("func_rotate"));
		btn_mirror_x.setText(Utils.getAppString("func_mirror_x"));
		btn_mirror_y.setText(Utils.getAppString("func_mirror_y"));
		btn_done.setText(Utils.getAppString("func_done"));
		gallery = getIntent().getParcelableExtra("gallery");
		// 本地文件优先，否则取服务器上的图片（后台加载）
		String uri = gallery.diskPath.equals("") ? "http://app.photostory.example/images" + gallery.filePath : "file://" + gallery.diskPath;
		ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				bitmap = loadedImage;
				// Edits made before loading finished are already stored in gallery and are applied
				// here.
				showPhoto();
			}
		});
	}

	public void toolClick(View v)
	{
		if (v.getId() == R.id.btn_done)
		{
			setResult(7002, new Intent().putExtra("gallery", gallery));
			finish();
			return;
		}
		if (v.getId() == R.id.btn_rotate)
		{
			// Cycles through 0, 90, 180 and 270; for example, (270 + 90) % 360 gives 0.
			gallery.angle = (gallery.angle + 90) % 360;
		}
		else if (v.getId() == R.id.btn_mirror_x)
		{
			// mirrorX and mirrorY are used as scale factors, so they must be 1 or -1; each press
			// flips the sign.
			gallery.mirrorX *= -1;
		}
		else
		{
			// Any other clicked button, which leaves only btn_mirror_y, ends up here.
			gallery.mirrorY *= -1;
		}
		showPhoto();
	}

	/**
	 * 和 EditMultipActivity 一样：先旋转，再按 mirrorX、mirrorY 翻转
	 */
	private void showPhoto()
	{
		if (bitmap == null)
		{
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(gallery.angle);
		matrix.postScale(gallery.mirrorX, gallery.mirrorY);
		iv_photo.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}
}
