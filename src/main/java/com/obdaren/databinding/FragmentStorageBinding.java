/*
 * Gives typed references to the views of the fragment_storage layout. inflate produces the
 * layout's root and passes it to bind. bind looks up twenty required IDs under that root in a
 * fixed order. It constructs the binding only when all of them exist, and otherwise throws a
 * NullPointerException naming the first ID it could not find. Apart from these final view
 * references the object keeps no state, and getRoot hands back the view that bind started from.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentStorageBinding implements ViewBinding {

    /**
     * The root handed to bind, cast to ConstraintLayout. A layout whose outermost element has
     * another type fails at that cast, not in the lookups.
     */
    private final ConstraintLayout rootView;

    /**
     * This and every other public field is assigned once, by bind, from a lookup that already
     * passed its null check. Code holding the binding can therefore dereference any field
     * directly.
     */
    public final MaterialButton btnSelectionCancel;

    public final MaterialButton btnSelectionDelete;

    public final MaterialButton clearCompletedBtn;

    public final TextView downloadQueueTitle;

    /**
     * The lookup's generic return type means the view under this ID must really be a RecyclerView.
     * Any other type throws ClassCastException when bind assigns it, which is separate from the
     * missing-ID path.
     */
    public final RecyclerView downloadsRecyclerView;

    public final TextView emptyStateText;

    public final MaterialCardView internalStorageCard;

    public final ImageView internalStorageCheck;

    public final ImageView internalStorageIcon;

    public final TextView internalStorageInfo;

    public final TextView internalStorageTitle;

    public final ImageView sdCardCheck;

    public final MaterialCardView sdCardStorageCard;

    public final ImageView sdCardStorageIcon;

    public final TextView sdCardStorageInfo;

    public final TextView sdCardStorageTitle;

    public final MaterialCardView selectionActionBar;

    public final TextView selectionCountText;

    public final LinearLayout storageSlotRow;

    public final TextView storageSlotTitle;

    /**
     * Only bind calls this, and it passes only non-null views. The constructor copies them
     * unchanged and performs no checks of its own.
     */
    private FragmentStorageBinding(ConstraintLayout rootView, MaterialButton btnSelectionCancel,
            MaterialButton btnSelectionDelete, MaterialButton clearCompletedBtn,
            TextView downloadQueueTitle, RecyclerView downloadsRecyclerView,
            TextView emptyStateText, MaterialCardView internalStorageCard,
            ImageView internalStorageCheck, ImageView internalStorageIcon,
            TextView internalStorageInfo, TextView internalStorageTitle, ImageView sdCardCheck,
            MaterialCardView sdCardStorageCard, ImageView sdCardStorageIcon,
            TextView sdCardStorageInfo, TextView sdCardStorageTitle,
            MaterialCardView selectionActionBar, TextView selectionCountText,
            LinearLayout storageSlotRow, TextView storageSlotTitle) {
        this.rootView = rootView;
        this.btnSelectionCancel = btnSelectionCancel;
        this.btnSelectionDelete = btnSelectionDelete;
        this.clearCompletedBtn = clearCompletedBtn;
        this.downloadQueueTitle = downloadQueueTitle;
        this.downloadsRecyclerView = downloadsRecyclerView;
        this.emptyStateText = emptyStateText;
        this.internalStorageCard = internalStorageCard;
        this.internalStorageCheck = internalStorageCheck;
        this.internalStorageIcon = internalStorageIcon;
        this.internalStorageInfo = internalStorageInfo;
        this.internalStorageTitle = internalStorageTitle;
        this.sdCardCheck = sdCardCheck;
        this.sdCardStorageCard = sdCardStorageCard;
        this.sdCardStorageIcon = sdCardStorageIcon;
        this.sdCardStorageInfo = sdCardStorageInfo;
        this.sdCardStorageTitle = sdCardStorageTitle;
        this.selectionActionBar = selectionActionBar;
        this.selectionCountText = selectionCountText;
        this.storageSlotRow = storageSlotRow;
        this.storageSlotTitle = storageSlotTitle;
    }

    /**
     * The result is the object bind received, not a copy or a wrapper. Whether it is already in a
     * container depends on how the binding was made: inflate with attachToParent true has added
     * it, while the other paths leave that to the caller.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the LayoutParams named by the root's layout_ attributes cannot be
     * created, so those attributes have no effect. Pass the intended container to the other
     * overload to keep them.
     */
    public static FragmentStorageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because addView is called on it directly.
     * With false, parent may be null, and if present it is used only to build the root's
     * LayoutParams.
     */
    public static FragmentStorageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // false is always passed so that inflate returns the layout root; passing true would
        // return the parent, and bind would then search the wrong view.
        View root = inflater.inflate(R.layout.fragment_storage, parent, false);
        // Attachment happens before the lookups. If bind then throws, the parent keeps the newly
        // added view.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view already inflated from a matching layout. It reads the hierarchy, builds
     * the binding and leaves the views untouched.
     */
    public static FragmentStorageBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Before each lookup, id is set to the ID being searched. A null result breaks out of this
        // labelled block, and the code below reads id to name the missing view. With several views
        // absent, only the earliest one in this order is named.
        missingId: {
            id = R.id.btnSelectionCancel;
            // findChildViewById walks the children of rootView and their subtrees but skips
            // rootView itself. It returns null outright for a view that is not a ViewGroup, which
            // makes this first lookup fail.
            MaterialButton btnSelectionCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectionCancel == null) {
                break missingId;
            }

            id = R.id.btnSelectionDelete;
            MaterialButton btnSelectionDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectionDelete == null) {
                break missingId;
            }

            id = R.id.clearCompletedBtn;
            MaterialButton clearCompletedBtn = ViewBindings.findChildViewById(rootView, id);
            if (clearCompletedBtn == null) {
                break missingId;
            }

            id = R.id.downloadQueueTitle;
            TextView downloadQueueTitle = ViewBindings.findChildViewById(rootView, id);
            if (downloadQueueTitle == null) {
                break missingId;
            }

            id = R.id.downloadsRecyclerView;
            RecyclerView downloadsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (downloadsRecyclerView == null) {
                break missingId;
            }

            id = R.id.emptyStateText;
            TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateText == null) {
                break missingId;
            }

            id = R.id.internalStorageCard;
            MaterialCardView internalStorageCard = ViewBindings.findChildViewById(rootView, id);
            if (internalStorageCard == null) {
                break missingId;
            }

            id = R.id.internalStorageCheck;
            ImageView internalStorageCheck = ViewBindings.findChildViewById(rootView, id);
            if (internalStorageCheck == null) {
                break missingId;
            }

            id = R.id.internalStorageIcon;
            ImageView internalStorageIcon = ViewBindings.findChildViewById(rootView, id);
            if (internalStorageIcon == null) {
                break missingId;
            }

            id = R.id.internalStorageInfo;
            TextView internalStorageInfo = ViewBindings.findChildViewById(rootView, id);
            if (internalStorageInfo == null) {
                break missingId;
            }

            id = R.id.internalStorageTitle;
            TextView internalStorageTitle = ViewBindings.findChildViewById(rootView, id);
            if (internalStorageTitle == null) {
                break missingId;
            }

            id = R.id.sdCardCheck;
            ImageView sdCardCheck = ViewBindings.findChildViewById(rootView, id);
            if (sdCardCheck == null) {
                break missingId;
            }

            id = R.id.sdCardStorageCard;
            MaterialCardView sdCardStorageCard = ViewBindings.findChildViewById(rootView, id);
            if (sdCardStorageCard == null) {
                break missingId;
            }

            id = R.id.sdCardStorageIcon;
            ImageView sdCardStorageIcon = ViewBindings.findChildViewById(rootView, id);
            if (sdCardStorageIcon == null) {
                break missingId;
            }

            id = R.id.sdCardStorageInfo;
            TextView sdCardStorageInfo = ViewBindings.findChildViewById(rootView, id);
            if (sdCardStorageInfo == null) {
                break missingId;
            }

            id = R.id.sdCardStorageTitle;
            TextView sdCardStorageTitle = ViewBindings.findChildViewById(rootView, id);
            if (sdCardStorageTitle == null) {
                break missingId;
            }

            id = R.id.selectionActionBar;
            MaterialCardView selectionActionBar = ViewBindings.findChildViewById(rootView, id);
            if (selectionActionBar == null) {
                break missingId;
            }

            id = R.id.selectionCountText;
            TextView selectionCountText = ViewBindings.findChildViewById(rootView, id);
            if (selectionCountText == null) {
                break missingId;
            }

            id = R.id.storageSlotRow;
            LinearLayout storageSlotRow = ViewBindings.findChildViewById(rootView, id);
            if (storageSlotRow == null) {
                break missingId;
            }

            id = R.id.storageSlotTitle;
            TextView storageSlotTitle = ViewBindings.findChildViewById(rootView, id);
            if (storageSlotTitle == null) {
                break missingId;
            }

            // Runs only when none of the twenty lookups broke out. The cast of rootView here is
            // not guarded, so a wrong root type surfaces as ClassCastException.
            return new FragmentStorageBinding((ConstraintLayout) rootView, btnSelectionCancel,
                    btnSelectionDelete, clearCompletedBtn, downloadQueueTitle, downloadsRecyclerView,
                    emptyStateText, internalStorageCard, internalStorageCheck, internalStorageIcon,
                    internalStorageInfo, internalStorageTitle, sdCardCheck, sdCardStorageCard,
                    sdCardStorageIcon, sdCardStorageInfo, sdCardStorageTitle, selectionActionBar,
                    selectionCountText, storageSlotRow, storageSlotTitle);
        }
        // The numeric ID is turned into its package:type/entry resource name. For instance, a
        // layout lacking emptyStateText yields a message ending in ":id/emptyStateText".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
