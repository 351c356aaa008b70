/*
 * Resolves every name against the external storage root, then creates, checks or deletes files
 * there. wirte2SDFromInput combines createSDDir and createSDFile to copy a stream into a file.
 * Paths are joined by plain string concatenation, so names need no leading slash, and the path
 * passed to wirte2SDFromInput must end with one.
 */
package cn.com.torvania.phone12a.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件操作, 文件名都相对于SD卡根目录, 如 "shine/selectedsong.xml"
 */
public class FileUtils {

	/**
	 * Ends with a slash, for example /mnt/sdcard/, and is fixed when the object is built.
	 */
	private String SDPATH;

	public FileUtils() {
		// 得到当前外部存储设备的目录
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * 在SD卡上创建文件(连同缺少的目录), 已存在的文件原样返回
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		if (!file.exists()) {
			// Parent directories are made first, because createNewFile throws IOException when
			// they are missing.
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 在SD卡上创建目录, 失败时返回 null
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		// mkdirs also returns false when the directory already exists, so the result is checked
		// with isDirectory instead.
		return dir.isDirectory() ? dir : null;
	}

	/**
	 * 判断SD卡上的文件或目录是否存在
	 */
	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	public boolean deleteFile(String fileName) {
		// Returns false when nothing exists under that name; a directory is deleted only if it is
		// empty.
		return new File(SDPATH + fileName).delete();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中, 失败时返回 null
	 */
	public File wirte2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// An existing file is reused, and FileOutputStream truncates it before writing.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// null tells the caller the copy failed; the input stream is never closed here,
			// because the caller owns it.
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
