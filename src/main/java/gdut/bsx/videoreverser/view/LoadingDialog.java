/*
 * Dialog with a caller-chosen theme whose content is the dialog_loading layout, set in onCreate so
 * it is inflated when the dialog is first created.
 */
package gdut.bsx.videoreverser.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import gdut.bsx.videoreverser.R;

/**
 *   准备剪切视频时的加载提示
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
