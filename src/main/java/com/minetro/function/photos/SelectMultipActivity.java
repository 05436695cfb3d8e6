/*
 * Shows the jpg, jpeg and png files in the shared Pictures folder in a grid and lets the user tick
 * files up to a limit. The ticked paths come back in the order they were picked, as Gallery
 * objects with only diskPath set. The checked list is the only selection state: grid clicks change
 * it, and getView reads it to set each box.
 */
package com.minetro.function.photos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.minetro.R;
import com.minetro.main.BaseActivity;
import com.minetro.main.model.Gallery;
import com.minetro.util.FileUtil;
import com.minetro.util.ToastUtil;
import com.minetro.util.Utils;
import com.minetro.view.BlView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * 从手机图片文件夹里选图片，最多 9 - img_count 张；完成时以 7001 返回 dataList
 */
public class SelectMultipActivity extends BaseActivity
{
	@BlView
	GridView gv_photos;
	@BlView(click = "doneClick")
	Button btn_done;

	private ArrayList<String> checked = new ArrayList<String>();
	private int maxCount;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_multip);
		btn_done.setText(Utils.getAppString("func_done"));
		// img_count is the number of images already chosen, passed as a string; for example, 3
		// leaves room for 6. A missing or non-numeric extra makes parseInt throw.
		maxCount = 9 - Integer.parseInt(getIntent().getStringExtra("img_count"));

		String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		File[] files = FileUtil.getFilesFromFolder(folder, new FileFilter()
		{
			public boolean accept(File file)
			{
				String name = file.getName().toLowerCase();
				return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
			}
		});
		adapter = new ArrayAdapter<String>(this, 0)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_multiphoto_item, parent, false);
					// the grid handles the clicks, so the box only shows the state
					convertView.findViewById(R.id.checkBox1).setClickable(false);
					convertView.findViewById(R.id.checkBox1).setFocusable(false);
				}
				String path = getItem(position);
				((CheckBox) convertView.findViewById(R.id.checkBox1)).setChecked(checked.contains(path));
				ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.imageView1));
				return convertView;
			}
		};
		for (File file : files)
		{
			// The adapter items are path strings, and checked stores the same strings.
			adapter.add(file.getPath());
		}
		gv_photos.setAdapter(adapter);
		gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String path = adapter.getItem(position);
				// remove returns true if the path was already ticked, so a second click unticks
				// it. Only a new tick is checked against maxCount.
				if (!checked.remove(path))
				{
					// Example: with maxCount 6 and 6 already ticked, a seventh tap shows the limit
					// toast and changes nothing.
					if (checked.size() >= maxCount)
					{
						ToastUtil.toast(String.format(Utils.getAppString("func_select_max"), maxCount));
						return;
					}
					checked.add(path);
				}
				// Redraws every row so that each box matches checked.
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void doneClick(View v)
	{
		ArrayList<Gallery> list = new ArrayList<Gallery>();
		for (String path : checked)
		{
			Gallery gallery = new Gallery();
			gallery.diskPath = path;
			list.add(gallery);
		}
		// Result code 7001 comes with the list under dataList; leaving with back gives no list.
		setResult(7001, new Intent().putParcelableArrayListExtra("dataList", list));
		finish();
	}
}
