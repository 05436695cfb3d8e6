/*
 * Sends a multipart POST to the upload URL plus the given type segment. The caller's map entries
 * go in as text fields, and each Gallery in the list adds a set of fields carrying its index.
 * xUtils runs the request and reports to an XFileCallback, whose default methods only log, so
 * callers override them and call super.
 */
package com.minetro.util;

import android.text.TextUtils;

import com.minetro.main.model.Gallery;
import com.minetro.service.L;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 图片上传（xUtils 多部分 POST）到图片服务器 /upload/&lt;type&gt;
 */
public class XFileUpload
{
	public static final String UPLOAD_URL = "http://app.photostory.example/upload/";

	/**
	 * args 原样作为表单字段；第 i 张图片的字段为 photo_id{i}、state{i}、angle{i}、mirrorX{i}、mirrorY{i}、filePath{i}，
	 * 有本地文件（diskPath）时文件放在 file{i}
	 */
	public static void uploadMultipFile(XFileCallback callback, String type, Map<String, Object> args, ArrayList<Gallery> list)
	{
		RequestParams params = new RequestParams(UPLOAD_URL + type);
		params.setMultipart(true);
		for (Map.Entry<String, Object> arg : args.entrySet())
		{
			// String.valueOf turns a null map value into the text "null" instead of leaving the
			// field out.
			params.addBodyParameter(arg.getKey(), String.valueOf(arg.getValue()));
		}
		// The index i is what ties each picture's fields together, so list order decides which
		// file{i} pairs with which photo_id{i}; a list of two pictures yields fields ending in 0
		// and 1.
		for (int i = 0; i < list.size(); i++)
		{
			Gallery g = list.get(i);
			params.addBodyParameter("photo_id" + i, g.photo_id);
			params.addBodyParameter("state" + i, String.valueOf(g.state));
			params.addBodyParameter("angle" + i, String.valueOf(g.angle));
			params.addBodyParameter("mirrorX" + i, String.valueOf(g.mirrorX));
			params.addBodyParameter("mirrorY" + i, String.valueOf(g.mirrorY));
			params.addBodyParameter("filePath" + i, g.filePath);
			// A picture with no local path sends only its metadata, with no file part.
			if (!TextUtils.isEmpty(g.diskPath))
			{
				params.addBodyParameter("file" + i, new File(g.diskPath));
			}
		}
		// post is asynchronous: this method returns before the upload finishes, and the result
		// only reaches the callback.
		x.http().post(params, callback);
	}

	/**
	 * 上传回调，调用方重写并调用 super
	 */
	public static class XFileCallback implements Callback.CommonCallback<String>
	{
		@Override
		public void onSuccess(String result)
		{
			L.i(XFileUpload.class, "upload success: " + result);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback)
		{
			L.e(XFileUpload.class, "upload error: " + ex);
		}

		@Override
		public void onCancelled(CancelledException cex)
		{
			L.i(XFileUpload.class, "upload cancelled");
		}

		@Override
		public void onFinished()
		{
			L.i(XFileUpload.class, "upload finished");
		}
	}
}
