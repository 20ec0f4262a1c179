/*
 * Path-based file helpers that report failure in different ways: unzip throws, CopyAssetsFile logs
 * and carries on, and deleteDirectory's result reflects only the top directory.
 */
package com.mirerio.mix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 从url中取文件名（最后一个"/"之后，去掉"?"及以后的参数）；没有文件名时返回""
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String name = url.trim();
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		// With no slash, lastIndexOf gives -1 and the whole name is kept; a trailing slash gives
		// an empty name. E.g. a/b.mp4?x=1 becomes b.mp4.
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public static boolean IsFileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 解压zip文件到目录
	 */
	public static void unzip(String zipPath, String destDir) throws Exception {
		File dest = new File(destDir);
		dest.mkdirs();
		// Canonical paths resolve '..' and symbolic links, so the prefix test below compares real
		// locations.
		String destPath = dest.getCanonicalPath();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				String outPath = out.getCanonicalPath();
				// An entry that resolves outside destDir, such as ../x, stops the whole unzip with
				// an exception; files already written stay. Adding the separator keeps a sibling
				// like dest2 from passing as inside dest.
				if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
					throw new Exception("Zip entry is outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parents are made for each file because an archive need not list a directory
				// entry before its files.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int len;
					while ((len = zis.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Subfolders are emptied first since File.delete removes only empty
					// directories; failed child deletions are not reported and show up only as a
					// false result for dir.
					deleteDirectory(f);
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 复制assets中的文件到指定路径
	 */
	public static void CopyAssetsFile(String destPath, String assetName, Context context) {
		try {
			File dest = new File(destPath);
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			InputStream is = context.getAssets().open(assetName);
			OutputStream os = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			Util.LogE(e.getMessage());
		}
	}

	/**
	 * 创建程序默认文件夹
	 */
	public static void InitDefaultDirs() {
		String[] dirs = new String[] { ConfigUtil.SAVE_PATH, ConfigUtil.SDCARD_IMAGE_DIR,
				ConfigUtil.SDCARD_GONGGAO_PAGE_DIR, Constant.ROOT_IMG_SRC, Constant.ROOT_CACHE_SRC,
				ConfigUtil.GetVideoAbsPath(), ConfigUtil.GetDocumentAbsPath() };
		// Existing folders are skipped, mkdirs also creates missing parents, and a failed mkdirs
		// is not reported.
		for (String dir : dirs) {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}
}
