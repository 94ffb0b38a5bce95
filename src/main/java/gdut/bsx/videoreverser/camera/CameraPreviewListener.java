package gdut.bsx.videoreverser.camera;

/**
 * @ClassName: CameraPreviewListener
 * @Description: 相机预览 Surface 的创建、变化和销毁
 */
public interface CameraPreviewListener {

    void onCreated();

    void onChanged(int width, int height);

    void onDestroyed();
}
