/*
 * Fills in and shows a caller-supplied dialog builder as a delete confirmation, with the title,
 * message and button texts in the saved language.
 */
package com.minetro.util;

import android.content.Context;
import android.view.View;

import com.minetro.view.dialogeffects.NiftyDialogBuilder;

/**
 * 常用对话框
 */
public class DialogUtils
{
	/**
	 * 删除确认：确认按钮执行 confirm（由它自己关闭对话框），取消按钮关闭对话框
	 */
	public static void showRemoveDialog(Context context, final NiftyDialogBuilder builder, View.OnClickListener confirm)
	{
		builder.setTitle(Utils.getAppString("toast_delete"));
		builder.withMessage(Utils.getAppString("toast_delete_information"))
				.setButton1(Utils.getAppString("sure"), confirm)
				.setButton2(Utils.getAppString("cancel"), new View.OnClickListener()
				{
					public void onClick(View v)
					{
						builder.dismiss();
					}
				});
		builder.show();
	}
}
