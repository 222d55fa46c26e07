package com.elrivik.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Path and number helpers of the older screens.
 */
public class FileUtils {

	/**
	 * Ends the path with one separator. For example, "/sdcard/ElriVik" gives "/sdcard/ElriVik/".
	 */
	public static String toDirectoryPath(String path) {
		if (path.endsWith(File.separator)) {
			return path;
		}
		return path + File.separator;
	}

	/**
	 * Every folder and file below folderPath, each folder before its own contents. The folder
	 * itself is not listed. Folders get type "0" and files "1". A missing or unreadable folder
	 * gives an empty list.
	 */
	public static ArrayList<FileEntry> listFolderFiles(String folderPath) {
		ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
		addFolderFiles(new File(folderPath), entries);
		return entries;
	}

	private static void addFolderFiles(File folder, ArrayList<FileEntry> entries) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				entries.add(new FileEntry(file.getAbsolutePath(), "0"));
				addFolderFiles(file, entries);
			} else {
				entries.add(new FileEntry(file.getAbsolutePath(), "1"));
			}
		}
	}

	/**
	 * Drops the leading separators, so the name is relative to the receiver's folder. For
	 * example, "/Pics/a.jpg" gives "Pics/a.jpg".
	 */
	public static String toRelativeName(String path) {
		String name = path.replace("\\", "/");
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}

	public static String[] toStringArray(List items) {
		String[] result = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			result[i] = items.get(i).toString();
		}
		return result;
	}

	/**
	 * Collapses repeated separators and drops a trailing one. For example, "/sdcard//Music/"
	 * gives "/sdcard/Music", while "/" stays "/".
	 */
	public static String normalizePath(String path) {
		return new File(path).getPath();
	}

	/**
	 * Two decimals with a dot, whatever the locale. For example, 1.5 gives "1.50" and 0.001 gives
	 * "0.00".
	 */
	public static String formatDecimal(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
