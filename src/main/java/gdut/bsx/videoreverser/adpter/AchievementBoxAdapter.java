/*
 * Lists result files in a RecyclerView, one row per FileItem, showing a thumbnail picked from the
 * item's type string, its name, and its type and size. Each row has a controller bar holding
 * share, delete and menu buttons. A long press shows the bar, and a tap on the row or on any of
 * those buttons hides it. Clicks are passed, with the holder's current layout position, to three
 * optional listeners set after construction. The adapter works directly on the caller's list:
 * removeItem changes that list and notifies the view, and getItem bounds-checks positions.
 */
package gdut.bsx.videoreverser.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import gdut.bsx.videoreverser.ImageLoader;
import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.listener.OnItemClickListener;
import gdut.bsx.videoreverser.listener.OnItemLongClickListener;
import gdut.bsx.videoreverser.bean.FileItem;
import gdut.bsx.videoreverser.bean.FileType;
import gdut.bsx.videoreverser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName: AchievementBoxAdapter
 * @Description: 成果列表Adapter
 */
public class AchievementBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * This is the caller's list itself, not a copy, so any change made to it elsewhere shows up in
	 * getItemCount and must be announced with a notify call.
	 */
	private ArrayList<FileItem> items;
	private Context context;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	private OnAchievementBoxListener achievementBoxListener;

	/**
	 * Receives the controller bar's button taps, each with the layout position read at the moment
	 * of the click.
	 */
	public interface OnAchievementBoxListener {
		/**
		 * 文件分享事件
		 */
		void onShare(View view, int position);

		/**
		 * 文件delete事件
		 */
		void onDelete(View view, int position);

		/**
		 * 文件菜单事件
		 */
		void onMenu(View view, int position);
	}

	public AchievementBoxAdapter(Context context, ArrayList<FileItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * 从列表中移除指定的item
	 */
	public void removeItem(FileItem fileItem) {
		// Null items and an empty or null list are ignored, so nothing is notified.
		if (fileItem == null)
			return;
		if (items == null || items.size() == 0)
			return;
		if (items.contains(fileItem)) {
			// The index is read before removal so notifyItemRemoved gets the old slot.
			// remove(Object) and indexOf both act on the first equal element, so with duplicates
			// only the first one goes.
			int pos = items.indexOf(fileItem);
			items.remove(fileItem);
			notifyItemRemoved(pos);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
		// only to resolve layout params.
		View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_achievement, parent, false);
		return new AchievementViewHolder(inflate);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The item is read before the null checks, so the position must be in range for items.
		FileItem fileItem = items.get(position);
		if (holder != null && fileItem != null && holder instanceof AchievementViewHolder) {
			AchievementViewHolder achievementHolder = (AchievementViewHolder) holder;
			// Holders are reused, so every listener is set again on each bind. This keeps it
			// pointing at this holder's current state.
			achievementHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (achievementHolder.rlItemController != null && achievementHolder.rlItemController.getVisibility() == View.VISIBLE) {
						achievementHolder.rlItemController.setVisibility(View.GONE);
					}
					// The position is read at click time, not captured at bind time, so it stays
					// correct after earlier rows are removed.
					int pos = achievementHolder.getLayoutPosition();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(achievementHolder.itemView, pos);
					}
				}
			});
			achievementHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int pos = achievementHolder.getLayoutPosition();
					if (itemLongClickListener != null) {
						itemLongClickListener.onItemLongClick(achievementHolder.itemView, pos);
					}

					if (achievementHolder.rlItemController != null && achievementHolder.rlItemController.getVisibility() != View.VISIBLE) {
						achievementHolder.rlItemController.setVisibility(View.VISIBLE);
					}
					// Returning true consumes the long press, so no ordinary click fires after it.
					return true;
				}
			});

			achievementHolder.ivItemShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = achievementHolder.getLayoutPosition();
					// The bar is hidden only when a listener is set; with none, the tap does
					// nothing.
					if (achievementBoxListener != null) {
						achievementBoxListener.onShare(achievementHolder.ivItemShare, pos);
						if (achievementHolder.rlItemController != null) {
							achievementHolder.rlItemController.setVisibility(View.GONE);
						}
					}
				}
			});

			achievementHolder.ivItemDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = achievementHolder.getLayoutPosition();
					if (achievementBoxListener != null) {
						achievementBoxListener.onDelete(achievementHolder.ivItemDelete, pos);
						if (achievementHolder.rlItemController != null) {
							achievementHolder.rlItemController.setVisibility(View.GONE);
						}
					}
				}
			});

			achievementHolder.imItemMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = achievementHolder.getLayoutPosition();
					if (achievementBoxListener != null) {
						// Unlike share and delete, menu hides the bar before calling the listener.
						if (achievementHolder.rlItemController != null) {
							achievementHolder.rlItemController.setVisibility(View.GONE);
						}
						achievementBoxListener.onMenu(achievementHolder.imItemMenu, pos);
					}
				}
			});

			File file = new File(fileItem.getPath());
			achievementHolder.tvItemFileName.setText(fileItem.getName());
			String fileSize = FileUtils.formatFileSize(fileItem.getSize());
			// Produces two lines, each a label from string resources followed by a value: the raw
			// type string, then the size as formatted by FileUtils.
			achievementHolder.tvItemFileTypeInfo.setText(String.format("%s: %s\n%s: %s", context.getString(R.string.type), fileItem.getType(), context.getString(R.string.file_size), fileSize));

			// contains() is used, so any type string that includes the audio type matches. Audio
			// files get a fixed icon, centred without cropping.
			if (fileItem.getType() != null && fileItem.getType().contains(FileType.AUDIO.getType())) {
				achievementHolder.ivItemAchievement.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				achievementHolder.ivItemAchievement.setImageResource(R.mipmap.ic_music);
			} else {
				// Video and image thumbnails are cropped to fill the view.
				achievementHolder.ivItemAchievement.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (fileItem.getType() != null && fileItem.getType().contains(FileType.VIDEO.getType())) {
					ImageLoader.with(context).load(file).thumbnail(0.1f).into(achievementHolder.ivItemAchievement);
				} else {
					// GIFs are detected by the path's ending, lowercased so that ".GIF" matches
					// too, and are loaded as animations.
					if (fileItem.getPath().toLowerCase().endsWith("gif")) {
						ImageLoader.with(context).asGif().load(file).into(achievementHolder.ivItemAchievement);
					} else {
						// Everything else is loaded as a still bitmap from the file.
						ImageLoader.with(context).asBitmap().load(file).into(achievementHolder.ivItemAchievement);
					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * 获取某个item
	 */
	public FileItem getItem(int position) {
		// Returns null instead of throwing. For example, with 3 items, positions -1 and 3 both
		// give null, while 0 to 2 return an item.
		if (items == null || items.size() <= 0)
			return null;
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	public void setOnRecyclerViewItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnRecyclerViewItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public void setOnAchievementBoxListener(OnAchievementBoxListener achievementBoxListener) {
		this.achievementBoxListener = achievementBoxListener;
	}

	class AchievementViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.iv_item_achievement)
		ImageView ivItemAchievement;
		@BindView(R.id.tv_item_file_name)
		TextView tvItemFileName;
		@BindView(R.id.tv_item_file_type_info)
		TextView tvItemFileTypeInfo;
		@BindView(R.id.im_item_menu)
		ImageView imItemMenu;
		@BindView(R.id.iv_item_share)
		ImageView ivItemShare;
		@BindView(R.id.iv_item_delete)
		ImageView ivItemDelete;
		@BindView(R.id.rl_item_controller)
		RelativeLayout rlItemController;

		public AchievementViewHolder(View itemView) {
			super(itemView);
			// Fills the annotated fields from itemView through the matching ViewBinding class.
			ButterKnife.bind(this, itemView);
		}
	}
}
