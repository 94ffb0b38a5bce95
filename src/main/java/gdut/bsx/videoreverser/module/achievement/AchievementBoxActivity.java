/*
 * Shows the media files in the app's output folder as a two-column grid and lets the user open,
 * view, share, inspect or delete each one. initViews reads the split height and initData binds the
 * views and prepares a two-part overlay from cached home-screen bitmaps. afterViews scans the
 * folder into fileItems, builds the adapter, wires its callbacks, and starts the opening slide
 * only if initData found both bitmaps. The popup menu and the image pager are kept in fields so
 * back presses can close them before leaving. Each deletion goes through a confirmation dialog
 * that plays an explosion on the cell, drops the item and deletes the file.
 */
package gdut.bsx.videoreverser.module.achievement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import gdut.bsx.videoreverser.CoreApp;
import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.listener.OnItemClickListener;
import gdut.bsx.videoreverser.listener.OnItemLongClickListener;
import gdut.bsx.videoreverser.adpter.AchievementBoxAdapter;
import gdut.bsx.videoreverser.adpter.PhotosViewPagerAdapter;
import gdut.bsx.videoreverser.base.BaseActivity;
import gdut.bsx.videoreverser.bean.FileItem;
import gdut.bsx.videoreverser.bean.FileType;
import gdut.bsx.videoreverser.utils.BitmapCache;
import gdut.bsx.videoreverser.utils.FileUtils;
import gdut.bsx.videoreverser.utils.LogUtils;
import gdut.bsx.videoreverser.utils.MediaItemComparator;
import gdut.bsx.videoreverser.view.explosion.ExplosionField;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class AchievementBoxActivity extends BaseActivity {


    @BindView(R.id.im_animation_top)
    ImageView imAnimationTop;
    @BindView(R.id.im_animation_bottom)
    ImageView imAnimationBottom;
    @BindView(R.id.rl_animation_layout)
    RelativeLayout rl_animation_layout;

    @BindView(R.id.fl_achievement_box_layout)
    FrameLayout flAchievementBoxLayout;
    @BindView(R.id.rc_achievement_box)
    RecyclerView rcAchievementBox;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.vp_photo_viewer)
    ViewPager vpPhotoViewer; // 查看图片的ViewPager
    /**
     * Created in afterViews over fileItems; the click callbacks and confirmDelete turn grid
     * positions into items through it.
     */
    private AchievementBoxAdapter adapter;
    /**
     * Holds the latest menu popup so onBackPressed can close it; each menu tap replaces it with a
     * new window.
     */
    private PopupWindow popupWindow;                    // 文件弹框
    /**
     * Filled by loadFileItems and then handed to both the grid adapter and the pager adapter, so
     * it must be complete before afterViews builds them.
     */
    ArrayList<FileItem> fileItems = new ArrayList<>();// 文件列表
    @BindView(R.id.ll_no_content)
    LinearLayout llNoContent;
    private PhotosViewPagerAdapter photosPagerAdapter;
    private ExplosionField explosionField;
    /**
     * Set by prepareHomeAnimation when both cached halves exist; afterViews reads it to decide
     * whether to run startBoxAnimation.
     */
    private boolean hasHomeBitmaps=false;
    /**
     * Height given to the top overlay image, read in initViews from the "VEditor" preferences; 0
     * when the key is absent.
     */
    private int splitHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_achievement_box;
    }

    @Override
    protected void initViews() {
         splitHeight = CoreApp.getInstance().getSharedPreferences("VEditor", Context.MODE_PRIVATE).getInt("splitHeight", 0);

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Each press closes one layer: the popup first, then the photo pager, and the default back
     * behaviour runs only when neither is showing.
     */
    @Override
    public void onBackPressed() {
        // 如果文件弹框非空且正在显示，默认操作是关闭文件弹框。
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (vpPhotoViewer != null && vpPhotoViewer.getVisibility() == View.VISIBLE) {
            // 如果图片查看ViewPager非空且正在显示，默认操作是关闭图片查看ViewPager。
            vpPhotoViewer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 绑定视图并准备开场动画
     */
    @Override
    protected void initData() {
        // Must come before prepareHomeAnimation and the background call, which both use bound
        // fields; the binding fills them through AchievementBoxActivity_ViewBinding.
        ButterKnife.bind(this);
        prepareHomeAnimation();
        flAchievementBoxLayout.setBackgroundColor(Color.WHITE);
        // Attaches the overlay that confirmDelete uses to play the explosion on a deleted cell.
        explosionField = ExplosionField.attach(this);
    }

    @Override
    protected void afterViews() {
        // Two columns per row.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        rcAchievementBox.setLayoutManager(manager);
        rcAchievementBox.setHasFixedSize(true);
        // 获取视频列表信息
        loadFileItems();

        // 判断列表是否为空，设置对应视图是否可见。
        if (fileItems.isEmpty()) {
            // The adapter is still built below over the empty list, so the grid starts hidden
            // rather than without an adapter.
            llNoContent.setVisibility(View.VISIBLE);
            rcAchievementBox.setVisibility(View.GONE);
            vpPhotoViewer.setVisibility(View.GONE);
        }
        // Built only after loadFileItems, so it starts with the full sorted list.
        adapter = new AchievementBoxAdapter(this, fileItems);


        // 设置item点击、长按事件。
        adapter.setOnRecyclerViewItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Images open in the in-page pager; everything else, including items with no file
                // type, goes to FileUtils.openFile.
                FileItem item = adapter.getItem(position);
                if (item.getFileType() != null && item.getFileType().contains(FileType.IMAGE.getType())) {
                    // The pager holds only the images the grid holds now, so its index is the item's own.
                    photosPagerAdapter = new PhotosViewPagerAdapter(AchievementBoxActivity.this, fileItems);
                    vpPhotoViewer.setAdapter(photosPagerAdapter);
                    vpPhotoViewer.setCurrentItem(photosPagerAdapter.indexOf(item));
                    vpPhotoViewer.setVisibility(View.VISIBLE);
                } else {
                    FileUtils.openFile(AchievementBoxActivity.this, item);
                }
            }
        });

        // Long presses are accepted but do nothing.
        adapter.setOnRecyclerViewItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // 设置文件操作：删除、分享、详细信息。
        adapter.setOnAchievementBoxListener(new AchievementBoxAdapter.OnAchievementBoxListener() {

            @Override
            public void onShare(View view, int position) {
                FileItem fileItem = adapter.getItem(position);
                FileUtils.shareFileInfo(AchievementBoxActivity.this, fileItem);
            }

            @Override
            public void onDelete(View view, int position) {
                // Goes through the confirmation dialog instead of deleting at once.
                confirmDelete(position);
            }

            // position is final because the popup's click handler reads it later, when the user
            // picks an entry.
            @Override
            public void onMenu(View view, final int position) {
                // 显示弹框内容。
                popupWindow = showPopupMenu(view, new View.OnClickListener() {
                    // 点击弹框内容对应事件：删除、分享、详细信息
                    @Override
                    public void onClick(View v) {
                        // Looked up when the entry is clicked, not when the popup opened.
                        FileItem fileItem = adapter.getItem(position);

                        switch (v.getId()) {
                            case R.id.rl_delete:
                                confirmDelete(position);

                                break;

                            case R.id.rl_info:
                                showFileInfo(fileItem);
                                break;

                            case R.id.rl_share:
                                FileUtils.shareFileInfo(AchievementBoxActivity.this, fileItem);

                                break;
                        }
                    }
                });
            }
        });

        rcAchievementBox.setAdapter(adapter);
        // The opening slide runs only when prepareHomeAnimation found both cached halves.
        if (hasHomeBitmaps) {
            startBoxAnimation();
        }
    }

    /**
     * 加载列表
     */
    void loadFileItems() {
        // 获取输出文件根目录
        String rootFilePath = FileUtils.getOutputFileRootPath();
        File output = new File(rootFilePath);
        // When the folder is missing it is created with mkdir, which makes only the last level;
        // the method then returns with fileItems untouched, so the empty view shows.
        if (!output.exists()) {
            output.mkdir();
            LogUtils.logError("文件夹不存在，创建新的文件夹，展示空白内容。");
            return;
        }

        // 获取输出文件根目录下全部媒体类型文件列表
        File[] files = output.listFiles(mediaFileFilter);
        // A null result (not a directory or unreadable) or no matching files also leaves fileItems
        // as it was.
        if (files != null && files.length > 0) {
            // Cleared so that a repeat call does not add duplicates.
            fileItems.clear();
            for (File file : files) {
                long size = FileUtils.getFileSize(file);
                // Zero-byte files are skipped and only logged.
                if (size > 0) {
                    // 构造FileItem相关数据
                    FileItem fileItem = new FileItem();
                    fileItem.name = file.getName();
                    fileItem.path = file.getPath();
                    fileItem.lastModified = file.lastModified();
                    fileItem.mimeType = FileUtils.getMimeType(this, file);
                    fileItem.size = size;

                    // The list is re-sorted with MediaItemComparator after each add, so it is in
                    // that order once the loop ends.
                    fileItems.add(fileItem);
                    // 视频列表排序
                    Collections.sort(fileItems, new MediaItemComparator());
                } else {
                    LogUtils.logInfo("AchievementBox initData file size 0.");
                }
            }
        }
    }

    /**
     * Keeps entries whose lower-cased name ends in .mp4, .gif or .aac, so "CLIP.MP4" passes and a
     * .jpg does not.
     */
    FileFilter mediaFileFilter = new FileFilter() {
        public boolean accept(File pathname) {
            String path = pathname.getName().toLowerCase();

            return (path.endsWith(".mp4") ||
                    path.endsWith(".gif") || path.endsWith(".aac"));
        }
    };

    /**
     * Reads the two halves of a home-screen capture from BitmapCache. With both present it sizes
     * the top image to splitHeight, shows the overlay and sets hasHomeBitmaps; otherwise it only
     * logs and clears the flag.
     */
    private void prepareHomeAnimation() {
        Bitmap topBitmap = BitmapCache.getInstance().get("HOME_SCREEN_TOP_BITMAP_KEY");
        Bitmap bottomBitmap = BitmapCache.getInstance().get("HOME_SCREEN_BOTTOM_BITMAP_KEY");

        if (topBitmap != null && bottomBitmap != null) {
                        // Full width and splitHeight tall, so a splitHeight of 0 leaves the top
                        // image with no height.
                        RelativeLayout.LayoutParams
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, splitHeight);
                imAnimationTop.setLayoutParams(layoutParams);
            imAnimationTop.setImageBitmap(topBitmap);
            imAnimationBottom.setImageBitmap(bottomBitmap);

            rl_animation_layout.setVisibility(View.VISIBLE);
            hasHomeBitmaps = true;
        } else {
            LogUtils.logDebug("AchievementBoxActivity 播放开启盒子动画时 Home 截图未准备好");
            hasHomeBitmaps = false;
        }
    }

    /**
     * Waits for a layout pass because the overlay images report height 0 until they are measured;
     * the measured heights then set how far each half slides.
     */
    private void startBoxAnimation() {
        flAchievementBoxLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int topHeight = imAnimationTop.getHeight();
                int bottomHeight = imAnimationBottom.getHeight();
                // The top half moves up by its own height and the bottom half down by its own,
                // e.g. a 900-tall top ends at translationY -900, fully above where it started.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(imAnimationTop, "translationY", 0, -topHeight);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(imAnimationBottom, "translationY", 0, bottomHeight);

                AnimatorSet set = new AnimatorSet();

                set.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Once both halves have slid off, the overlay is hidden.
                        rl_animation_layout.setVisibility(View.GONE);
                    }
                });

                set.play(animator1).with(animator2);
                set.setDuration(600);
                set.start();

                // The listener removes itself so later layouts do not restart the animation;
                // removeOnGlobalLayoutListener exists from API 16, and the older name is used
                // below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    flAchievementBoxLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    flAchievementBoxLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * 查看文件详细信息
     *
     * @param fileItem 文件信息
     */
    private void showFileInfo(FileItem fileItem) {
        // Builds a text dialog with name, size, width, height, type, date and path; nothing is
        // shown if the item is null or its file no longer exists.
        if (fileItem != null) {
            File file = new File(fileItem.getPath());
            if (file != null && file.exists()) {
                long modified = file.lastModified();
                String name = file.getName();
                String filePath = file.getAbsolutePath();
                long size = FileUtils.getFileSize(file);
                String fileSize = FileUtils.formatFileSize(size);

                String width = "";
                String height = "";
                // Files that are neither video nor image keep these empty in the dialog.
                String fileTypes = "";

                // Videos take their dimensions from the container metadata, and their type is
                // always reported as video/mp4 whatever the extension.
                if (fileItem.getFileType() != null && fileItem.getFileType().contains(FileType.VIDEO.getType())) {

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(file.getAbsolutePath());

                        width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        retriever.
                                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } catch (RuntimeException e) {
                        // An unreadable video still gets its info, without width and height.
                        LogUtils.logError(e.toString());
                    }
                    fileTypes = "video/mp4";
                    // Runs in its own try so the retriever is released even when reading failed
                    // above.
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        LogUtils.logError(e.toString());
                    }
                } else if (fileItem.getFileType() != null && fileItem.getFileType().contains(FileType.IMAGE.getType())) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the header, so outWidth, outHeight and outMimeType are filled
                    // without allocating pixels; a file that cannot be decoded leaves the sizes at
                    // -1.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    int imgHeight = options.outHeight;
                    int imgWidth = options.outWidth;
                    String imgType = options.outMimeType;

                    width = String.valueOf(imgWidth);
                    height = String.valueOf(imgHeight);
                    fileTypes = imgType;
                }

                Date date = new Date(modified);

                // 24-hour pattern, year-month-day then hours:minutes:seconds, in the device's
                // default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                String fileTime = dateFormat.format(date);

                // One field per line, with each label taken from string resources.
                StringBuilder buffer = new StringBuilder();

                buffer.append(name);
                buffer.append("\n");
                buffer.append(getString(R.string.file_size) + "：" + fileSize);
                buffer.append("\n");
                buffer.append(getString(R.string.width) + "：" + width);
                buffer.append("\n");
                buffer.append(getString(R.string.height) + "：" + height);
                buffer.append("\n");
                buffer.append(getString(R.string.type) + "：" + fileTypes);
                buffer.append("\n");
                buffer.append(getString(R.string.date) + "：" + fileTime);
                buffer.append("\n");
                buffer.append(getString(R.string.filePath) + "：" + filePath);
                buffer.append("\n");

                new android.app.AlertDialog.Builder(AchievementBoxActivity.this).
                        setTitle(getString(R.string.file_information))
                        .setMessage(buffer)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    }

    /**
     * 删除指定位置的文件
     *
     * @param position 文件位置
     */
    private void confirmDelete(final int position) {
        // The item is fetched when the dialog is built, so the removal targets that item rather
        // than whatever sits at the position later.
        final FileItem fileItem = adapter.getItem(position);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.notice)).
                setMessage(getString(R.string.dialog_delete_notice))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

            // findViewByPosition returns null when the cell is off screen; the explosion is then
            // skipped and the deletion still runs.
            View v = rcAchievementBox.getLayoutManager().findViewByPosition(position);
                        if (v != null) {
                            explosionField.explode(v);
                        }
                        // The item leaves the grid first; after that the file is deleted and the
                        // media scanner is told about its path.
                        adapter.removeItem(fileItem);

                        FileUtils.deleteFileByInfo(fileItem);
                        FileUtils.notifyMediaScan(AchievementBoxActivity.this, fileItem.getPath());
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // The back key cancels the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示弹窗
     *
     * @param anchorView 指示弹窗位置
     */
    public PopupWindow showPopupMenu(View anchorView, final View.OnClickListener listener) {
        final View contentView = LayoutInflater.from(anchorView.getContext()).
                inflate(R.layout.popup_control_content_layout, null);

        // UNSPECIFIED lets the content take its natural size, which then becomes the window's
        // width and height.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);

        View.OnClickListener popupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onClick(v);
            }
        };

        contentView.findViewById(R.id.rl_info).setOnClickListener(popupListener);
        contentView.findViewById(R.id.rl_share).setOnClickListener(popupListener);
        contentView.findViewById(R.id.rl_delete).setOnClickListener(popupListener);
        // Taps on the background also dismiss the window and are forwarded.
        contentView.setOnClickListener(popupListener);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.item_control_bg));
        // 触摸非PopupWindow容器区域，弹窗是否消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // 是否获取点焦点
        popupWindow.setFocusable(false);
        // 设置弹窗外可点击
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to the window's normal handling.
                return false;
            }
        });

        // Placed below the anchor, with the left edges aligned.
        popupWindow.showAsDropDown(anchorView);

        return popupWindow;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
