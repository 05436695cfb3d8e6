/*
 * Base list adapter whose rows come from BaseHolder objects. A subclass supplies getHolder.
 * getView creates one holder for each new row view, keeps it in the view's tag, and rebinds it to
 * the current item whenever the row is recycled.
 */
package com.minetro.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minetro.holder.BaseHolder;

import java.util.ArrayList;

/**
 * 行由 BaseHolder 提供的列表适配器
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter
{
	/**
	 * The list is kept by reference, so changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	protected ArrayList<T> mDatas;

	public CustomBaseAdapter(ArrayList<T> datas)
	{
		mDatas = datas;
	}

	protected abstract BaseHolder<T> getHolder();

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public T getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they change when items are inserted or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BaseHolder<T> holder;
		if (convertView == null)
		{
			holder = getHolder();
			convertView = holder.getRootView();
			convertView.setTag(holder);
		}
		else
		{
			// A recycled view always carries the holder that was tagged on it when it was created,
			// so this cast holds.
			holder = (BaseHolder<T>) convertView.getTag();
		}
		holder.setData(getItem(position));
		return convertView;
	}
}
