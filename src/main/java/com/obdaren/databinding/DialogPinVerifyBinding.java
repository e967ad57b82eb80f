/*
 * Binds the dialog_pin_verify layout, a LinearLayout root holding one text input, to a holder
 * whose pinInput field bind fills. inflate creates the view tree and hands it to bind, which
 * throws rather than return a holder with a missing view.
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
import com.google.android.material.textfield.TextInputEditText;

public final class DialogPinVerifyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText pinInput;

  private DialogPinVerifyBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText pinInput) {
    this.rootView = rootView;
    this.pinInput = pinInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout parameters from, so layout
    // attributes set on the root element in the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root itself, which bind needs.
    // A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_pin_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinVerifyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pinInput;
      TextInputEditText pinInput = ViewBindings.findChildViewById(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      // The cast is reached only after pinInput was found, and throws ClassCastException if the
      // root given to bind is not a LinearLayout.
      return new DialogPinVerifyBinding((LinearLayout) rootView, pinInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
