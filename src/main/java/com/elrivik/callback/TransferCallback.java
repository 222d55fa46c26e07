package com.elrivik.callback;

/**
 * Transfer events that ServerWorker hands to the main screen.
 */
public interface TransferCallback {

	void onTransferMessage(String fileName, String message);

	void onTransferStart(String fileName, String filePath, String clientAddress);

	void onTransferDone(String fileName, String filePath);

	void onTransferCancelled(String fileName, String message);

	/**
	 * @param percent digits and "%", such as "45%"
	 */
	void onTransferPercent(String filePath, String percent);
}
