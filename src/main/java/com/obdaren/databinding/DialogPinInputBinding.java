/*
 * Holds typed, non-null references to the views of the dialog_pin_input layout: a check box and
 * two text inputs under a LinearLayout root. inflate builds the view tree and hands its root to
 * bind, which either returns a holder with all three views or throws.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogPinInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox biometricToggle;

  @NonNull
  public final TextInputEditText confirmInput;

  @NonNull
  public final TextInputEditText pinInput;

  private DialogPinInputBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox biometricToggle, @NonNull TextInputEditText confirmInput,
      @NonNull TextInputEditText pinInput) {
    this.rootView = rootView;
    this.biometricToggle = biometricToggle;
    this.confirmInput = confirmInput;
    this.pinInput = pinInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout parameters. Attaching
    // is left to the next step, and attachToParent true with a null parent makes addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_pin_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinInputBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so the first null leaves id naming that
    // view. Example: if biometricToggle is found but confirmInput is not, the message names
    // package:id/confirmInput and pinInput is never searched.
    missingId: {
      id = R.id.biometricToggle;
      MaterialCheckBox biometricToggle = ViewBindings.findChildViewById(rootView, id);
      if (biometricToggle == null) {
        break missingId;
      }

      id = R.id.confirmInput;
      TextInputEditText confirmInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmInput == null) {
        break missingId;
      }

      id = R.id.pinInput;
      TextInputEditText pinInput = ViewBindings.findChildViewById(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      // The root cast runs only after all three views are found, and throws ClassCastException if
      // the view given to bind is not a LinearLayout.
      return new DialogPinInputBinding((LinearLayout) rootView, biometricToggle, confirmInput,
          pinInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
