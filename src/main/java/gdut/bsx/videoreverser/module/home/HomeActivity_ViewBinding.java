/*
 * Binds the views of a HomeActivity's layout into the activity's fields and routes clicks on four
 * of them to its onViewClicked method. The constructor looks up each view by id under the given
 * root and stores it on the target, checking its type where a specific class is needed. The four
 * clickable views are also kept in this object so that unbind can detach their listeners later.
 * unbind clears every field on the target and every listener, and it may run only once per
 * binding.
 */
package gdut.bsx.videoreverser.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.view.CameraControlButton;
import gdut.bsx.videoreverser.view.CubeLayout;
import gdut.bsx.videoreverser.view.FFmpegProgressView;

public class HomeActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; null afterwards, which is how a second unbind is
     * detected.
     */
    private HomeActivity target;
    /**
     * This and the next three fields keep the clickable views only so unbind can remove their
     * listeners; they are null after unbind.
     */
    private View cvLineView;
    private View cvChooseVideoView;
    private View cvTakeCameraView;
    private View cameraControlButtonView;

    @UiThread
    public HomeActivity_ViewBinding(final HomeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class; the quoted description only feeds that error message.
        target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", ConstraintLayout.class);
        target.ivBottomSheetExpand = Utils.findRequiredViewAsType(source, R.id.iv_bottom_sheet_expand, "field 'ivBottomSheetExpand'", ImageView.class);
        target.clHomeContent = Utils.findRequiredViewAsType(source, R.id.activity_home_content, "field 'clHomeContent'", ConstraintLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The description names both the field and the click method, because both depend on this
        // one view existing.
        view = Utils.findRequiredView(source, R.id.line, "field 'cvLine' and method 'onViewClicked'");

        // castView checks the already found view against the expected class, so a layout change of
        // the view type fails here at bind time rather than at first use.
        target.cvLine = Utils.castView(view, R.id.line, "field 'cvLine'", CardView.class);
        cvLineView = view;
        // The listener captures the final target, and all four clickable views call the same
        // onViewClicked, which must tell them apart by the view passed in; the Butter Knife
        // debouncing listener drops a repeat click that arrives before the previous one has been
        // reset.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // split_line is stored as a plain View, so no type check is made.
        target.split_line = Utils.findRequiredView(source, R.id.split_line, "field 'split_line'");
        target.clParentActivityContent = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'clParentActivityContent'", CoordinatorLayout.class);
        target.rlTakeVideoLayout = Utils.findRequiredViewAsType(source, R.id.rl_take_video_layout, "field 'rlTakeVideoLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.cv_choose_video, "field 'cvChooseVideo' and method 'onViewClicked'");

        target.cvChooseVideo = Utils.castView(view, R.id.cv_choose_video, "field 'cvChooseVideo'", ConstraintLayout.class);
        cvChooseVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.cv_take_camera, "field 'cvTakeCamera' and method 'onViewClicked'");

        target.cvTakeCamera = Utils.castView(view, R.id.cv_take_camera, "field 'cvTakeCamera'", ConstraintLayout.class);
        cvTakeCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.llControllerLayout = Utils.findRequiredViewAsType(source, R.id.ll_controller_layout, "field 'llControllerLayout'", LinearLayout.class);
        target.flControllerLayout = Utils.findRequiredViewAsType(source, R.id.fl_controller_layout, "field 'flControllerLayout'", FrameLayout.class);
        target.cameraPreviewContainer = Utils.findRequiredViewAsType(source, R.id.camera_preview_container, "field 'cameraPreviewContainer'", FrameLayout.class);
        target.cardViewTop = Utils.findRequiredViewAsType(source, R.id.card_view_top, "field 'cardViewTop'", CardView.class);
        target.cubeLayout = Utils.findRequiredViewAsType(source, R.id.cubeLayout, "field 'cubeLayout'", CubeLayout.class);

        view = Utils.findRequiredView(source, R.id.ccb_take_video, "field 'cameraControlButton' and method 'onViewClicked'");

        target.cameraControlButton = Utils.castView(view, R.id.ccb_take_video, "field 'cameraControlButton'", CameraControlButton.class);
        cameraControlButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rlTopLayout = Utils.findRequiredViewAsType(source, R.id.rl_top_layout, "field 'rlTopLayout'", ConstraintLayout.class);
        target.ffmpegProgressView = Utils.findRequiredViewAsType(source, R.id.ffmpegProgressView, "field 'ffmpegProgressView'", FFmpegProgressView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the field into a local before nulling it, so the clears below still reach the
        // activity.
        HomeActivity target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bottomSheet = null;
        target.ivBottomSheetExpand = null;
        target.clHomeContent = null;
        target.toolbar = null;
        target.cvLine = null;
        target.split_line = null;
        target.clParentActivityContent = null;
        target.rlTakeVideoLayout = null;
        target.cvChooseVideo = null;
        target.cvTakeCamera = null;
        target.llControllerLayout = null;
        target.flControllerLayout = null;
        target.cameraPreviewContainer = null;
        target.cardViewTop = null;
        target.cubeLayout = null;
        target.cameraControlButton = null;
        target.rlTopLayout = null;
        target.ffmpegProgressView = null;

        // Removing listeners drops the anonymous handlers that hold the activity, so the view tree
        // no longer keeps it reachable through them.
        cvLineView.setOnClickListener(null);
        cvLineView = null;
        cvChooseVideoView.setOnClickListener(null);
        cvChooseVideoView = null;
        cvTakeCameraView.setOnClickListener(null);
        cvTakeCameraView = null;
        cameraControlButtonView.setOnClickListener(null);
        cameraControlButtonView = null;
    }
}
