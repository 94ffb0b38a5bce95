/*
 * Carries one export update: a progress fixed at construction, plus a path, type and task text set
 * afterwards; several getters are aliases that read the same field.
 */
package gdut.bsx.videoreverser.bean;

/**
 * @ClassName: ExportEvent
 * @Description: 导出进度事件, progress 达到 100 表示结束
 */
public class ExportEvent {
    private final int progress;
    private String path;
    private String type;
    private String taskInfo;

    public ExportEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns the same value as getProgress; no separate code is stored.
     */
    public int getCode() {
        return progress;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getOutputPath() {
        return path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getFileType() {
        return type;
    }

    public void setTaskInfo(String taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * getMessage and getProgressInfo both return the text passed to setTaskInfo, which is null
     * until that is called.
     */
    public String getMessage() {
        return taskInfo;
    }

    public String getProgressInfo() {
        return taskInfo;
    }

    @Override
    public String toString() {
        return "ExportEvent{progress=" + progress + ", path=" + path + ", type=" + type + ", taskInfo=" + taskInfo + "}";
    }
}
