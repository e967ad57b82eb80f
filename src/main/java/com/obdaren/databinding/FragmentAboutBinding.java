/*
 * Gives typed, non-null access to the 29 views that the fragment_about layout declares under its
 * NestedScrollView root, so callers reach them as fields instead of repeated ID lookups. inflate
 * builds the view tree and passes its root to bind, and bind can also be called directly on an
 * existing tree. bind resolves every field in a fixed order and only then calls the private
 * constructor. A holder therefore exists only when all views are present, and the first missing
 * one aborts the whole bind with an exception.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialCardView aboutAd1;

  @NonNull
  public final MaterialCardView aboutAd2;

  @NonNull
  public final MaterialButton aboutAdCta1;

  @NonNull
  public final MaterialButton aboutAdCta2;

  /**
   * Declared as LinearLayout, so the view under this ID must be a LinearLayout or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout aboutFeatureCard;

  @NonNull
  public final TextView aboutHeaderTitle;

  @NonNull
  public final LinearLayout aboutSponsoredAdsSection;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appInfoText;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final MaterialButton checkUpdateBtn;

  @NonNull
  public final CircularProgressIndicator checkUpdateProgress;

  @NonNull
  public final TextView disclaimerText;

  @NonNull
  public final TextView disclaimerTitle;

  /**
   * The three dividers are typed as plain View, so any widget with these IDs passes the lookup,
   * and no narrower type is checked.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final ImageView githubRepoArrow;

  @NonNull
  public final TextView githubRepoBtn;

  @NonNull
  public final MaterialCardView githubRepoCard;

  @NonNull
  public final ImageView githubRepoIcon;

  @NonNull
  public final TextView linksTitle;

  @NonNull
  public final ImageView privacyPolicyArrow;

  @NonNull
  public final TextView privacyPolicyBtn;

  @NonNull
  public final MaterialCardView privacyPolicyCard;

  @NonNull
  public final ImageView privacyPolicyIcon;

  /**
   * This is a ConstraintLayout, unlike the LinearLayout sections. Changing the container type in
   * the layout means changing this field, the constructor parameter and the local in bind
   * together.
   */
  @NonNull
  public final ConstraintLayout updateSection;

  @NonNull
  public final TextView updateTitle;

  @NonNull
  public final TextView versionText;

  /**
   * Parameters are positional, and many share a type, such as the ten TextView ones. The argument
   * order in bind must match this list exactly, because a swap still compiles but binds the wrong
   * views to fields.
   */
  private FragmentAboutBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialCardView aboutAd1, @NonNull MaterialCardView aboutAd2,
      @NonNull MaterialButton aboutAdCta1, @NonNull MaterialButton aboutAdCta2,
      @NonNull LinearLayout aboutFeatureCard, @NonNull TextView aboutHeaderTitle,
      @NonNull LinearLayout aboutSponsoredAdsSection, @NonNull ImageView appIcon,
      @NonNull TextView appInfoText, @NonNull TextView appNameText,
      @NonNull MaterialButton checkUpdateBtn,
      @NonNull CircularProgressIndicator checkUpdateProgress, @NonNull TextView disclaimerText,
      @NonNull TextView disclaimerTitle, @NonNull View divider1, @NonNull View divider2,
      @NonNull View divider3, @NonNull ImageView githubRepoArrow, @NonNull TextView githubRepoBtn,
      @NonNull MaterialCardView githubRepoCard, @NonNull ImageView githubRepoIcon,
      @NonNull TextView linksTitle, @NonNull ImageView privacyPolicyArrow,
      @NonNull TextView privacyPolicyBtn, @NonNull MaterialCardView privacyPolicyCard,
      @NonNull ImageView privacyPolicyIcon, @NonNull ConstraintLayout updateSection,
      @NonNull TextView updateTitle, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.aboutAd1 = aboutAd1;
    this.aboutAd2 = aboutAd2;
    this.aboutAdCta1 = aboutAdCta1;
    this.aboutAdCta2 = aboutAdCta2;
    this.aboutFeatureCard = aboutFeatureCard;
    this.aboutHeaderTitle = aboutHeaderTitle;
    this.aboutSponsoredAdsSection = aboutSponsoredAdsSection;
    this.appIcon = appIcon;
    this.appInfoText = appInfoText;
    this.appNameText = appNameText;
    this.checkUpdateBtn = checkUpdateBtn;
    this.checkUpdateProgress = checkUpdateProgress;
    this.disclaimerText = disclaimerText;
    this.disclaimerTitle = disclaimerTitle;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.githubRepoArrow = githubRepoArrow;
    this.githubRepoBtn = githubRepoBtn;
    this.githubRepoCard = githubRepoCard;
    this.githubRepoIcon = githubRepoIcon;
    this.linksTitle = linksTitle;
    this.privacyPolicyArrow = privacyPolicyArrow;
    this.privacyPolicyBtn = privacyPolicyBtn;
    this.privacyPolicyCard = privacyPolicyCard;
    this.privacyPolicyIcon = privacyPolicyIcon;
    this.updateSection = updateSection;
    this.updateTitle = updateTitle;
    this.versionText = versionText;
  }

  /**
   * Returns NestedScrollView rather than View, which the ViewBinding interface allows through a
   * covariant override, so callers need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout attributes on the root element in the XML are not turned into
    // layout parameters. The root then gets whatever default parameters the container it is later
    // added to assigns.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the root by hand keeps the returned view the
    // inflated root rather than the parent, which bind needs. attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so at any break it holds the ID of the view that was
    // not found. Lookups run in alphabetical order of field name, so when several views are
    // missing, only the first in that order is reported.
    missingId: {
      id = R.id.aboutAd1;
      // findChildViewById searches the root's descendants, not the root itself. Its generic result
      // is cast to the declared type, so a view of another type under this ID throws
      // ClassCastException rather than reaching the null check.
      MaterialCardView aboutAd1 = ViewBindings.findChildViewById(rootView, id);
      if (aboutAd1 == null) {
        break missingId;
      }

      id = R.id.aboutAd2;
      MaterialCardView aboutAd2 = ViewBindings.findChildViewById(rootView, id);
      if (aboutAd2 == null) {
        break missingId;
      }

      id = R.id.aboutAdCta1;
      MaterialButton aboutAdCta1 = ViewBindings.findChildViewById(rootView, id);
      if (aboutAdCta1 == null) {
        break missingId;
      }

      id = R.id.aboutAdCta2;
      MaterialButton aboutAdCta2 = ViewBindings.findChildViewById(rootView, id);
      if (aboutAdCta2 == null) {
        break missingId;
      }

      id = R.id.aboutFeatureCard;
      LinearLayout aboutFeatureCard = ViewBindings.findChildViewById(rootView, id);
      if (aboutFeatureCard == null) {
        break missingId;
      }

      id = R.id.aboutHeaderTitle;
      TextView aboutHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutHeaderTitle == null) {
        break missingId;
      }

      id = R.id.aboutSponsoredAdsSection;
      LinearLayout aboutSponsoredAdsSection = ViewBindings.findChildViewById(rootView, id);
      if (aboutSponsoredAdsSection == null) {
        break missingId;
      }

      id = R.id.appIcon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.appInfoText;
      TextView appInfoText = ViewBindings.findChildViewById(rootView, id);
      if (appInfoText == null) {
        break missingId;
      }

      id = R.id.appNameText;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.checkUpdateBtn;
      MaterialButton checkUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateBtn == null) {
        break missingId;
      }

      id = R.id.checkUpdateProgress;
      CircularProgressIndicator checkUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateProgress == null) {
        break missingId;
      }

      id = R.id.disclaimerText;
      TextView disclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerText == null) {
        break missingId;
      }

      id = R.id.disclaimerTitle;
      TextView disclaimerTitle = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerTitle == null) {
        break missingId;
      }

      // A plain View lookup can fail only by returning null, so for the dividers an absent ID is
      // the one way these steps abort bind.
      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.githubRepoArrow;
      ImageView githubRepoArrow = ViewBindings.findChildViewById(rootView, id);
      if (githubRepoArrow == null) {
        break missingId;
      }

      id = R.id.githubRepoBtn;
      TextView githubRepoBtn = ViewBindings.findChildViewById(rootView, id);
      if (githubRepoBtn == null) {
        break missingId;
      }

      id = R.id.githubRepoCard;
      MaterialCardView githubRepoCard = ViewBindings.findChildViewById(rootView, id);
      if (githubRepoCard == null) {
        break missingId;
      }

      id = R.id.githubRepoIcon;
      ImageView githubRepoIcon = ViewBindings.findChildViewById(rootView, id);
      if (githubRepoIcon == null) {
        break missingId;
      }

      id = R.id.linksTitle;
      TextView linksTitle = ViewBindings.findChildViewById(rootView, id);
      if (linksTitle == null) {
        break missingId;
      }

      id = R.id.privacyPolicyArrow;
      ImageView privacyPolicyArrow = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyArrow == null) {
        break missingId;
      }

      id = R.id.privacyPolicyBtn;
      TextView privacyPolicyBtn = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyBtn == null) {
        break missingId;
      }

      id = R.id.privacyPolicyCard;
      MaterialCardView privacyPolicyCard = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyCard == null) {
        break missingId;
      }

      id = R.id.privacyPolicyIcon;
      ImageView privacyPolicyIcon = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyIcon == null) {
        break missingId;
      }

      // Example: if every view up to privacyPolicyIcon is found but updateSection is absent, id is
      // R.id.updateSection at the break. updateTitle and versionText are never searched, and the
      // message names package:id/updateSection.
      id = R.id.updateSection;
      ConstraintLayout updateSection = ViewBindings.findChildViewById(rootView, id);
      if (updateSection == null) {
        break missingId;
      }

      id = R.id.updateTitle;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      // This is the last lookup, so passing its null check means all 29 views were found.
      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a root that is not a NestedScrollView fails with
      // ClassCastException only when every child is present; a missing child is reported first.
      return new FragmentAboutBinding((NestedScrollView) rootView, aboutAd1, aboutAd2,
          aboutAdCta1, aboutAdCta2, aboutFeatureCard, aboutHeaderTitle, aboutSponsoredAdsSection,
          appIcon, appInfoText, appNameText, checkUpdateBtn, checkUpdateProgress, disclaimerText,
          disclaimerTitle, divider1, divider2, divider3, githubRepoArrow, githubRepoBtn,
          githubRepoCard, githubRepoIcon, linksTitle, privacyPolicyArrow, privacyPolicyBtn,
          privacyPolicyCard, privacyPolicyIcon, updateSection, updateTitle, versionText);
    }
    // getResourceName turns the numeric ID into a readable name of the form package:type/entry,
    // which the NullPointerException carries. Nothing is caught here, so the caller gets the
    // exception and no partial holder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
