package com.elrivik.socketinterface;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.SocketCore;

/**
 * 
 * Interface dùng để nhận những tình huống xảy khi có server nhận file từ người
 * gửi
 */
public interface OnServerSocketChanges {
	/**
	 * Khi bắt đầu nhận file
	 * 
	 * @param s File nhận
	 */
	void onStartReceivingFile(FileWithType s);

	/**
	 * Khi phần trăm quá trình file nhận thay đổi
	 * 
	 * @param s File nhận
	 * @param percent Phần trăm hoàn thành
	 */
	void onReceivingFilePercentChange(FileWithType s, float percent);

	/**
	 * Khi nhận file thành công
	 * 
	 * @param s File được nhận
	 */
	void onReceivedFileSuccess(FileWithType s);

	/**
	 * Khi có lỗi
	 * 
	 * @param s File nhận
	 * @param error Nguyên nhân lỗi
	 */
	void onReceivedFileError(FileWithType s, SocketCore.ERROR_CODE error);
}
