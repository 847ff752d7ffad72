/*
 * Keeps storage directory paths in static fields and offers file helpers around them: directory
 * creation and permission changes, recursive deletion, stream copying, rename with a copy
 * fallback, temporary names and cleanup of old voice files. setRootDir has to run first, since the
 * temp and voice paths are built from rootDir there and stay null until then. Path helpers only
 * join strings and do not check that directories exist.
 */
package com.evbefen.xiaomi.util;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtil {
	public static String getRootDir() {
		return rootDir;
	}

	public static void setRootDir(String _rootDir) {
		// Creates the temp and voice directories under the new root and opens their permissions;
		// the beauty directory is a fixed absolute path independent of the root.
		rootDir = _rootDir;
		tempRootDir = rootDir + "/temp/";
		FileUtil.makeDir(tempRootDir);
		FileUtil.chmod("777", tempRootDir);
		voiceDir = rootDir + "/voice/";
		File destDir = new File(voiceDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		FileUtil.chmod("777", voiceDir);
		beautyDir = "/storage/sdcard0/beauty";
		makeDir(beautyDir + "/");
		FileUtil.chmod("777", beautyDir + "/");
	}

	public static boolean fileIsExists(String filename) {
		boolean ret = false;
		if (filename != null && filename.length() != 0) {
			File f = new File(filename);
			if (f.exists()) {
				ret = true;
			}
		}
		return ret;
	}

	public static void chmod(String permission, String path) {
		try {
			// The command runs in a separate process that is not waited on, so the change may land
			// after this returns; a failure to start it is only printed.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 10 KB chunks until read returns no data and returns the bytes written; any
	 * exception returns 0, and neither stream is closed here.
	 */
	public static long streamTrans(InputStream instm, OutputStream outstm) {
		try {
			long ret = 0;
			int len;
			byte[] buffer = new byte[10240]; /* 10k */
			len = instm.read(buffer);
			while (len > 0) {
				outstm.write(buffer, 0, len);
				ret += len;
				len = instm.read(buffer);
			}
			outstm.flush();
			return ret;
		} catch (Exception e) {
		}
		return 0;
	}

	public static void makeDir(String strdir) {
		File destDir = new File(strdir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	public static void deleteFilename(String filename) {
		if (!TextUtils.isEmpty(filename)) {
			deleteFile(new File(filename));
		}
	}

	public static void deleteSubDir(String dirname) {
		// Empties a directory by removing it with its contents and creating it again.
		deleteDir(dirname);
		makeDir(dirname);
	}

	public static void deleteDir(String dirname) {
		deleteFile(new File(dirname));
	}

	/**
	 * Depth-first: children go before their directory; a path that is neither file nor directory,
	 * such as a missing one, is left alone.
	 */
	public static void deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				deleteFile(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * renameTo can fail, for example across file systems. In that case the file is copied and then
	 * the source is deleted; a copy that stops short keeps the source and returns false.
	 */
	public static boolean renameFile(String filesrc, String filedst) {
		File file1 = new File(filesrc);
		File file2 = new File(filedst);
		if (file1.exists()) {
			if (file1.renameTo(file2)) {
				return true;
			}
			try {
				FileInputStream fis = new FileInputStream(filesrc);
				FileOutputStream fos = new FileOutputStream(filedst);
				if (fis != null && fos != null) {
					long copied = streamTrans(fis, fos);
					fis.close();
					fos.flush();
					fos.close();
					// streamTrans reports 0 after an exception, so an interrupted copy of a
					// non-empty file fails this check; an empty source copies 0 bytes and passes.
					if (copied != file1.length())
						return false;
					deleteFilename(filesrc);
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public static String getTempFileName(String salt, String extName) {
		// Without a salt, the date text plus System.nanoTime() forms the hash input, so names
		// differ between calls.
		if (salt == null) {
			/* Use the system info as the salt string */
			Date d = new Date();
			salt = d.toString() + String.valueOf(System.nanoTime());
		}
		String filename = AppUtil.MD5(salt);
		if (extName != null && extName.length() > 0)
			filename += "." + extName;
		return filename;
	}

	public static String getTempFullFileName(String salt, String extName) {
		String fileName = getTempFileName(salt, extName);
		return pathInTemp(fileName);
	}
	
	public static byte[] loadFileData(String fullFileName) {
        try {
            FileInputStream in = new FileInputStream(fullFileName);
            DataInputStream dis = new DataInputStream(in);
            // The array is sized from available() and filled by one read; any exception, such as a
            // missing file, returns null.
            int len = dis.available();
            byte[] bs = new byte[len];
            dis.read(bs);
            dis.close();
            return bs;
        } catch (Exception e) {
            return null;
        }
    }


	public static String getTempFullFileName(String extName) {
		return getTempFullFileName(null, extName);
	}

	public static String getTempFullFileName() {
		return getTempFullFileName(null, null);
	}

	public static String getTempFileName(String extName) {
		return getTempFileName(null, extName);
	}

	public static String getTempFileName() {
		return getTempFileName(null, null);
	}

	public static String pathInPending(String fileName) {
		return null;
	}

	public static String pathInCache(String fileName) {
		return null;
	}

	public static String pathInTemp(String fileName) {
		// Before setRootDir, tempRootDir is null and the result begins with the text null.
		return tempRootDir + fileName;
	}

	public static String pathInBeauty(String fileName) {
		return beautyDir + "/" + fileName;
	}

	public static String getRadomImageFileName(String extName) {
		String fileName = getTempFileName(null, extName);
		return pathInBeauty(fileName);
	}

	public static String tempPath() {
		return null;
	}

	public static String voicePath() {
		return voiceDir;
	}

	public static String voiceFileName(String voiceName) {
		return voiceDir + voiceName;
	}

	public static void cleanCachedFiles() {
		Date now = new Date();
		long ns = now.getTime();
		long inter;
		File vc = new File(voiceDir);
		if (vc.exists() && vc.isDirectory()) {
			File[] files = vc.listFiles();
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					inter = ns - file.lastModified();
					// Files unchanged for over seven days are only marked with deleteOnExit, so
					// they go when the virtual machine shuts down normally; eight days is
					// 691,200,000 ms and qualifies.
					if (inter > FILE_CHACHE_MAX_TIME)
						file.deleteOnExit();
				}
			}
		}
	}

	private static String rootDir;
	private static String beautyDir;
	private static String tempRootDir;
	private static String voiceDir;
	/**
	 * Seven days in milliseconds, 604,800,000; the 1L keeps the product in long arithmetic.
	 */
	private static long FILE_CHACHE_MAX_TIME = 1L * 7 * 24 * 3600 * 1000;  
}
