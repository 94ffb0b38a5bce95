package gdut.bsx.videoreverser.utils;

import gdut.bsx.videoreverser.bean.FileItem;

import java.util.Comparator;

public class MediaItemComparator implements Comparator {

    @Override
    public int compare(Object oLeftItem, Object oRightItem) {
        // Any item that is not a FileItem throws ClassCastException.
        return compareItems((FileItem) oLeftItem, (FileItem) oRightItem);
    }

    public int compareItems(FileItem left, FileItem right) {
        if (left.lastModified == right.lastModified) {
            return 0;
        }
        // Larger lastModified sorts first, so the order is descending. Equal keys keep their relative
        // order in a stable sort.
        return left.lastModified > right.lastModified ? -1 : 1;
    }
}
