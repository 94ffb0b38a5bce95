/*
 * Mutable holder for an exported file's duration in milliseconds, its type and its path, filled
 * through setters; the fields stay 0 or null until they are set.
 */
package gdut.bsx.videoreverser.bean;

/**
 * @ClassName: OutputFileInfo
 * @Description: 导出文件信息: 时长(毫秒)、类型、路径
 */
public class OutputFileInfo {
    private int duration;
    private String type;
    private String path;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
