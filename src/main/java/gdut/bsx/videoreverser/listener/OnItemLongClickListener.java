package gdut.bsx.videoreverser.listener;

import android.view.View;

/**
 * @ClassName: OnItemLongClickListener
 * @Description: 列表LongClickListener
 */
public interface OnItemLongClickListener {
	
	/**
	 * 列表LongClick事件
	 */
	void onItemLongClick(View itemView, int position);
}
