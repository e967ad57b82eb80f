/*
 * Gives typed, direct access to the 73 views of the fragment_settings layout and to its
 * NestedScrollView root, so callers read public final fields instead of searching the tree
 * themselves. Both inflate overloads inflate the layout detached, add it to a parent only when
 * asked, and pass the root to bind; bind can also be called on a root inflated elsewhere. bind
 * looks up each ID in a fixed order, stops at the first lookup that returns null and throws a
 * NullPointerException naming that ID, and otherwise hands every reference to the private
 * constructor. An instance holds only these references and belongs to the one view tree it was
 * built from, so a freshly inflated tree needs a fresh binding.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. Its type is NestedScrollView because bind casts the
   * view it is given to that class just before constructing, so a root of any other class never
   * reaches this field.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public field is set once in the constructor and never reassigned, so it names the same
   * view for the life of the binding. Fields are sorted by ID name, and bind checks them in that
   * same order.
   */
  @NonNull
  public final MaterialCardView appLockCard;

  @NonNull
  public final TextView appLockDesc;

  @NonNull
  public final TextView appLockLabel;

  /**
   * Typed MaterialCardView, so the view carrying this ID must be a MaterialCardView or a subclass,
   * or bind fails when it assigns the found view to its local.
   */
  @NonNull
  public final MaterialCardView appLockPinLayout;

  /**
   * One of five SwitchMaterial fields, the others being autoResumeSwitch, completionAlertSwitch,
   * wakeLockSwitch and warpUnblockSwitch. The binding sets no listener or checked state on any of
   * them, so each starts in whatever state inflation gave it.
   */
  @NonNull
  public final SwitchMaterial appLockSwitch;

  @NonNull
  public final TextView appLockTitle;

  @NonNull
  public final MaterialCardView autoResumeCard;

  @NonNull
  public final TextView autoResumeDesc;

  @NonNull
  public final TextView autoResumeLabel;

  @NonNull
  public final SwitchMaterial autoResumeSwitch;

  @NonNull
  public final TextView autoResumeTitle;

  @NonNull
  public final MaterialButton btnChangeQuality;

  @NonNull
  public final MaterialButton btnCheckUpdate;

  @NonNull
  public final MaterialButton btnClearCache;

  @NonNull
  public final TextView cacheSizeText;

  @NonNull
  public final MaterialButton changePinBtn;

  @NonNull
  public final MaterialCardView checkUpdateCard;

  @NonNull
  public final MaterialCardView clearCacheCard;

  @NonNull
  public final MaterialCardView completionAlertCard;

  @NonNull
  public final TextView completionAlertDesc;

  @NonNull
  public final TextView completionAlertLabel;

  @NonNull
  public final SwitchMaterial completionAlertSwitch;

  /**
   * This group and the concurrentSingle group share a four-view shape: card, check ImageView,
   * description and title. Nothing in this class links the two check images, so deciding which one
   * shows is up to the code that reads these fields.
   */
  @NonNull
  public final MaterialCardView concurrentDoubleCard;

  @NonNull
  public final ImageView concurrentDoubleCheck;

  @NonNull
  public final TextView concurrentDoubleDesc;

  @NonNull
  public final TextView concurrentDoubleTitle;

  @NonNull
  public final MaterialCardView concurrentSingleCard;

  @NonNull
  public final ImageView concurrentSingleCheck;

  @NonNull
  public final TextView concurrentSingleDesc;

  @NonNull
  public final TextView concurrentSingleTitle;

  @NonNull
  public final TextView concurrentTitle;

  /**
   * The two language groups are a card, a check ImageView and a title, with no description view,
   * unlike the concurrent groups above.
   */
  @NonNull
  public final MaterialCardView langBanglaCard;

  @NonNull
  public final ImageView langBanglaCheck;

  @NonNull
  public final TextView langBanglaTitle;

  @NonNull
  public final MaterialCardView langEnglishCard;

  @NonNull
  public final ImageView langEnglishCheck;

  @NonNull
  public final TextView langEnglishTitle;

  @NonNull
  public final TextView languageTitle;

  @NonNull
  public final MaterialButton lockNowBtn;

  @NonNull
  public final TextView notificationsTitle;

  @NonNull
  public final TextView pinStatusLabel;

  @NonNull
  public final TextView pinStatusText;

  @NonNull
  public final MaterialCardView qualityCard;

  @NonNull
  public final TextView qualityCurrentText;

  @NonNull
  public final TextView qualityTitle;

  @NonNull
  public final MaterialButton removePinBtn;

  @NonNull
  public final MaterialButton resetSystemBtn;

  @NonNull
  public final MaterialCardView resetSystemCard;

  @NonNull
  public final TextView settingsHeaderTitle;

  @NonNull
  public final TextView systemTitle;

  /**
   * First of four theme groups, each a card, a check ImageView and a title. The binding only
   * exposes them; any rule that one check is visible at a time has to be kept by whoever uses
   * these fields.
   */
  @NonNull
  public final MaterialCardView themeDarkCard;

  @NonNull
  public final ImageView themeDarkCheck;

  @NonNull
  public final TextView themeDarkTitle;

  @NonNull
  public final MaterialCardView themeLightCard;

  @NonNull
  public final ImageView themeLightCheck;

  @NonNull
  public final TextView themeLightTitle;

  @NonNull
  public final MaterialCardView themeSystemCard;

  @NonNull
  public final ImageView themeSystemCheck;

  @NonNull
  public final TextView themeSystemTitle;

  @NonNull
  public final TextView themeTitle;

  @NonNull
  public final MaterialCardView themeTrueBlackCard;

  @NonNull
  public final ImageView themeTrueBlackCheck;

  @NonNull
  public final TextView themeTrueBlackTitle;

  @NonNull
  public final TextView updateStatusText;

  /**
   * The wakeLock group has a card, description, label and switch but no title field, while the
   * warpUnblock group below also has one. bind looks up exactly the IDs listed here, so a view
   * added to the layout gets no field until this class gains one.
   */
  @NonNull
  public final MaterialCardView wakeLockCard;

  @NonNull
  public final TextView wakeLockDesc;

  @NonNull
  public final TextView wakeLockLabel;

  @NonNull
  public final SwitchMaterial wakeLockSwitch;

  @NonNull
  public final MaterialCardView warpUnblockCard;

  @NonNull
  public final TextView warpUnblockDesc;

  @NonNull
  public final TextView warpUnblockLabel;

  @NonNull
  public final SwitchMaterial warpUnblockSwitch;

  @NonNull
  public final TextView warpUnblockTitle;

  /**
   * Argument order must match the call at the end of bind exactly. Many neighbouring parameters
   * share a type, such as the runs of TextView, so swapping two of them still compiles and quietly
   * binds a field to the wrong view.
   */
  private FragmentSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialCardView appLockCard, @NonNull TextView appLockDesc,
      @NonNull TextView appLockLabel, @NonNull MaterialCardView appLockPinLayout,
      @NonNull SwitchMaterial appLockSwitch, @NonNull TextView appLockTitle,
      @NonNull MaterialCardView autoResumeCard, @NonNull TextView autoResumeDesc,
      @NonNull TextView autoResumeLabel, @NonNull SwitchMaterial autoResumeSwitch,
      @NonNull TextView autoResumeTitle, @NonNull MaterialButton btnChangeQuality,
      @NonNull MaterialButton btnCheckUpdate, @NonNull MaterialButton btnClearCache,
      @NonNull TextView cacheSizeText, @NonNull MaterialButton changePinBtn,
      @NonNull MaterialCardView checkUpdateCard, @NonNull MaterialCardView clearCacheCard,
      @NonNull MaterialCardView completionAlertCard, @NonNull TextView completionAlertDesc,
      @NonNull TextView completionAlertLabel, @NonNull SwitchMaterial completionAlertSwitch,
      @NonNull MaterialCardView concurrentDoubleCard, @NonNull ImageView concurrentDoubleCheck,
      @NonNull TextView concurrentDoubleDesc, @NonNull TextView concurrentDoubleTitle,
      @NonNull MaterialCardView concurrentSingleCard, @NonNull ImageView concurrentSingleCheck,
      @NonNull TextView concurrentSingleDesc, @NonNull TextView concurrentSingleTitle,
      @NonNull TextView concurrentTitle, @NonNull MaterialCardView langBanglaCard,
      @NonNull ImageView langBanglaCheck, @NonNull TextView langBanglaTitle,
      @NonNull MaterialCardView langEnglishCard, @NonNull ImageView langEnglishCheck,
      @NonNull TextView langEnglishTitle, @NonNull TextView languageTitle,
      @NonNull MaterialButton lockNowBtn, @NonNull TextView notificationsTitle,
      @NonNull TextView pinStatusLabel, @NonNull TextView pinStatusText,
      @NonNull MaterialCardView qualityCard, @NonNull TextView qualityCurrentText,
      @NonNull TextView qualityTitle, @NonNull MaterialButton removePinBtn,
      @NonNull MaterialButton resetSystemBtn, @NonNull MaterialCardView resetSystemCard,
      @NonNull TextView settingsHeaderTitle, @NonNull TextView systemTitle,
      @NonNull MaterialCardView themeDarkCard, @NonNull ImageView themeDarkCheck,
      @NonNull TextView themeDarkTitle, @NonNull MaterialCardView themeLightCard,
      @NonNull ImageView themeLightCheck, @NonNull TextView themeLightTitle,
      @NonNull MaterialCardView themeSystemCard, @NonNull ImageView themeSystemCheck,
      @NonNull TextView themeSystemTitle, @NonNull TextView themeTitle,
      @NonNull MaterialCardView themeTrueBlackCard, @NonNull ImageView themeTrueBlackCheck,
      @NonNull TextView themeTrueBlackTitle, @NonNull TextView updateStatusText,
      @NonNull MaterialCardView wakeLockCard, @NonNull TextView wakeLockDesc,
      @NonNull TextView wakeLockLabel, @NonNull SwitchMaterial wakeLockSwitch,
      @NonNull MaterialCardView warpUnblockCard, @NonNull TextView warpUnblockDesc,
      @NonNull TextView warpUnblockLabel, @NonNull SwitchMaterial warpUnblockSwitch,
      @NonNull TextView warpUnblockTitle) {
    // Each assignment stores a reference to a view inside the inflated tree, not a copy. Changes
    // made through a field therefore show on that tree, and the binding keeps the whole tree
    // reachable for as long as the binding itself is referenced.
    this.rootView = rootView;
    this.appLockCard = appLockCard;
    this.appLockDesc = appLockDesc;
    this.appLockLabel = appLockLabel;
    this.appLockPinLayout = appLockPinLayout;
    this.appLockSwitch = appLockSwitch;
    this.appLockTitle = appLockTitle;
    this.autoResumeCard = autoResumeCard;
    this.autoResumeDesc = autoResumeDesc;
    this.autoResumeLabel = autoResumeLabel;
    this.autoResumeSwitch = autoResumeSwitch;
    this.autoResumeTitle = autoResumeTitle;
    this.btnChangeQuality = btnChangeQuality;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnClearCache = btnClearCache;
    this.cacheSizeText = cacheSizeText;
    this.changePinBtn = changePinBtn;
    this.checkUpdateCard = checkUpdateCard;
    this.clearCacheCard = clearCacheCard;
    this.completionAlertCard = completionAlertCard;
    this.completionAlertDesc = completionAlertDesc;
    this.completionAlertLabel = completionAlertLabel;
    this.completionAlertSwitch = completionAlertSwitch;
    this.concurrentDoubleCard = concurrentDoubleCard;
    this.concurrentDoubleCheck = concurrentDoubleCheck;
    this.concurrentDoubleDesc = concurrentDoubleDesc;
    this.concurrentDoubleTitle = concurrentDoubleTitle;
    this.concurrentSingleCard = concurrentSingleCard;
    this.concurrentSingleCheck = concurrentSingleCheck;
    this.concurrentSingleDesc = concurrentSingleDesc;
    this.concurrentSingleTitle = concurrentSingleTitle;
    this.concurrentTitle = concurrentTitle;
    this.langBanglaCard = langBanglaCard;
    this.langBanglaCheck = langBanglaCheck;
    this.langBanglaTitle = langBanglaTitle;
    this.langEnglishCard = langEnglishCard;
    this.langEnglishCheck = langEnglishCheck;
    this.langEnglishTitle = langEnglishTitle;
    this.languageTitle = languageTitle;
    this.lockNowBtn = lockNowBtn;
    this.notificationsTitle = notificationsTitle;
    this.pinStatusLabel = pinStatusLabel;
    this.pinStatusText = pinStatusText;
    this.qualityCard = qualityCard;
    this.qualityCurrentText = qualityCurrentText;
    this.qualityTitle = qualityTitle;
    this.removePinBtn = removePinBtn;
    this.resetSystemBtn = resetSystemBtn;
    this.resetSystemCard = resetSystemCard;
    this.settingsHeaderTitle = settingsHeaderTitle;
    this.systemTitle = systemTitle;
    this.themeDarkCard = themeDarkCard;
    this.themeDarkCheck = themeDarkCheck;
    this.themeDarkTitle = themeDarkTitle;
    this.themeLightCard = themeLightCard;
    this.themeLightCheck = themeLightCheck;
    this.themeLightTitle = themeLightTitle;
    this.themeSystemCard = themeSystemCard;
    this.themeSystemCheck = themeSystemCheck;
    this.themeSystemTitle = themeSystemTitle;
    this.themeTitle = themeTitle;
    this.themeTrueBlackCard = themeTrueBlackCard;
    this.themeTrueBlackCheck = themeTrueBlackCheck;
    this.themeTrueBlackTitle = themeTrueBlackTitle;
    this.updateStatusText = updateStatusText;
    this.wakeLockCard = wakeLockCard;
    this.wakeLockDesc = wakeLockDesc;
    this.wakeLockLabel = wakeLockLabel;
    this.wakeLockSwitch = wakeLockSwitch;
    this.warpUnblockCard = warpUnblockCard;
    this.warpUnblockDesc = warpUnblockDesc;
    this.warpUnblockLabel = warpUnblockLabel;
    this.warpUnblockSwitch = warpUnblockSwitch;
    this.warpUnblockTitle = warpUnblockTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has nothing to build LayoutParams from, so the root's layout
    // width and height attributes take effect only once some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. LayoutInflater.inflate with attach true returns the parent
    // rather than the layout's root, and bind needs the layout's own root. parent is still passed
    // so the root gets layout params built for that parent type.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // Adding the view by hand gives the same placement as attaching during inflation, while root
      // keeps pointing at the layout's root view.
      parent.addView(root);
    }
    // addView has already run, so when bind throws for a missing ID with attachToParent true, the
    // half-used root stays inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labeled block, not a loop. break missingId jumps past the return to the error code below,
    // so reaching the return means every lookup found a view.
    missingId: {
      id = R.id.appLockCard;
      // findChildViewById is generic, so the result type comes from this local variable. If the
      // view found has another class, the implicit cast at this assignment throws
      // ClassCastException instead of taking the missing-ID path.
      MaterialCardView appLockCard = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first null, so one call reports only one missing view. With both
      // appLockDesc and wakeLockCard absent, the message names appLockDesc, and wakeLockCard is
      // never searched.
      if (appLockCard == null) {
        break missingId;
      }

      id = R.id.appLockDesc;
      TextView appLockDesc = ViewBindings.findChildViewById(rootView, id);
      if (appLockDesc == null) {
        break missingId;
      }

      id = R.id.appLockLabel;
      TextView appLockLabel = ViewBindings.findChildViewById(rootView, id);
      if (appLockLabel == null) {
        break missingId;
      }

      id = R.id.appLockPinLayout;
      MaterialCardView appLockPinLayout = ViewBindings.findChildViewById(rootView, id);
      if (appLockPinLayout == null) {
        break missingId;
      }

      id = R.id.appLockSwitch;
      SwitchMaterial appLockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (appLockSwitch == null) {
        break missingId;
      }

      id = R.id.appLockTitle;
      TextView appLockTitle = ViewBindings.findChildViewById(rootView, id);
      if (appLockTitle == null) {
        break missingId;
      }

      // Every step repeats one pattern: set id, look the view up, break on null. A new view needs
      // these lines plus a matching field, constructor parameter and constructor argument, or the
      // binding will not expose it.
      id = R.id.autoResumeCard;
      MaterialCardView autoResumeCard = ViewBindings.findChildViewById(rootView, id);
      if (autoResumeCard == null) {
        break missingId;
      }

      id = R.id.autoResumeDesc;
      TextView autoResumeDesc = ViewBindings.findChildViewById(rootView, id);
      if (autoResumeDesc == null) {
        break missingId;
      }

      id = R.id.autoResumeLabel;
      TextView autoResumeLabel = ViewBindings.findChildViewById(rootView, id);
      if (autoResumeLabel == null) {
        break missingId;
      }

      id = R.id.autoResumeSwitch;
      SwitchMaterial autoResumeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoResumeSwitch == null) {
        break missingId;
      }

      id = R.id.autoResumeTitle;
      TextView autoResumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoResumeTitle == null) {
        break missingId;
      }

      // The order of these steps decides only which missing ID is reported first. Moving a step
      // changes no field's value, since each local is read only in the final constructor call.
      id = R.id.btnChangeQuality;
      MaterialButton btnChangeQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeQuality == null) {
        break missingId;
      }

      id = R.id.btnCheckUpdate;
      MaterialButton btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btnClearCache;
      MaterialButton btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.cacheSizeText;
      TextView cacheSizeText = ViewBindings.findChildViewById(rootView, id);
      if (cacheSizeText == null) {
        break missingId;
      }

      id = R.id.changePinBtn;
      MaterialButton changePinBtn = ViewBindings.findChildViewById(rootView, id);
      if (changePinBtn == null) {
        break missingId;
      }

      id = R.id.checkUpdateCard;
      MaterialCardView checkUpdateCard = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateCard == null) {
        break missingId;
      }

      id = R.id.clearCacheCard;
      MaterialCardView clearCacheCard = ViewBindings.findChildViewById(rootView, id);
      if (clearCacheCard == null) {
        break missingId;
      }

      id = R.id.completionAlertCard;
      MaterialCardView completionAlertCard = ViewBindings.findChildViewById(rootView, id);
      if (completionAlertCard == null) {
        break missingId;
      }

      id = R.id.completionAlertDesc;
      TextView completionAlertDesc = ViewBindings.findChildViewById(rootView, id);
      if (completionAlertDesc == null) {
        break missingId;
      }

      id = R.id.completionAlertLabel;
      TextView completionAlertLabel = ViewBindings.findChildViewById(rootView, id);
      if (completionAlertLabel == null) {
        break missingId;
      }

      id = R.id.completionAlertSwitch;
      SwitchMaterial completionAlertSwitch = ViewBindings.findChildViewById(rootView, id);
      if (completionAlertSwitch == null) {
        break missingId;
      }

      // Each lookup searches the tree again from rootView, so bind performs one search per field.
      // Keeping one binding per inflated tree avoids repeating all of these searches.
      id = R.id.concurrentDoubleCard;
      MaterialCardView concurrentDoubleCard = ViewBindings.findChildViewById(rootView, id);
      if (concurrentDoubleCard == null) {
        break missingId;
      }

      id = R.id.concurrentDoubleCheck;
      ImageView concurrentDoubleCheck = ViewBindings.findChildViewById(rootView, id);
      if (concurrentDoubleCheck == null) {
        break missingId;
      }

      id = R.id.concurrentDoubleDesc;
      TextView concurrentDoubleDesc = ViewBindings.findChildViewById(rootView, id);
      if (concurrentDoubleDesc == null) {
        break missingId;
      }

      id = R.id.concurrentDoubleTitle;
      TextView concurrentDoubleTitle = ViewBindings.findChildViewById(rootView, id);
      if (concurrentDoubleTitle == null) {
        break missingId;
      }

      id = R.id.concurrentSingleCard;
      MaterialCardView concurrentSingleCard = ViewBindings.findChildViewById(rootView, id);
      if (concurrentSingleCard == null) {
        break missingId;
      }

      id = R.id.concurrentSingleCheck;
      ImageView concurrentSingleCheck = ViewBindings.findChildViewById(rootView, id);
      if (concurrentSingleCheck == null) {
        break missingId;
      }

      id = R.id.concurrentSingleDesc;
      TextView concurrentSingleDesc = ViewBindings.findChildViewById(rootView, id);
      if (concurrentSingleDesc == null) {
        break missingId;
      }

      id = R.id.concurrentSingleTitle;
      TextView concurrentSingleTitle = ViewBindings.findChildViewById(rootView, id);
      if (concurrentSingleTitle == null) {
        break missingId;
      }

      id = R.id.concurrentTitle;
      TextView concurrentTitle = ViewBindings.findChildViewById(rootView, id);
      if (concurrentTitle == null) {
        break missingId;
      }

      // If an ID occurs more than once under rootView, the first match found is bound, and any
      // other view with that ID cannot be reached through this class.
      id = R.id.langBanglaCard;
      MaterialCardView langBanglaCard = ViewBindings.findChildViewById(rootView, id);
      if (langBanglaCard == null) {
        break missingId;
      }

      id = R.id.langBanglaCheck;
      ImageView langBanglaCheck = ViewBindings.findChildViewById(rootView, id);
      if (langBanglaCheck == null) {
        break missingId;
      }

      id = R.id.langBanglaTitle;
      TextView langBanglaTitle = ViewBindings.findChildViewById(rootView, id);
      if (langBanglaTitle == null) {
        break missingId;
      }

      id = R.id.langEnglishCard;
      MaterialCardView langEnglishCard = ViewBindings.findChildViewById(rootView, id);
      if (langEnglishCard == null) {
        break missingId;
      }

      id = R.id.langEnglishCheck;
      ImageView langEnglishCheck = ViewBindings.findChildViewById(rootView, id);
      if (langEnglishCheck == null) {
        break missingId;
      }

      id = R.id.langEnglishTitle;
      TextView langEnglishTitle = ViewBindings.findChildViewById(rootView, id);
      if (langEnglishTitle == null) {
        break missingId;
      }

      id = R.id.languageTitle;
      TextView languageTitle = ViewBindings.findChildViewById(rootView, id);
      if (languageTitle == null) {
        break missingId;
      }

      id = R.id.lockNowBtn;
      MaterialButton lockNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (lockNowBtn == null) {
        break missingId;
      }

      id = R.id.notificationsTitle;
      TextView notificationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationsTitle == null) {
        break missingId;
      }

      id = R.id.pinStatusLabel;
      TextView pinStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (pinStatusLabel == null) {
        break missingId;
      }

      id = R.id.pinStatusText;
      TextView pinStatusText = ViewBindings.findChildViewById(rootView, id);
      if (pinStatusText == null) {
        break missingId;
      }

      id = R.id.qualityCard;
      MaterialCardView qualityCard = ViewBindings.findChildViewById(rootView, id);
      if (qualityCard == null) {
        break missingId;
      }

      id = R.id.qualityCurrentText;
      TextView qualityCurrentText = ViewBindings.findChildViewById(rootView, id);
      if (qualityCurrentText == null) {
        break missingId;
      }

      id = R.id.qualityTitle;
      TextView qualityTitle = ViewBindings.findChildViewById(rootView, id);
      if (qualityTitle == null) {
        break missingId;
      }

      id = R.id.removePinBtn;
      MaterialButton removePinBtn = ViewBindings.findChildViewById(rootView, id);
      if (removePinBtn == null) {
        break missingId;
      }

      // Lookup goes by ID, not visibility, so a view set to gone in the layout is still found here
      // and still has to be present for the binding to be built.
      id = R.id.resetSystemBtn;
      MaterialButton resetSystemBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetSystemBtn == null) {
        break missingId;
      }

      id = R.id.resetSystemCard;
      MaterialCardView resetSystemCard = ViewBindings.findChildViewById(rootView, id);
      if (resetSystemCard == null) {
        break missingId;
      }

      id = R.id.settingsHeaderTitle;
      TextView settingsHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeaderTitle == null) {
        break missingId;
      }

      id = R.id.systemTitle;
      TextView systemTitle = ViewBindings.findChildViewById(rootView, id);
      if (systemTitle == null) {
        break missingId;
      }

      id = R.id.themeDarkCard;
      MaterialCardView themeDarkCard = ViewBindings.findChildViewById(rootView, id);
      if (themeDarkCard == null) {
        break missingId;
      }

      id = R.id.themeDarkCheck;
      ImageView themeDarkCheck = ViewBindings.findChildViewById(rootView, id);
      if (themeDarkCheck == null) {
        break missingId;
      }

      id = R.id.themeDarkTitle;
      TextView themeDarkTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeDarkTitle == null) {
        break missingId;
      }

      id = R.id.themeLightCard;
      MaterialCardView themeLightCard = ViewBindings.findChildViewById(rootView, id);
      if (themeLightCard == null) {
        break missingId;
      }

      id = R.id.themeLightCheck;
      ImageView themeLightCheck = ViewBindings.findChildViewById(rootView, id);
      if (themeLightCheck == null) {
        break missingId;
      }

      id = R.id.themeLightTitle;
      TextView themeLightTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeLightTitle == null) {
        break missingId;
      }

      id = R.id.themeSystemCard;
      MaterialCardView themeSystemCard = ViewBindings.findChildViewById(rootView, id);
      if (themeSystemCard == null) {
        break missingId;
      }

      id = R.id.themeSystemCheck;
      ImageView themeSystemCheck = ViewBindings.findChildViewById(rootView, id);
      if (themeSystemCheck == null) {
        break missingId;
      }

      id = R.id.themeSystemTitle;
      TextView themeSystemTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeSystemTitle == null) {
        break missingId;
      }

      id = R.id.themeTitle;
      TextView themeTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeTitle == null) {
        break missingId;
      }

      // The themeTrueBlack steps follow themeTitle because the sort compares themeTi with themeTr.
      // A new ID keeps its place in this name order, which decides where its step belongs.
      id = R.id.themeTrueBlackCard;
      MaterialCardView themeTrueBlackCard = ViewBindings.findChildViewById(rootView, id);
      if (themeTrueBlackCard == null) {
        break missingId;
      }

      id = R.id.themeTrueBlackCheck;
      ImageView themeTrueBlackCheck = ViewBindings.findChildViewById(rootView, id);
      if (themeTrueBlackCheck == null) {
        break missingId;
      }

      id = R.id.themeTrueBlackTitle;
      TextView themeTrueBlackTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeTrueBlackTitle == null) {
        break missingId;
      }

      id = R.id.updateStatusText;
      TextView updateStatusText = ViewBindings.findChildViewById(rootView, id);
      if (updateStatusText == null) {
        break missingId;
      }

      id = R.id.wakeLockCard;
      MaterialCardView wakeLockCard = ViewBindings.findChildViewById(rootView, id);
      if (wakeLockCard == null) {
        break missingId;
      }

      id = R.id.wakeLockDesc;
      TextView wakeLockDesc = ViewBindings.findChildViewById(rootView, id);
      if (wakeLockDesc == null) {
        break missingId;
      }

      id = R.id.wakeLockLabel;
      TextView wakeLockLabel = ViewBindings.findChildViewById(rootView, id);
      if (wakeLockLabel == null) {
        break missingId;
      }

      id = R.id.wakeLockSwitch;
      SwitchMaterial wakeLockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wakeLockSwitch == null) {
        break missingId;
      }

      id = R.id.warpUnblockCard;
      MaterialCardView warpUnblockCard = ViewBindings.findChildViewById(rootView, id);
      if (warpUnblockCard == null) {
        break missingId;
      }

      id = R.id.warpUnblockDesc;
      TextView warpUnblockDesc = ViewBindings.findChildViewById(rootView, id);
      if (warpUnblockDesc == null) {
        break missingId;
      }

      id = R.id.warpUnblockLabel;
      TextView warpUnblockLabel = ViewBindings.findChildViewById(rootView, id);
      if (warpUnblockLabel == null) {
        break missingId;
      }

      id = R.id.warpUnblockSwitch;
      SwitchMaterial warpUnblockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (warpUnblockSwitch == null) {
        break missingId;
      }

      // Last lookup. A layout missing only this view still runs every earlier search before the
      // exception, and the message names warpUnblockTitle.
      id = R.id.warpUnblockTitle;
      TextView warpUnblockTitle = ViewBindings.findChildViewById(rootView, id);
      if (warpUnblockTitle == null) {
        break missingId;
      }

      // Reached only when all 73 lookups succeeded. The cast to NestedScrollView comes after every
      // search, so a root of the wrong class that still holds all the IDs throws
      // ClassCastException rather than the missing-ID error.
      return new FragmentSettingsBinding((NestedScrollView) rootView, appLockCard, appLockDesc,
          appLockLabel, appLockPinLayout, appLockSwitch, appLockTitle, autoResumeCard,
          autoResumeDesc, autoResumeLabel, autoResumeSwitch, autoResumeTitle, btnChangeQuality,
          btnCheckUpdate, btnClearCache, cacheSizeText, changePinBtn, checkUpdateCard,
          clearCacheCard, completionAlertCard, completionAlertDesc, completionAlertLabel,
          completionAlertSwitch, concurrentDoubleCard, concurrentDoubleCheck, concurrentDoubleDesc,
          concurrentDoubleTitle, concurrentSingleCard, concurrentSingleCheck, concurrentSingleDesc,
          concurrentSingleTitle, concurrentTitle, langBanglaCard, langBanglaCheck, langBanglaTitle,
          langEnglishCard, langEnglishCheck, langEnglishTitle, languageTitle, lockNowBtn,
          notificationsTitle, pinStatusLabel, pinStatusText, qualityCard, qualityCurrentText,
          qualityTitle, removePinBtn, resetSystemBtn, resetSystemCard, settingsHeaderTitle,
          systemTitle, themeDarkCard, themeDarkCheck, themeDarkTitle, themeLightCard,
          themeLightCheck, themeLightTitle, themeSystemCard, themeSystemCheck, themeSystemTitle,
          themeTitle, themeTrueBlackCard, themeTrueBlackCheck, themeTrueBlackTitle, updateStatusText,
          wakeLockCard, wakeLockDesc, wakeLockLabel, wakeLockSwitch, warpUnblockCard,
          warpUnblockDesc, warpUnblockLabel, warpUnblockSwitch, warpUnblockTitle);
    }
    // id still holds the ID whose lookup returned null. getResourceName turns it into the full
    // resource name, in the form package:id/name, so the message says which view was absent. For
    // example, a layout lacking appLockCard produces "Missing required view with ID:
    // com.obdaren:id/appLockCard", assuming the resource package matches the R class shown.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the rule that no binding exists with a null field. Both inflate overloads let
    // this propagate, so callers see the failure when the layout is inflated, not later when they
    // first touch a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
