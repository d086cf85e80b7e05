/*
 * Data-binding class for the video_item layout, holding its two ExoPlayer PlayerView widgets, one
 * for audio and one for video. Static inflate methods build the layout and static bind methods
 * wrap an existing view. Calls without a component forward the default component to
 * ViewDataBinding's inflateInternal or bind.
 */
package com.notification.saver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.notification.saver.R;

public abstract class VideoItemBinding extends ViewDataBinding {
  @NonNull
  public final PlayerView notificationMobileAudio;

  @NonNull
  public final PlayerView notificationMobileVideo;

  /**
   * The subclass must pass audio before video; swapping them would silently assign each player to
   * the wrong field.
   */
  protected VideoItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PlayerView notificationMobileAudio, PlayerView notificationMobileVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationMobileAudio = notificationMobileAudio;
    this.notificationMobileVideo = notificationMobileVideo;
  }

  @NonNull
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.video_item; root gives layout parameters, and attachToRoot controls
    // whether the view is added to it.
    return ViewDataBinding.<VideoItemBinding>inflateInternal(inflater, R.layout.video_item, root, attachToRoot, component);
  }

  @NonNull
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VideoItemBinding>inflateInternal(inflater, R.layout.video_item, null, false, component);
  }

  public static VideoItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VideoItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the framework which binding to build, and the cast expects a video_item
    // view.
    return (VideoItemBinding)bind(component, view, R.layout.video_item);
  }
}
