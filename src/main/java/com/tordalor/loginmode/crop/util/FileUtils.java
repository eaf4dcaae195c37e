/*
 * Deletes a file, or a directory depth-first: first its children recursively, then the emptied
 * directory.
 */
package com.tordalor.loginmode.crop.util;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件, 目录连同其中的文件一起删除
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				deleteFile(files[i]);
			}
		}
		file.delete();
	}
}
