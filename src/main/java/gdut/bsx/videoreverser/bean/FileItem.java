/*
 * Plain record of one listed file with public fields; getType and getFileType both return
 * mimeType, and each getter only reads its field.
 */
package gdut.bsx.videoreverser.bean;

/**
 * @ClassName: FileItem
 * @Description: 作品列表中的一个文件
 */
public class FileItem {
    public String name;
    public String path;
    public long lastModified;
    public String mimeType;
    public long size;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return mimeType;
    }

    public String getFileType() {
        return mimeType;
    }
}
