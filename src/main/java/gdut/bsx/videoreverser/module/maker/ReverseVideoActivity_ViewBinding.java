/*
 * Finds ReverseVideoActivity's widgets under a layout root with ButterKnife, stores them in the
 * activity's fields, and sends clicks on five of them to the activity's onViewClicked handlers.
 * The constructor looks up each id under source, casts the view to the field's type, and keeps the
 * clickable views in private fields. unbind reverses this: it nulls every bound field on the
 * activity, then removes the click listeners through those kept views, and it works only once.
 */
package gdut.bsx.videoreverser.module.maker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.view.AVideoView;

public class ReverseVideoActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled. unbind sets this to null, and that null is how a second
     * unbind call is rejected.
     */
    private ReverseVideoActivity target;

    /**
     * The clickable views are kept apart from the activity's fields so unbind can still reach them
     * to remove listeners after it has nulled those fields.
     */
    private View viewIvGo;

    private View viewIvMediaController;

    private View viewVvReverse;

    private View viewSwitchReverseAudio;

    private View viewLlReverseVideoview;

    @UiThread
    public ReverseVideoActivity_ViewBinding(final ReverseVideoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent under source, and the description string
        // names the field and method in the error. A layout missing any of these ids therefore
        // stops binding here; castView likewise reports a view of the wrong type.
        view = Utils.findRequiredView(source, R.id.vv_reverse, "field 'vvReverseVideoView' and method 'onViewClicked'");
        target.vvReverseVideoView = Utils.castView(view, R.id.vv_reverse, "field 'vvReverseVideoView'", AVideoView.class);
        viewVvReverse = view;
        // Each listener captures target and passes the clicked view to onViewClicked(View), so one
        // handler can tell the four such views apart by id. DebouncingOnClickListener drops a
        // click that follows another before the main thread has reset it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_media_controller, "field 'ivMediaController' and method 'onViewClicked'");
        target.ivMediaController = Utils.castView(view, R.id.iv_media_controller, "field 'ivMediaController'", ImageView.class);
        viewIvMediaController = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_reverse_videoview, "field 'llReverseVideoview' and method 'onViewClicked'");
        target.llReverseVideoview = Utils.castView(view, R.id.ll_reverse_videoview, "field 'llReverseVideoview'", RelativeLayout.class);
        viewLlReverseVideoview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // These views get no listener, so the find and the cast happen in one call and no View
        // copy is kept for unbind.
        target.switchExportRemoveAudio = Utils.findRequiredViewAsType(source, R.id.switch_export_remove_audio, "field 'switchExportRemoveAudio'", Switch.class);
        target.switchExportGif = Utils.findRequiredViewAsType(source, R.id.switch_export_gif, "field 'switchExportGif'", Switch.class);
        target.switchReverseVideo = Utils.findRequiredViewAsType(source, R.id.switch_reverse_video, "field 'switchReverseVideo'", Switch.class);
        target.switchExportOnlyAudio = Utils.findRequiredViewAsType(source, R.id.switch_export_only_audio_, "field 'switchExportOnlyAudio'", Switch.class);
        view = Utils.findRequiredView(source, R.id.switch_reverse_audio_, "field 'switchReverseAudio' and method 'onViewClicked'");
        target.switchReverseAudio = Utils.castView(view, R.id.switch_reverse_audio_, "field 'switchReverseAudio'", Switch.class);
        viewSwitchReverseAudio = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Unlike the other four listeners, this one calls the no-argument onViewClicked,
                // so the switch's handler receives no view.
                target.onViewClicked();
            }
        });
        target.tvReverseVideo = Utils.findRequiredViewAsType(source, R.id.tv_reverse_video, "field 'tvReverseVideo'", TextView.class);
        target.tvReverseAudio = Utils.findRequiredViewAsType(source, R.id.tv_reverse_audio, "field 'tvReverseAudio'", TextView.class);
        target.tvGifSwitch = Utils.findRequiredViewAsType(source, R.id.tv_gif_switch, "field 'tvGifSwitch'", TextView.class);
        target.tvDexportOnlyAudio = Utils.findRequiredViewAsType(source, R.id.tv_dexport_only_audio, "field 'tvDexportOnlyAudio'", TextView.class);
        target.tvExportRemoveAudio = Utils.findRequiredViewAsType(source, R.id.tv_export_remove_audio, "field 'tvExportRemoveAudio'", TextView.class);
        target.llRemoveAudioSwitch = Utils.findRequiredViewAsType(source, R.id.ll_remove_audio_switch, "field 'llRemoveAudioSwitch'", LinearLayout.class);
        target.llReverseSwitch = Utils.findRequiredViewAsType(source, R.id.ll_reverse_switch, "field 'llReverseSwitch'", LinearLayout.class);
        target.llGifSwitch = Utils.findRequiredViewAsType(source, R.id.ll_gif_switch, "field 'llGifSwitch'", LinearLayout.class);
        // Bound after the text views and layouts. Like the first three clickable views, it
        // forwards the clicked view to onViewClicked(View).
        view = Utils.findRequiredView(source, R.id.iv_go, "field 'iv_go' and method 'onViewClicked'");
        target.iv_go = Utils.castView(view, R.id.iv_go, "field 'iv_go'", ImageView.class);
        viewIvGo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReverseVideoActivity target = this.target;
        // A second call fails here with a clear message. Without this check it would hit a
        // NullPointerException on the View fields that the first call nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's fields ends this binding's references into the view tree through
        // the activity.
        target.vvReverseVideoView = null;
        target.ivMediaController = null;
        target.llReverseVideoview = null;
        target.switchExportRemoveAudio = null;
        target.switchExportGif = null;
        target.switchReverseVideo = null;
        target.switchExportOnlyAudio = null;
        target.switchReverseAudio = null;
        target.tvReverseVideo = null;
        target.tvReverseAudio = null;
        target.tvGifSwitch = null;
        target.tvDexportOnlyAudio = null;
        target.tvExportRemoveAudio = null;
        target.llRemoveAudioSwitch = null;
        target.llReverseSwitch = null;
        target.llGifSwitch = null;
        target.iv_go = null;

        // Removing each listener drops its captured reference to the activity. Each View field is
        // nulled only after its listener is removed, because the removal needs the view.
        viewVvReverse.setOnClickListener(null);
        viewVvReverse = null;
        viewIvMediaController.setOnClickListener(null);
        viewIvMediaController = null;
        viewLlReverseVideoview.setOnClickListener(null);
        viewLlReverseVideoview = null;
        viewSwitchReverseAudio.setOnClickListener(null);
        viewSwitchReverseAudio = null;
        viewIvGo.setOnClickListener(null);
        viewIvGo = null;
    }
}
