package gdut.bsx.videoreverser.bean;

/**
 * @ClassName: FileType
 * @Description: 文件种类, 与 MIME 类型的前缀匹配
 */
public enum FileType {
    IMAGE("image"),
    VIDEO("video"),
    AUDIO("audio");

    private final String type;

    FileType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
