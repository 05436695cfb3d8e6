package com.minetro.function.TeamTodo;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minetro.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个团队的待办列表；打开即标为已读，并返回 RESULT_OK 让团队列表刷新
 */
public class TTDtodoActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String username = getIntent().getStringExtra("username");
		// When the intent has no team_id extra, 0 is used.
		int team_id = getIntent().getIntExtra("team_id", 0);
		List<String> contents = new ArrayList<String>();
		for (TTDTodo todo : TTDDao.getInstance().getAllTodos(username, team_id))
		{
			contents.add(todo.content);
			TTDDao.getInstance().setTodoRead(todo.todo_id, 1);
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contents));
		setContentView(listView);
		setResult(RESULT_OK);
	}
}
