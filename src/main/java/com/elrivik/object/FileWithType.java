package com.elrivik.object;

/**
 * A file or folder to send: sourcePath is where the sender reads it, targetFilePathWithName the path
 * it gets under the receiver's output folder; index counts from 0 among the total sent together.
 */
public class FileWithType {

	public enum FILE_TYPE {
		FILE, FOLDER
	}

	public String sourcePath;
	public String targetFilePathWithName;
	public FILE_TYPE fileType;
	public int index;
	public int total;

	public FileWithType(String sourcePath, String targetFilePathWithName, FILE_TYPE fileType, int index, int total) {
		this.sourcePath = sourcePath;
		this.targetFilePathWithName = targetFilePathWithName;
		this.fileType = fileType;
		this.index = index;
		this.total = total;
	}

	/**
	 * @return true for the last of the files sent together
	 */
	public boolean isLastIndex() {
		return index == total - 1;
	}

	@Override
	public String toString() {
		return fileType + " " + targetFilePathWithName + " (" + index + "/" + total + ")";
	}
}
