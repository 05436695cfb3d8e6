/*
 * Edits the text of one thought and saves it through ThinkingDAO, either as a new item or as an
 * update, then broadcasts THINKING_ACTION and returns RESULT_OK. flag marks the sync state: 1
 * means added locally, 2 means edited locally.
 */
package com.minetro.function.thinking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.minetro.R;
import com.minetro.constant.Const;
import com.minetro.main.BaseActivity;
import com.minetro.service.CalawaService;
import com.minetro.util.ToastUtil;
import com.minetro.util.Utils;
import com.minetro.view.BlView;

/**
 * 新建（请求码 0）或修改（请求码 1，带 content、time、thinking_id、id、flag）一条说说
 */
public class NewthinkingActivity extends BaseActivity
{
	@BlView
	EditText et_thinking;
	@BlView(click = "saveClick")
	Button btn_save;

	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_new_thinking);
		et_thinking.setHint(Utils.getAppString("func_think_hint"));
		btn_save.setText(Utils.getAppString("func_save"));
		// Edit mode is decided by whether the content extra is present, not by the request code.
		isEdit = getIntent().hasExtra("content");
		if (isEdit)
		{
			et_thinking.setText(getIntent().getStringExtra("content"));
		}
	}

	public void saveClick(View v)
	{
		String content = et_thinking.getText().toString();
		// Blank or whitespace-only text is rejected; the untrimmed text is what gets saved.
		if (content.trim().isEmpty())
		{
			ToastUtil.toast(Utils.getAppString("content_is_null"));
			return;
		}
		ThinkingItem item = new ThinkingItem();
		item.content = content;
		if (!isEdit)
		{
			// 本地新增，同步时上传
			item.flag = 1;
			item.username = CalawaService.USER_NAME;
			item.time = item.createTime = String.valueOf(Const.getNowTime());
			ThinkingDAO.getInstance().add(item);
		}
		else if (getIntent().getIntExtra("flag", 0) == 1)
		{
			// 还没同步的新增：只改内容
			item.id = getIntent().getIntExtra("id", 0);
			// Only the id and the content are set here, so the stored row is found by its local
			// id.
			ThinkingDAO.getInstance().updateAddtoEdit(item);
		}
		else
		{
			item.flag = 2;
			item.thinking_id = getIntent().getStringExtra("thinking_id");
			// Edits to items that are already synced are found by thinking_id and flagged 2.
			ThinkingDAO.getInstance().updateEdit(item);
		}
		sendBroadcast(new Intent(ThinkingActivity.THINKING_ACTION));
		setResult(RESULT_OK);
		finish();
	}
}
