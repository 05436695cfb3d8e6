/*
 * Asks for the permissions passed in the permission extra and closes once the user has answered,
 * whatever the answer was.
 */
package com.minetro.function.syspermission;

import android.os.Bundle;

import com.minetro.main.BaseActivity;

/**
 * 向用户申请 extra "permission" 里的权限，得到答复后关闭
 */
public class PermissionActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestPermissions(getIntent().getStringArrayExtra("permission"), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		finish();
	}
}
