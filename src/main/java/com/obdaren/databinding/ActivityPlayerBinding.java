/*
 * Binds the activity_player layout, whose ConstraintLayout root holds a VideoView, a SeekBar, a
 * loading ProgressBar, six ImageButtons, several TextViews, a plain touch overlay View and four
 * indicator LinearLayouts, plus an icon and a text view named for each indicator. inflate builds
 * the layout and passes its root to bind. bind runs twenty-nine id lookups beneath the root and
 * fills the thirtieth field, playerRootLayout, from the root itself. The binding is built only
 * when every lookup succeeds, so the root is reachable both through getRoot and through
 * playerRootLayout.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;

public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBarLayout;

  @NonNull
  public final LinearLayout brightnessIndicatorLayout;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnForward10;

  @NonNull
  public final ImageButton btnFullscreen;

  @NonNull
  public final ImageButton btnMute;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRewind10;

  /**
   * Unlike the other btn fields, this one is a TextView rather than an ImageButton, so code using
   * it needs TextView methods. Changing its type in the layout means changing it here, in the
   * constructor and in bind.
   */
  @NonNull
  public final TextView btnSpeed;

  /**
   * A ConstraintLayout found beneath the root, a separate view from the root itself.
   */
  @NonNull
  public final ConstraintLayout controlsLayout;

  @NonNull
  public final LinearLayout forwardIndicatorLayout;

  @NonNull
  public final ImageView ivBrightnessIcon;

  @NonNull
  public final ImageView ivForwardIcon;

  @NonNull
  public final ImageView ivRewindIcon;

  @NonNull
  public final ImageView ivVolumeIcon;

  @NonNull
  public final ProgressBar loadingProgressBar;

  /**
   * Always the same object as rootView, because bind assigns it from the root instead of looking
   * it up.
   */
  @NonNull
  public final ConstraintLayout playerRootLayout;

  @NonNull
  public final LinearLayout rewindIndicatorLayout;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout topBarLayout;

  /**
   * Held only as View, so any view type with this id passes bind; callers get no subtype methods
   * without a cast.
   */
  @NonNull
  public final View touchOverlay;

  @NonNull
  public final TextView tvBrightnessText;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvForwardText;

  @NonNull
  public final TextView tvRewindText;

  @NonNull
  public final TextView tvTotalDuration;

  @NonNull
  public final TextView tvVideoTitle;

  @NonNull
  public final TextView tvVolumeText;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final LinearLayout volumeIndicatorLayout;

  /**
   * Parameters follow alphabetical field order, matching the call at the end of bind. Many share a
   * type, so swapping two of the same type would still compile and silently bind the wrong views;
   * keep both lists aligned.
   */
  private ActivityPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBarLayout, @NonNull LinearLayout brightnessIndicatorLayout,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnForward10,
      @NonNull ImageButton btnFullscreen, @NonNull ImageButton btnMute,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRewind10,
      @NonNull TextView btnSpeed, @NonNull ConstraintLayout controlsLayout,
      @NonNull LinearLayout forwardIndicatorLayout, @NonNull ImageView ivBrightnessIcon,
      @NonNull ImageView ivForwardIcon, @NonNull ImageView ivRewindIcon,
      @NonNull ImageView ivVolumeIcon, @NonNull ProgressBar loadingProgressBar,
      @NonNull ConstraintLayout playerRootLayout, @NonNull LinearLayout rewindIndicatorLayout,
      @NonNull SeekBar seekBar, @NonNull LinearLayout topBarLayout, @NonNull View touchOverlay,
      @NonNull TextView tvBrightnessText, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvForwardText, @NonNull TextView tvRewindText,
      @NonNull TextView tvTotalDuration, @NonNull TextView tvVideoTitle,
      @NonNull TextView tvVolumeText, @NonNull VideoView videoView,
      @NonNull LinearLayout volumeIndicatorLayout) {
    this.rootView = rootView;
    this.bottomBarLayout = bottomBarLayout;
    this.brightnessIndicatorLayout = brightnessIndicatorLayout;
    this.btnBack = btnBack;
    this.btnForward10 = btnForward10;
    this.btnFullscreen = btnFullscreen;
    this.btnMute = btnMute;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind10 = btnRewind10;
    this.btnSpeed = btnSpeed;
    this.controlsLayout = controlsLayout;
    this.forwardIndicatorLayout = forwardIndicatorLayout;
    this.ivBrightnessIcon = ivBrightnessIcon;
    this.ivForwardIcon = ivForwardIcon;
    this.ivRewindIcon = ivRewindIcon;
    this.ivVolumeIcon = ivVolumeIcon;
    this.loadingProgressBar = loadingProgressBar;
    this.playerRootLayout = playerRootLayout;
    this.rewindIndicatorLayout = rewindIndicatorLayout;
    this.seekBar = seekBar;
    this.topBarLayout = topBarLayout;
    this.touchOverlay = touchOverlay;
    this.tvBrightnessText = tvBrightnessText;
    this.tvCurrentTime = tvCurrentTime;
    this.tvForwardText = tvForwardText;
    this.tvRewindText = tvRewindText;
    this.tvTotalDuration = tvTotalDuration;
    this.tvVideoTitle = tvVideoTitle;
    this.tvVolumeText = tvVolumeText;
    this.videoView = videoView;
    this.volumeIndicatorLayout = volumeIndicatorLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The returned view stays the layout root, which bind
    // requires.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // parent must not be null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before looking it up. A null result breaks out with id still naming
    // the absent view, and only the first absent view in this order is reported.
    missingId: {
      id = R.id.bottomBarLayout;
      LinearLayout bottomBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarLayout == null) {
        break missingId;
      }

      id = R.id.brightnessIndicatorLayout;
      LinearLayout brightnessIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (brightnessIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnForward10;
      ImageButton btnForward10 = ViewBindings.findChildViewById(rootView, id);
      if (btnForward10 == null) {
        break missingId;
      }

      id = R.id.btnFullscreen;
      ImageButton btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btnMute;
      ImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnRewind10;
      ImageButton btnRewind10 = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind10 == null) {
        break missingId;
      }

      id = R.id.btnSpeed;
      TextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      // This lookup searches beneath the root, so it finds a nested ConstraintLayout, not the
      // root.
      ConstraintLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.forwardIndicatorLayout;
      LinearLayout forwardIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (forwardIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.ivBrightnessIcon;
      ImageView ivBrightnessIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBrightnessIcon == null) {
        break missingId;
      }

      id = R.id.ivForwardIcon;
      ImageView ivForwardIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivForwardIcon == null) {
        break missingId;
      }

      id = R.id.ivRewindIcon;
      ImageView ivRewindIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRewindIcon == null) {
        break missingId;
      }

      id = R.id.ivVolumeIcon;
      ImageView ivVolumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVolumeIcon == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      // Not looked up: the root itself is cast and reused, so this step cannot break out and id
      // keeps its previous value. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout playerRootLayout = (ConstraintLayout) rootView;

      id = R.id.rewindIndicatorLayout;
      LinearLayout rewindIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (rewindIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.topBarLayout;
      LinearLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }

      id = R.id.touchOverlay;
      // The plain View type accepts any view class the layout uses for this id.
      View touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      id = R.id.tvBrightnessText;
      TextView tvBrightnessText = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightnessText == null) {
        break missingId;
      }

      id = R.id.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tvForwardText;
      TextView tvForwardText = ViewBindings.findChildViewById(rootView, id);
      if (tvForwardText == null) {
        break missingId;
      }

      id = R.id.tvRewindText;
      TextView tvRewindText = ViewBindings.findChildViewById(rootView, id);
      if (tvRewindText == null) {
        break missingId;
      }

      id = R.id.tvTotalDuration;
      TextView tvTotalDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDuration == null) {
        break missingId;
      }

      id = R.id.tvVideoTitle;
      TextView tvVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTitle == null) {
        break missingId;
      }

      id = R.id.tvVolumeText;
      TextView tvVolumeText = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeText == null) {
        break missingId;
      }

      id = R.id.videoView;
      // Like every lookup here, a null result stops binding, so the player layout must keep a
      // VideoView with this id.
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.volumeIndicatorLayout;
      LinearLayout volumeIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeIndicatorLayout == null) {
        break missingId;
      }

      // This second cast of rootView cannot fail, because the same cast for playerRootLayout
      // already succeeded.
      return new ActivityPlayerBinding((ConstraintLayout) rootView, bottomBarLayout,
          brightnessIndicatorLayout, btnBack, btnForward10, btnFullscreen, btnMute, btnPlayPause,
          btnRewind10, btnSpeed, controlsLayout, forwardIndicatorLayout, ivBrightnessIcon,
          ivForwardIcon, ivRewindIcon, ivVolumeIcon, loadingProgressBar, playerRootLayout,
          rewindIndicatorLayout, seekBar, topBarLayout, touchOverlay, tvBrightnessText,
          tvCurrentTime, tvForwardText, tvRewindText, tvTotalDuration, tvVideoTitle, tvVolumeText,
          videoView, volumeIndicatorLayout);
    }
    // For example, if only seekBar were absent, the seventeen lookups before it succeed, id stays
    // R.id.seekBar, and the exception message names that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
