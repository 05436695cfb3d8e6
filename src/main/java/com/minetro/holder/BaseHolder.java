/*
 * Base for list row holders: the constructor calls initView to build the row, and each setData
 * stores the item and calls refreshView.
 */
package com.minetro.holder;

import android.view.View;

/**
 * 列表的一行：构造时建好视图，setData 后刷新
 */
public abstract class BaseHolder<T>
{
	private View mRootView;
	protected T mData;

	public BaseHolder()
	{
		mRootView = initView();
	}

	protected abstract View initView();

	protected abstract void refreshView(T data);

	public void setData(T data)
	{
		mData = data;
		refreshView(data);
	}

	public View getRootView()
	{
		return mRootView;
	}
}
