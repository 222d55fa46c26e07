package com.elrivik.socketutil;

import java.io.File;

public class SocketUtil {

	public static final boolean SHOW_MSG = true;

	public static void p(String x) {
		if (SHOW_MSG)
			System.out.println(x);
	}

	public static void p(Exception x) {
		if (SHOW_MSG)
			System.out.println(x.getMessage());
	}

	/**
	 * Tạo mới folder
	 * 
	 * @param path : đường dẫn đầy đủ của folder
	 * @return true nếu không có lỗi xảy ra
	 */
	public static boolean createFolder(String path) {
		boolean su = false;
		try {
			File file = new File(path);
			su = file.mkdir() || file.isDirectory();
		} catch (Exception e) {
		}
		return su;
	}

	public static File joinPaths(String p1, String p2) {
		File file = new File(p1, p2);
		return file;
	}

	/**
	 * Trả ‎về dung lượng file
	 * 
	 * @param filepath
	 *            : Đường dẫn đến file
	 * @return dung lượng file (byte)
	 */
	public static long getFileSize(String filepath) {
		File file = new File(filepath);
		return file.length();
	}

	public static float toPercent(long divident, long divider) {

		if (divident > divider) {
			return 0;
		}
		return (float) ((divident / (double) divider) * 100);
	}

	/**
	 * \\ để chạy trên windows /\ để chạy trên Linux Mac chuyển về chuẩn linux
	 *
	 * @param source đường dẫn cần chuẩn hoá
	 * @return đường dẫn với dấu slash theo hệ điều hành
	 */
	public static String cleanSlash(String source) {
		String result;
		switch (getOsType()) {
		case 0:
			// Windows
			result = source.replace("/", "\\");
			break;
		case 1:
			// Linux
			result = source.replace("\\", "/");
			break;
		default:
			result = source.replace("/", "\\");
			break;
		}
		return result;
	}

	/**
	 * Trả về hệ điều hành 0: Window 1: Linux Unix Mac
	 *
	 * @return loại hệ điều hành
	 */
	public static int getOsType() {
		int p = 1;
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("win") >= 0) {
			p = 0;

		} else if (OS.indexOf("nux") >= 0) {
			p = 1;
		} else if (OS.indexOf("mac") >= 0) {
			p = 1;
		} else if (OS.indexOf("darwin") >= 0) {
			// other MAC/IOS
			p = 1;
		}
		return p;
	}

	/**
	 * Trả về slash tương ứng hệ điều hành
	 *
	 * @return dấu slash của hệ điều hành
	 */
	public static String getSlashByOS() {
		String slash;
		switch (getOsType()) {
		case 0:
			// Windows
			slash = "\\";
			break;
		case 1:
			// Linux
			slash = "/";
			break;
		default:
			slash = "/";
			break;
		}
		return slash;
	}

}
