/*
 * Lists the files in a folder that pass a filter. The null that listFiles returns for a missing or
 * non-directory path, or an I/O error, becomes an empty array.
 */
package com.minetro.util;

import java.io.File;
import java.io.FileFilter;

public class FileUtil {

	/**
	 * 文件夹中符合条件的文件, 文件夹不存在时为空数组
	 */
	public static File[] getFilesFromFolder(String path, FileFilter filter) {
		File[] files = new File(path).listFiles(filter);
		return files == null ? new File[0] : files;
	}
}
