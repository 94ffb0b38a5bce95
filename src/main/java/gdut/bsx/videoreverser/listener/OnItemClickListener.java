package gdut.bsx.videoreverser.listener;

import android.view.View;

/**
 * @ClassName: OnItemClickListener
 * @Description: 列表点击ClickListener
 */
public interface OnItemClickListener {
	/**
	 * 列表点击事件
	 */
	void onItemClick(View itemView, int position);
}
