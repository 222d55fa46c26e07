package com.elrivik.socketinterface;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.SocketCore;

/**
 * 
 * Interface dùng để nhận những tình huống xảy khi client có gửi file đi
 */
public interface OnClientSocketChanges {
	/**
	 * Khi có thay đổi về phần trăm quá trình gửi file
	 * 
	 * @param s File được gửi đi
	 * @param percent Phần trăm
	 */
	void onSendingFilePercentChange(FileWithType s, float percent);

	/**
	 * Khi gửi file thành công
	 * 
	 * @param s File được gửi đi
	 */
	void onSendingFileSuccess(FileWithType s);

	/**
	 * Khi gửi file thất bại
	 * 
	 * @param s File được gửi đi
	 * @param error Nguyên nhân lỗi
	 */
	void onSendingFileFail(FileWithType s, SocketCore.ERROR_CODE error);
}
