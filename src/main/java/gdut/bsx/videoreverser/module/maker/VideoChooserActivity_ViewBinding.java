/*
 * Connects VideoChooserActivity to its layout. The constructor looks up each view by id, assigns
 * it into the activity's fields, and gives the five clickable views a DebouncingOnClickListener
 * that forwards to onViewClicked. The holder fields keep those five views so unbind can detach
 * their listeners. unbind nulls the activity fields and holders and may run only once, because a
 * second call throws.
 */
package gdut.bsx.videoreverser.module.maker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.view.AVideoView;
import gdut.bsx.videoreverser.view.VideoTimelineView;

public class VideoChooserActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which makes it the guard against a second unbind.
   */
  private VideoChooserActivity target;

  private View avVideoViewHolder;
  private View mediaControllerHolder;
  private View previewVideoHolder;
  private View okHolder;
  private View cancelHolder;

  @UiThread
  public VideoChooserActivity_ViewBinding(VideoChooserActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing from the layout, and the quoted field
    // description goes into that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.av_videoView, "field 'avVideoView' and method 'onViewClicked'");
    target.avVideoView = Utils.castView(view, R.id.av_videoView, "field 'avVideoView'", AVideoView.class);
    avVideoViewHolder = view;
    // The debouncing listener collapses rapid repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_media_controller, "field 'ivMediaController' and method 'onViewClicked'");
    target.ivMediaController = Utils.castView(view, R.id.iv_media_controller, "field 'ivMediaController'", ImageView.class);
    mediaControllerHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_preview_video, "field 'llPreviewVideo' and method 'onViewClicked'");
    target.llPreviewVideo = Utils.castView(view, R.id.ll_preview_video, "field 'llPreviewVideo'", RelativeLayout.class);
    previewVideoHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The timeline, like the toolbar, has no click listener, so it needs no holder.
    target.videoTimeline = Utils.findRequiredViewAsType(source, R.id.video_timeline, "field 'videoTimeline'", VideoTimelineView.class);
    view = Utils.findRequiredView(source, R.id.iv_ok, "field 'ivOk' and method 'onViewClicked'");
    target.ivOk = Utils.castView(view, R.id.iv_ok, "field 'ivOk'", ImageView.class);
    okHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onViewClicked'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoChooserActivity target = this.target;
    // Throws on a second call, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.avVideoView = null;
    target.ivMediaController = null;
    target.llPreviewVideo = null;
    target.videoTimeline = null;
    target.ivOk = null;
    target.ivCancel = null;

    // Detaching the listeners stops the views from keeping this binding, and through it the
    // activity, reachable.
    avVideoViewHolder.setOnClickListener(null);
    avVideoViewHolder = null;
    mediaControllerHolder.setOnClickListener(null);
    mediaControllerHolder = null;
    previewVideoHolder.setOnClickListener(null);
    previewVideoHolder = null;
    okHolder.setOnClickListener(null);
    okHolder = null;
    cancelHolder.setOnClickListener(null);
    cancelHolder = null;
  }
}
