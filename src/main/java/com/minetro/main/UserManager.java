/*
 * Downloads one user's gallery list over HTTP, stores it in the local gallery table, and can then
 * tell a Handler how it went. The request is made on the calling thread. Each entry of the reply's
 * list array becomes a Gallery, and all of them are saved in one GalleryDAO transaction.
 */
package com.minetro.main;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.minetro.http.HttpRequest;
import com.minetro.main.dao.GalleryDAO;
import com.minetro.main.model.Gallery;
import com.minetro.service.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 用户数据（图片服务器上的故事图片）
 */
public class UserManager
{
	private static final String LOCK = new String();
	private static UserManager mInstance;

	/**
	 * Lazily creates the single shared instance, which holds no state of its own.
	 */
	public static UserManager getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				mInstance = new UserManager();
			}
		}
		return mInstance;
	}

	/**
	 * 从服务器取该用户的图片存入 t_gallery；notify 时完成发 444，网络失败发 2
	 */
	public void getGalleryFromServer(String username, Handler h, boolean notify)
	{
		String s = HttpRequest.sendGet("http://app.photostory.example/gallery", "username=" + Uri.encode(username));
		// The message code starts at 2 and becomes 444 only after the whole list has been saved.
		// An empty reply or unparsable JSON leaves it at 2.
		int what = 2;
		if (!TextUtils.isEmpty(s))
		{
			try
			{
				JSONArray arr = new JSONObject(s).optJSONArray("list");
				ArrayList<Gallery> list = new ArrayList<Gallery>();
				// A missing list array is treated as empty, so an empty list is saved and 444 is
				// still sent.
				for (int i = 0; arr != null && i < arr.length(); i++)
				{
					JSONObject o = arr.getJSONObject(i);
					Gallery g = new Gallery();
					g.username = username;
					g.photo_id = o.optString("photo_id");
					g.title = o.optString("title");
					g.content = o.optString("content");
					g.filePath = o.optString("filePath");
					g.time = o.optString("time");
					g.photo_type = o.optInt("photo_type");
					g.angle = o.optInt("angle");
					// When the mirror values are absent they default to 1, which matches Gallery's
					// own field defaults.
					g.mirrorX = o.optInt("mirrorX", 1);
					g.mirrorY = o.optInt("mirrorY", 1);
					list.add(g);
				}
				GalleryDAO.getInstance().save(list);
				what = 444;
			}
			catch (JSONException e)
			{
				L.e(UserManager.class, "bad gallery reply: " + e);
			}
		}
		// With notify false no message is sent, and h is never touched.
		if (notify)
		{
			h.sendEmptyMessage(what);
		}
	}
}
