/*
 * Gives typed references to the views of the fragment_home layout, so callers never look them up
 * by ID. Either inflate overload inflates the layout and passes its root to bind. bind searches
 * that root's descendants for the twenty-one required IDs and builds the binding only when every
 * one is found. A missing view ends in a NullPointerException naming the first absent ID. The
 * instance holds nothing but these final references, and getRoot returns the same view that bind
 * received.
 */
package com.obdaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaren.R;
import com.obdaren.network.SecureWebView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentHomeBinding implements ViewBinding {

    /**
     * The layout's outermost view, reachable only through getRoot. bind casts the view it is given
     * to ConstraintLayout, so a root of any other type fails there.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public field is final and is set only through bind after its lookup returned a view. So
     * no field is null on a constructed binding, and callers can use them without checks.
     */
    public final MaterialButton btnGoUrl;

    public final FloatingActionButton fabDownload;

    public final ImageView headerAppLogo;

    public final TextView headerWarpDot;

    public final LinearLayout headerWarpStatus;

    public final TextView headerWarpText;

    public final NestedScrollView homeScroll;

    public final LinearLayout homeSponsoredAdsSection;

    public final LinearLayout homeUrlBar;

    public final GridView mainstreamGrid;

    public final EditText searchUrlInput;

    public final MaterialButton sponsorCta1;

    public final MaterialButton sponsorCta2;

    public final MaterialCardView sponsorOffer1;

    public final MaterialCardView sponsorOffer2;

    public final ImageView vaultArrow;

    public final MaterialCardView vaultCard;

    public final RecyclerView vaultGrid;

    public final LinearLayout vaultHeader;

    public final TextView vaultSubtext;

    /**
     * Looked up like the others. The lookup is generic, so a view with this ID that isn't a
     * SecureWebView fails at the assignment with ClassCastException, not with the missing-view
     * error.
     */
    public final SecureWebView webView;

    /**
     * Private, so bind is the only path to an instance, which keeps every field non-null. The
     * arguments are stored exactly as passed.
     */
    private FragmentHomeBinding(ConstraintLayout rootView, MaterialButton btnGoUrl,
            FloatingActionButton fabDownload, ImageView headerAppLogo, TextView headerWarpDot,
            LinearLayout headerWarpStatus, TextView headerWarpText,
            NestedScrollView homeScroll, LinearLayout homeSponsoredAdsSection,
            LinearLayout homeUrlBar, GridView mainstreamGrid, EditText searchUrlInput,
            MaterialButton sponsorCta1, MaterialButton sponsorCta2,
            MaterialCardView sponsorOffer1, MaterialCardView sponsorOffer2, ImageView vaultArrow,
            MaterialCardView vaultCard, RecyclerView vaultGrid, LinearLayout vaultHeader,
            TextView vaultSubtext, SecureWebView webView) {
        this.rootView = rootView;
        this.btnGoUrl = btnGoUrl;
        this.fabDownload = fabDownload;
        this.headerAppLogo = headerAppLogo;
        this.headerWarpDot = headerWarpDot;
        this.headerWarpStatus = headerWarpStatus;
        this.headerWarpText = headerWarpText;
        this.homeScroll = homeScroll;
        this.homeSponsoredAdsSection = homeSponsoredAdsSection;
        this.homeUrlBar = homeUrlBar;
        this.mainstreamGrid = mainstreamGrid;
        this.searchUrlInput = searchUrlInput;
        this.sponsorCta1 = sponsorCta1;
        this.sponsorCta2 = sponsorCta2;
        this.sponsorOffer1 = sponsorOffer1;
        this.sponsorOffer2 = sponsorOffer2;
        this.vaultArrow = vaultArrow;
        this.vaultCard = vaultCard;
        this.vaultGrid = vaultGrid;
        this.vaultHeader = vaultHeader;
        this.vaultSubtext = vaultSubtext;
        this.webView = webView;
    }

    /**
     * Returns the view that bind was given. After inflate with attachToParent true, this view
     * already sits inside the parent; otherwise it is attached nowhere until the caller adds it.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes have no container to build
     * LayoutParams from and are not applied. Use the three-argument form when the target container
     * is known.
     */
    public static FragmentHomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies the root's LayoutParams and, when attachToParent is true, becomes its
     * container. In that case parent must be non-null, or addView throws a NullPointerException.
     */
    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always passing false here makes inflate return the layout root itself rather than the
        // parent, and that root is the view bind has to search.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            // The view is attached before bind runs, so if a lookup then fails, the exception is
            // thrown with the half-bound view still inside the parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also usable on a view that was inflated elsewhere. It only reads the hierarchy and never
     * changes it.
     */
    public static FragmentHomeBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each step stores the ID before its lookup. When a lookup returns null and breaks out of
        // the block, id still holds the missing ID for the code after the block. Lookups run in a
        // fixed order, so only the first absent view is reported.
        missingId: {
            id = R.id.btnGoUrl;
            // findChildViewById searches the children of rootView and their descendants, not
            // rootView itself. It returns null when rootView is not a ViewGroup, so a bare view
            // fails at this first ID.
            MaterialButton btnGoUrl = ViewBindings.findChildViewById(rootView, id);
            if (btnGoUrl == null) {
                break missingId;
            }

            id = R.id.fabDownload;
            FloatingActionButton fabDownload = ViewBindings.findChildViewById(rootView, id);
            if (fabDownload == null) {
                break missingId;
            }

            id = R.id.headerAppLogo;
            ImageView headerAppLogo = ViewBindings.findChildViewById(rootView, id);
            if (headerAppLogo == null) {
                break missingId;
            }

            id = R.id.headerWarpDot;
            TextView headerWarpDot = ViewBindings.findChildViewById(rootView, id);
            if (headerWarpDot == null) {
                break missingId;
            }

            id = R.id.headerWarpStatus;
            LinearLayout headerWarpStatus = ViewBindings.findChildViewById(rootView, id);
            if (headerWarpStatus == null) {
                break missingId;
            }

            id = R.id.headerWarpText;
            TextView headerWarpText = ViewBindings.findChildViewById(rootView, id);
            if (headerWarpText == null) {
                break missingId;
            }

            id = R.id.homeScroll;
            NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
            if (homeScroll == null) {
                break missingId;
            }

            id = R.id.homeSponsoredAdsSection;
            LinearLayout homeSponsoredAdsSection = ViewBindings.findChildViewById(rootView, id);
            if (homeSponsoredAdsSection == null) {
                break missingId;
            }

            id = R.id.homeUrlBar;
            LinearLayout homeUrlBar = ViewBindings.findChildViewById(rootView, id);
            if (homeUrlBar == null) {
                break missingId;
            }

            id = R.id.mainstreamGrid;
            GridView mainstreamGrid = ViewBindings.findChildViewById(rootView, id);
            if (mainstreamGrid == null) {
                break missingId;
            }

            id = R.id.searchUrlInput;
            EditText searchUrlInput = ViewBindings.findChildViewById(rootView, id);
            if (searchUrlInput == null) {
                break missingId;
            }

            id = R.id.sponsorCta1;
            MaterialButton sponsorCta1 = ViewBindings.findChildViewById(rootView, id);
            if (sponsorCta1 == null) {
                break missingId;
            }

            id = R.id.sponsorCta2;
            MaterialButton sponsorCta2 = ViewBindings.findChildViewById(rootView, id);
            if (sponsorCta2 == null) {
                break missingId;
            }

            id = R.id.sponsorOffer1;
            MaterialCardView sponsorOffer1 = ViewBindings.findChildViewById(rootView, id);
            if (sponsorOffer1 == null) {
                break missingId;
            }

            id = R.id.sponsorOffer2;
            MaterialCardView sponsorOffer2 = ViewBindings.findChildViewById(rootView, id);
            if (sponsorOffer2 == null) {
                break missingId;
            }

            id = R.id.vaultArrow;
            ImageView vaultArrow = ViewBindings.findChildViewById(rootView, id);
            if (vaultArrow == null) {
                break missingId;
            }

            id = R.id.vaultCard;
            MaterialCardView vaultCard = ViewBindings.findChildViewById(rootView, id);
            if (vaultCard == null) {
                break missingId;
            }

            id = R.id.vaultGrid;
            RecyclerView vaultGrid = ViewBindings.findChildViewById(rootView, id);
            if (vaultGrid == null) {
                break missingId;
            }

            id = R.id.vaultHeader;
            LinearLayout vaultHeader = ViewBindings.findChildViewById(rootView, id);
            if (vaultHeader == null) {
                break missingId;
            }

            id = R.id.vaultSubtext;
            TextView vaultSubtext = ViewBindings.findChildViewById(rootView, id);
            if (vaultSubtext == null) {
                break missingId;
            }

            id = R.id.webView;
            SecureWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Reached only when all twenty-one lookups succeeded. The ConstraintLayout cast lies
            // outside the null checks and throws ClassCastException instead of the missing-view
            // error.
            return new FragmentHomeBinding((ConstraintLayout) rootView, btnGoUrl, fabDownload,
                    headerAppLogo, headerWarpDot, headerWarpStatus, headerWarpText, homeScroll,
                    homeSponsoredAdsSection, homeUrlBar, mainstreamGrid, searchUrlInput,
                    sponsorCta1, sponsorCta2, sponsorOffer1, sponsorOffer2, vaultArrow, vaultCard,
                    vaultGrid, vaultHeader, vaultSubtext, webView);
        }
        // getResourceName gives the full package:type/entry name. A layout without webView, for
        // example, yields a message ending in ":id/webView" rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
