/*
 * Wraps the views of the activity_app_lock layout in one object, so callers reach the PIN input
 * and its TextInputLayout, the two MaterialButtons, the lock icon and the two text views through
 * typed final fields. Callers either call inflate, which builds the layout and then calls bind, or
 * pass an already inflated root straight to bind. bind looks up every child by id. It either
 * builds the instance through the private constructor or throws, so a returned binding never holds
 * a null view.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances never change, since every field is final and set only in the private constructor; bind
 * is the only way to get one.
 */
public final class ActivityAppLockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton biometricBtn;

  @NonNull
  public final TextView forgotPinText;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final TextInputEditText pinInput;

  @NonNull
  public final TextInputLayout pinInputLayout;

  @NonNull
  public final MaterialButton submitBtn;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private ActivityAppLockBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton biometricBtn, @NonNull TextView forgotPinText,
      @NonNull ImageView lockIcon, @NonNull TextInputEditText pinInput,
      @NonNull TextInputLayout pinInputLayout, @NonNull MaterialButton submitBtn,
      @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.biometricBtn = biometricBtn;
    this.forgotPinText = forgotPinText;
    this.lockIcon = lockIcon;
    this.pinInput = pinInput;
    this.pinInputLayout = pinInputLayout;
    this.submitBtn = submitBtn;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left false so this call returns the layout's own root rather than the parent; the optional
    // attach is done below with addView.
    View root = inflater.inflate(R.layout.activity_app_lock, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppLockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup. When a lookup yields null and breaks out of this
    // labelled block, id still holds the view that failed, and only the first absent view in this
    // order is reported.
    missingId: {
      id = R.id.biometricBtn;
      MaterialButton biometricBtn = ViewBindings.findChildViewById(rootView, id);
      if (biometricBtn == null) {
        break missingId;
      }

      id = R.id.forgotPinText;
      TextView forgotPinText = ViewBindings.findChildViewById(rootView, id);
      if (forgotPinText == null) {
        break missingId;
      }

      id = R.id.lockIcon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.pinInput;
      TextInputEditText pinInput = ViewBindings.findChildViewById(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      id = R.id.pinInputLayout;
      TextInputLayout pinInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinInputLayout == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      MaterialButton submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new ActivityAppLockBinding((ConstraintLayout) rootView, biometricBtn, forgotPinText,
          lockIcon, pinInput, pinInputLayout, submitBtn, subtitleText, titleText);
    }
    // For example, if pinInput is absent, the three lookups before it succeed and id is left as
    // R.id.pinInput. getResourceName then turns it into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
