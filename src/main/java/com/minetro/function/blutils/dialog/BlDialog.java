/*
 * Builds AlertDialogs for three cases: team details, text input and a yes/no confirmation. Each
 * public method builds a content view and passes it to show. show stores that view in dialogView,
 * adds the buttons and displays the dialog. button wraps each BlOnClickListener so that it
 * receives the Button that was pressed.
 */
package com.minetro.function.blutils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.function.TeamTodo.TTDTeam;
import com.minetro.util.DensityUtils;
import com.minetro.util.Utils;

/**
 * 信息、输入、确认对话框；按下按钮先执行它的回调，再关闭对话框
 */
public class BlDialog
{
	private Context context;
	private View dialogView;

	public BlDialog(Context context)
	{
		this.context = context;
	}

	/**
	 * 当前对话框的内容视图（输入框对话框里含 et_input）
	 */
	public View getDialogView()
	{
		// Holds the view of the dialog shown most recently, so read et_input from it in the
		// confirm callback before any other dialog is shown.
		return dialogView;
	}

	public void showInfoDialog(TTDTeam team, BlOnClickListener ok)
	{
		// A null share_group is shown as empty text; the other fields are joined in as they are.
		String info = Utils.getAppString("func_team_name") + ": " + team.team_name
				+ "\n" + Utils.getAppString("func_team_creator") + ": " + team.create_user
				+ "\n" + Utils.getAppString("func_team_members") + ": " + team.share_user
				+ "\n" + Utils.getAppString("func_team_groups") + ": " + (team.share_group == null ? "" : team.share_group)
				+ "\n" + Utils.getAppString("func_create_time") + ": " + Utils.longTimeToDateStr(team.create_time)
				+ "\n" + Utils.getAppString("func_edit_time") + ": " + Utils.longTimeToDateStr(team.edit_time);
		// No cancel text is given, so only the confirm button appears.
		show(Utils.getAppString("ttd_team_todo_info"), textView(info), null, null, Utils.getAppString("fc_confirm"), ok);
	}

	public void showInputDialog(String title, String hint, String text, String cancelText, String confirmText,
			BlOnClickListener cancel, BlOnClickListener confirm)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
		EditText etInput = (EditText) view.findViewById(R.id.et_input);
		etInput.setHint(hint);
		etInput.setText(text);
		show(title, view, cancelText, cancel, confirmText, confirm);
	}

	public void showConfirmDialog(String title, String message, String cancelText, String confirmText,
			BlOnClickListener cancel, BlOnClickListener confirm)
	{
		show(title, textView(message), cancelText, cancel, confirmText, confirm);
	}

	private TextView textView(String text)
	{
		TextView tv = new TextView(context);
		// Sets 20 dp of padding on every side, converted to pixels by DensityUtils.
		int padding = DensityUtils.dip2px(context, 20);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(text);
		return tv;
	}

	/**
	 * 建立并显示对话框；cancelText 为 null 时只有确认按钮
	 */
	private void show(String title, View view, String cancelText, BlOnClickListener cancel, String confirmText,
			BlOnClickListener confirm)
	{
		dialogView = view;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton(confirmText, button(confirm));
		if (cancelText != null)
		{
			// cancel is wrapped only when cancelText is given, so a null cancel listener works
			// together with a null cancelText.
			builder.setNegativeButton(cancelText, button(cancel));
		}
		builder.show();
	}

	/**
	 * AlertDialog 在回调之后自己关闭
	 */
	private DialogInterface.OnClickListener button(final BlOnClickListener listener)
	{
		return new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// getButton(which) turns the positive or negative button constant into the Button
				// view that the listener receives.
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}
}
