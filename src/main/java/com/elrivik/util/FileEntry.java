package com.elrivik.util;

/**
 * One file or folder found by FileUtils.listFolderFiles. type is "0" for a folder and "1" for a
 * file, as MainActivity keeps them in fileTypes.
 */
public class FileEntry {
	public String path;
	public String type;

	public FileEntry(String path, String type) {
		this.path = path;
		this.type = type;
	}
}
