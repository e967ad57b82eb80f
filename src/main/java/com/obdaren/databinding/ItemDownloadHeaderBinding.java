/*
 * Wraps the item_download_header layout so callers reach its badge and title text views through
 * typed fields instead of repeated lookups. Both inflate overloads end in bind, which resolves the
 * child views once and keeps them with the root for the binding's lifetime.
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

public final class ItemDownloadHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headerBadge;

  @NonNull
  public final TextView headerTitle;

  private ItemDownloadHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView headerBadge, @NonNull TextView headerTitle) {
    this.rootView = rootView;
    this.headerBadge = headerBadge;
    this.headerTitle = headerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so it returns the layout's own root rather than the
    // parent; the parent only supplies layout parameters, and attaching is done by the explicit
    // addView below.
    View root = inflater.inflate(R.layout.item_download_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID before searching, so leaving this labelled block early leaves id
    // holding the first view that was not found, and the exception below names it.
    missingId: {
      id = R.id.headerBadge;
      TextView headerBadge = ViewBindings.findChildViewById(rootView, id);
      if (headerBadge == null) {
        break missingId;
      }
      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }
      // The root must be a LinearLayout; any other root type fails this cast with a
      // ClassCastException.
      return new ItemDownloadHeaderBinding((LinearLayout) rootView, headerBadge, headerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
