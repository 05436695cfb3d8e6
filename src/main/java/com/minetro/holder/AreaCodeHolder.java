/*
 * Row view for the area code list. initView inflates row_area_code once, and refreshView puts an
 * AreaCode's country and code into its two text views.
 */
package com.minetro.holder;

import android.view.View;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.basic.model.AreaCode;
import com.minetro.util.Utils;

/**
 * 区号列表的一行：国家和区号
 */
public class AreaCodeHolder extends BaseHolder<AreaCode>
{
	private TextView tvCountry;
	private TextView tvCode;

	@Override
	protected View initView()
	{
		// This runs from the BaseHolder constructor, before this class's field initializers, which
		// is why the fields have no initializers that would reset them.
		View view = View.inflate(Utils.getContext(), R.layout.row_area_code, null);
		tvCountry = (TextView) view.findViewById(R.id.tv_country);
		tvCode = (TextView) view.findViewById(R.id.tv_code);
		return view;
	}

	@Override
	protected void refreshView(AreaCode data)
	{
		tvCountry.setText(data.country);
		tvCode.setText(data.code);
	}
}
