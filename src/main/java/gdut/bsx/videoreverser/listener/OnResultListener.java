package gdut.bsx.videoreverser.listener;

/**
 * @ClassName: OnResultListener
 * @Description: 结果监听事件
 */
public interface OnResultListener {
	
	/**
	 * 结果事件,带两个字符串结果
	 */
	void onResult(String filePath, String fileType);

	/**
	 * 结束事件
	 */
	void onDone();
}
