/*
 * Binds the bottom_sheet_download layout, a LinearLayout root holding eight TextView options: six
 * named for heights from 144p to 1080p, and two named m4a and mp3. inflate builds the layout and
 * calls bind. bind resolves the eight options by id and returns a binding only when all are
 * present, otherwise throwing a NullPointerException naming the first absent id.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;

public final class BottomSheetDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names drop the underscores of the layout ids, so option_1080p in the layout is
   * option1080p here. Renaming an id in the layout means renaming its lookup in bind.
   */
  @NonNull
  public final TextView option1080p;

  @NonNull
  public final TextView option144p;

  @NonNull
  public final TextView option240p;

  @NonNull
  public final TextView option360p;

  @NonNull
  public final TextView option480p;

  @NonNull
  public final TextView option720p;

  @NonNull
  public final TextView optionM4a;

  @NonNull
  public final TextView optionMp3;

  /**
   * Every parameter after the root is a TextView, so a swapped argument order still compiles and
   * binds the wrong options. Keep this list in step with the call in bind.
   */
  private BottomSheetDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView option1080p, @NonNull TextView option144p, @NonNull TextView option240p,
      @NonNull TextView option360p, @NonNull TextView option480p, @NonNull TextView option720p,
      @NonNull TextView optionM4a, @NonNull TextView optionMp3) {
    this.rootView = rootView;
    this.option1080p = option1080p;
    this.option144p = option144p;
    this.option240p = option240p;
    this.option360p = option360p;
    this.option480p = option480p;
    this.option720p = option720p;
    this.optionM4a = optionM4a;
    this.optionMp3 = optionMp3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below, so this call returns the
    // LinearLayout root that bind expects.
    View root = inflater.inflate(R.layout.bottom_sheet_download, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDownloadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, which is alphabetical, so option_1080p comes before option_144p
    // because 0 sorts before 4. Each step stores its id first, so a break leaves id naming the
    // first absent option in that order.
    missingId: {
      id = R.id.option_1080p;
      TextView option1080p = ViewBindings.findChildViewById(rootView, id);
      if (option1080p == null) {
        break missingId;
      }

      id = R.id.option_144p;
      TextView option144p = ViewBindings.findChildViewById(rootView, id);
      if (option144p == null) {
        break missingId;
      }

      id = R.id.option_240p;
      TextView option240p = ViewBindings.findChildViewById(rootView, id);
      if (option240p == null) {
        break missingId;
      }

      id = R.id.option_360p;
      TextView option360p = ViewBindings.findChildViewById(rootView, id);
      if (option360p == null) {
        break missingId;
      }

      id = R.id.option_480p;
      TextView option480p = ViewBindings.findChildViewById(rootView, id);
      if (option480p == null) {
        break missingId;
      }

      id = R.id.option_720p;
      TextView option720p = ViewBindings.findChildViewById(rootView, id);
      if (option720p == null) {
        break missingId;
      }

      id = R.id.option_m4a;
      TextView optionM4a = ViewBindings.findChildViewById(rootView, id);
      if (optionM4a == null) {
        break missingId;
      }

      id = R.id.option_mp3;
      TextView optionMp3 = ViewBindings.findChildViewById(rootView, id);
      if (optionMp3 == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a LinearLayout.
      return new BottomSheetDownloadBinding((LinearLayout) rootView, option1080p, option144p,
          option240p, option360p, option480p, option720p, optionM4a, optionMp3);
    }
    // For example, if option_m4a and option_mp3 were both absent, only option_m4a is reported,
    // because the block is left at the first null lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
