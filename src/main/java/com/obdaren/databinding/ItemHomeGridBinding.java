/*
 * Binds the item_home_grid layout, exposing a site badge, icon and name as typed fields resolved
 * once from the inflated root. Callers either inflate a fresh row through one of the inflate
 * overloads, optionally adding it to a parent, or call bind on a view they already have. Both
 * paths validate every required child before returning.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;

public final class ItemHomeGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView siteBadge;

  @NonNull
  public final ImageView siteIcon;

  @NonNull
  public final TextView siteName;

  private ItemHomeGridBinding(@NonNull LinearLayout rootView, @NonNull TextView siteBadge,
      @NonNull ImageView siteIcon, @NonNull TextView siteName) {
    this.rootView = rootView;
    this.siteBadge = siteBadge;
    this.siteIcon = siteIcon;
    this.siteName = siteName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the row's root, which bind needs; the optional
    // attachment to the parent happens afterwards with addView.
    View root = inflater.inflate(R.layout.item_home_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeGridBinding bind(@NonNull View rootView) {
    int id;
    // The three lookups run in a fixed order, badge, icon, name, and stop at the first miss. If
    // both badge and name were absent, the exception would name only the badge ID.
    missingId: {
      id = R.id.siteBadge;
      TextView siteBadge = ViewBindings.findChildViewById(rootView, id);
      if (siteBadge == null) {
        break missingId;
      }
      id = R.id.siteIcon;
      ImageView siteIcon = ViewBindings.findChildViewById(rootView, id);
      if (siteIcon == null) {
        break missingId;
      }
      id = R.id.siteName;
      TextView siteName = ViewBindings.findChildViewById(rootView, id);
      if (siteName == null) {
        break missingId;
      }
      return new ItemHomeGridBinding((LinearLayout) rootView, siteBadge, siteIcon, siteName);
    }
    // getResourceName turns the numeric ID into its readable resource name so the exception
    // message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
