/*
 * Pages through full-screen images in a ViewPager. The constructor copies only the items whose
 * type contains "image/" into the adapter's own list, so positions and indexOf refer to that
 * filtered list, not the caller's. Each page inflates a frame and loads the image from the item's
 * path into it. The returned view is itself the page key: it is matched by identity and removed
 * when the page is destroyed.
 */
package gdut.bsx.videoreverser.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import gdut.bsx.videoreverser.ImageLoader;
import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.bean.FileItem;
import gdut.bsx.videoreverser.bean.FileType;

import java.util.ArrayList;

/**
 * @ClassName: PhotosViewPagerAdapter
 * @Description: 图片查看界面Adapter
 */
public class PhotosViewPagerAdapter extends PagerAdapter {

    private ArrayList<FileItem> photos = new ArrayList<>();
    private Context context;

    public PhotosViewPagerAdapter(Context context, ArrayList<FileItem> photos) {
        // getType is called on every entry, so the input list must not contain null items.
        for (FileItem fileItem : photos) {
            if (fileItem.getType() != null && fileItem.getType().contains("image/")) {
                this.photos.add(fileItem);
            }
        }
        this.context = context;
    }

    /**
     * Returns -1 for an item that was filtered out or was never in the list.
     */
    public int indexOf(FileItem item) {
        return photos.indexOf(item);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        FileItem item = photos.get(position);
        View view;
        if (item == null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.branded_launch_screens);
            view = imageView;
        } else {
            if (item.getType().contains(FileType.IMAGE.getType())) {
                FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.full_image_view_layout, container, false);
                view = layout;
                ImageView imageView = layout.findViewById(R.id.full_image_view);
                ImageLoader.with(context).load(item.getPath()).into(imageView);
                // The page view is added to the container here with match-parent width and height,
                // as a PagerAdapter must do in instantiateItem.
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.branded_launch_screens);
                view = imageView;
            }
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so a simple identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view returned by instantiateItem for this page.
        container.removeView((View) object);
    }
}
