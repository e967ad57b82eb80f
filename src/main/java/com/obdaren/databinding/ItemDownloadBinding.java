/*
 * Gives typed references to the views of one item_download entry, whose root is a
 * MaterialCardView. inflate produces that root and passes it to bind. bind finds eight required
 * child IDs and treats the root itself as cardDownload, so the binding exposes nine views and
 * throws a NullPointerException naming the first missing ID.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ItemDownloadBinding implements ViewBinding {

    /**
     * Refers to the same MaterialCardView as cardDownload, because bind passes the root for both.
     */
    private final MaterialCardView rootView;

    public final MaterialButton btnDelete;

    /**
     * Not searched for by ID. It is the root view itself, so it can never be reported as missing.
     */
    public final MaterialCardView cardDownload;

    public final LinearProgressIndicator downloadProgress;

    public final TextView downloadQuality;

    public final TextView downloadSite;

    public final TextView downloadSize;

    public final TextView downloadStatus;

    public final TextView downloadTitle;

    public final MaterialCheckBox selectCheckBox;

    private ItemDownloadBinding(MaterialCardView rootView, MaterialButton btnDelete,
            MaterialCardView cardDownload, LinearProgressIndicator downloadProgress,
            TextView downloadQuality, TextView downloadSite, TextView downloadSize,
            TextView downloadStatus, TextView downloadTitle, MaterialCheckBox selectCheckBox) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.cardDownload = cardDownload;
        this.downloadProgress = downloadProgress;
        this.downloadQuality = downloadQuality;
        this.downloadSite = downloadSite;
        this.downloadSize = downloadSize;
        this.downloadStatus = downloadStatus;
        this.downloadTitle = downloadTitle;
        this.selectCheckBox = selectCheckBox;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    public static ItemDownloadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * For a list container, pass it as parent with attachToParent false. The root then gets
     * LayoutParams from that container without being added to it.
     */
    public static ItemDownloadBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // false keeps inflate returning the card itself, which bind needs as its root.
        View root = inflater.inflate(R.layout.item_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemDownloadBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is updated before each lookup, so a null result that breaks out leaves the missing ID
        // for the message below.
        missingId: {
            id = R.id.btnDelete;
            MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            // The root is used directly instead of looked up, because findChildViewById searches
            // only below rootView and would not find rootView's own ID. This unguarded cast throws
            // ClassCastException for a non-card root, and it runs after the btnDelete check.
            MaterialCardView cardDownload = (MaterialCardView) rootView;

            id = R.id.downloadProgress;
            LinearProgressIndicator downloadProgress = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgress == null) {
                break missingId;
            }

            id = R.id.downloadQuality;
            TextView downloadQuality = ViewBindings.findChildViewById(rootView, id);
            if (downloadQuality == null) {
                break missingId;
            }

            id = R.id.downloadSite;
            TextView downloadSite = ViewBindings.findChildViewById(rootView, id);
            if (downloadSite == null) {
                break missingId;
            }

            id = R.id.downloadSize;
            TextView downloadSize = ViewBindings.findChildViewById(rootView, id);
            if (downloadSize == null) {
                break missingId;
            }

            id = R.id.downloadStatus;
            TextView downloadStatus = ViewBindings.findChildViewById(rootView, id);
            if (downloadStatus == null) {
                break missingId;
            }

            id = R.id.downloadTitle;
            TextView downloadTitle = ViewBindings.findChildViewById(rootView, id);
            if (downloadTitle == null) {
                break missingId;
            }

            id = R.id.selectCheckBox;
            MaterialCheckBox selectCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (selectCheckBox == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeeded. rootView and cardDownload are passed
            // as the same object.
            return new ItemDownloadBinding((MaterialCardView) rootView, btnDelete, cardDownload,
                    downloadProgress, downloadQuality, downloadSite, downloadSize, downloadStatus,
                    downloadTitle, selectCheckBox);
        }
        // Yields the package:type/entry name. For example, a missing progress bar gives a message
        // ending in ":id/downloadProgress".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
