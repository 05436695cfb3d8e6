/*
 * A single-method callback that receives the clicked View.
 */
package com.minetro.function.blutils.dialog;

import android.view.View;

/**
 * BlDialog 按钮的回调
 */
public interface BlOnClickListener
{
	void onClick(View v);
}
