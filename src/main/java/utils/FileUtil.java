/*
 * File helpers: human-readable size strings, recursive directory sizes, and three byte-copy
 * routines that read through a buffer until end of stream, differing in how they report failure
 * and whether an existing target is overwritten. copyDbFromRaw feeds a raw resource into the
 * stream variant to place a database file.
 */
package utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtil {

	public static final int BUFFER_SIZE_1 = 1024;
	public static final int BUFFER_SIZE_8 = 1024*8;

	/**
	 * Status codes returned by copyFile(File, File, boolean); NO_ERROR also covers a skipped copy.
	 */
	public  static final int DB_ERROR_NO_ERROR = 100;
	public  static final int DB_ERROR_PARM_IS_NULL = 101;
	public  static final int DB_ERROR_SOURCE_NOT_EXIST = 102;
	public  static final int DB_ERROR_FILE_IO_ERROR = 104;
	public  static final int DB_ERROR_TARGET_NOT_EXIST = 103;


	public static String getSizeString(long fileSize) {
		// "0.000" always gives three decimals and a leading zero: 1536 gives "1.500K", 0 gives
		// "0.000B".
		DecimalFormat df = new DecimalFormat("0.000");
		String fileSizeString;

		// Bounds are 1024, 1024² and 1024³ bytes, so 1048576 gives "1.000M".
		if (fileSize < BUFFER_SIZE_1) {
			fileSizeString = df.format((double) fileSize) + "B";
		}
		else if (fileSize < (BUFFER_SIZE_1*BUFFER_SIZE_1) ) {
			fileSizeString = df.format((double) fileSize / BUFFER_SIZE_1) + "K";
		}
		else if (fileSize < (BUFFER_SIZE_1*BUFFER_SIZE_1*BUFFER_SIZE_1) ) {
			fileSizeString = df.format(fileSize / (double) (BUFFER_SIZE_1*BUFFER_SIZE_1)) + "M";
		}
		else {
			fileSizeString = df.format(fileSize / (double) (BUFFER_SIZE_1*BUFFER_SIZE_1*BUFFER_SIZE_1)) + "G";
		}

		return fileSizeString;
	}


	public static long getFileSizes(File f) throws Exception {
		long size = 0;
		// listFiles returns null for a path that is not a readable directory, so f must be one;
		// subdirectories are summed recursively.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	public static long getFileSize(File file) throws Exception {
		long size = 0;
		// available() of a fresh file stream is used as the size; a missing file is created empty
		// and counts as 0.
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		}
		else {
			file.createNewFile();
		}
		return size;
	}

	public static void copyFile(String sourceFile, String targetFile)throws IOException {
		File target = new File(targetFile);
		// Returns without copying if the target exists or the source is missing; I/O errors
		// propagate to the caller.
		if(target.exists()){
			return;
		}

		File source = new File(sourceFile);
		if(!source.exists()){
			return;
		}
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			inBuff = new BufferedInputStream(new FileInputStream(source));

			outBuff = new BufferedOutputStream(new FileOutputStream(target));

			byte[] b = new byte[BUFFER_SIZE_8];
			int len = 0;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		} finally {
			if (inBuff != null){
				inBuff.close();
			}
			if (outBuff != null){
				outBuff.close();
			}
		}
	}


	public static int copyFile(File sourceFile, File targetFile,
							   boolean cover) {
		if (null == sourceFile || null == targetFile) {
			return DB_ERROR_PARM_IS_NULL;
		}
		if (!sourceFile.exists()) {
			return DB_ERROR_SOURCE_NOT_EXIST;
		}
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;

		// With cover false an existing target is kept and NO_ERROR returned; otherwise missing
		// parent directories are created before writing.
		if (cover || !targetFile.exists()) {
			File targetParentFile = targetFile.getParentFile();
			if (!targetParentFile.exists()) {
				targetParentFile.mkdirs();
			}
		} else {
			return DB_ERROR_NO_ERROR;
		}
		try {

			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));


			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			byte[] b = new byte[BUFFER_SIZE_8];
			int len = 0;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		} catch (IOException e) {
			// I/O failures are printed and mapped to a status code instead of being thrown.
			e.printStackTrace();
			return DB_ERROR_FILE_IO_ERROR;
		} finally {
			if (inBuff != null) {
				try {
					inBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outBuff != null) {
				try {
					outBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return DB_ERROR_NO_ERROR;
	}


	public static boolean copyFile(InputStream is, File targetFile, boolean cover) {
		if (is == null || targetFile == null) {
			return false;
		}

		// Same overwrite rule as the File variant, but failures give false and a skipped copy
		// gives true.
		if (cover || !targetFile.exists()) {

			File parentFile = targetFile.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		} else {
			return true;
		}

		FileOutputStream os = null;
		try {
			os = new FileOutputStream(targetFile);
			byte[] buffer = new byte[BUFFER_SIZE_1];
			int count;
			while ((count = is.read(buffer)) != -1) {

				if (count > 0) {
					os.write(buffer, 0, count);
				}
			}
			os.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The input stream is closed here once copying starts, so callers must not reuse it.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) { }
			}
		}
		return true;
	}




	public static boolean copyDbFromRaw(Context context, int dbResourceInt, String dbFileName) {
		InputStream is = context.getResources().openRawResource(dbResourceInt);

		File targetDbFile = context.getDatabasePath( dbFileName );
		// cover is true, so every call rewrites the database file in the app's database directory
		// from the resource.
		return copyFile(is, targetDbFile, true);
	}

}
