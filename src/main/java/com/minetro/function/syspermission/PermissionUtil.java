/*
 * Checks a set of runtime permissions and reports either success or the ones still missing.
 */
package com.minetro.function.syspermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查运行时权限（Android 6.0 起才需要）
 */
public class PermissionUtil
{
	public static final String[] WRITE_SD_CARD_PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	public interface permissionInterface
	{
		void success();

		void fail(List<String> permission);
	}

	/**
	 * 都已授权则 success()，否则把没有授权的交给 fail()
	 */
	public static void checkPermission(Activity activity, String[] permissions, permissionInterface callback)
	{
		List<String> denied = new ArrayList<String>();
		// Below Android 6.0 the list stays empty, so success() is called without any check,
		// because permissions are granted at install there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for (String permission : permissions)
			{
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				{
					denied.add(permission);
				}
			}
		}
		if (denied.isEmpty())
		{
			callback.success();
		}
		else
		{
			// Only the permissions that are not granted are passed on, in the order they were
			// given.
			callback.fail(denied);
		}
	}
}
