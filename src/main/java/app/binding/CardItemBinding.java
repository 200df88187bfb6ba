/*
 * Binds the card_item layout to typed view references. inflate builds the view tree from the
 * layout resource, optionally adds it to a parent, and hands the root to bind. bind looks up
 * eleven child views by ID in a fixed order. If every one is found, it wraps them with the root in
 * an immutable holder whose public fields callers read directly. The first ID that cannot be found
 * stops the lookup and is reported by its resource name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class CardItemBinding {
    /**
     * Kept private and exposed only through getRoot; it is the same view passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up under R.id.cardIconImage, so the layout ID does not match this field name.
     */
    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final LinearLayout listLayout;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final ImageView avatarImage;

    /**
     * A ConstraintLayout Guideline, which bind requires to be present just like the visible child
     * views.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ImageView bannerImage;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final ImageView shareImage;

    /**
     * Only bind calls this, and only after every lookup has succeeded, so no field of a
     * constructed binding is null.
     */
    private CardItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
            @NonNull LinearLayout listLayout, @NonNull FrameLayout frameContainer, @NonNull ImageView avatarImage,
            @NonNull Guideline guideline, @NonNull ImageView thumbnailImage, @NonNull ImageView previewImage,
            @NonNull ImageView coverImage, @NonNull ImageView bannerImage, @NonNull ImageView logoImage,
            @NonNull ImageView shareImage) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.listLayout = listLayout;
        this.frameContainer = frameContainer;
        this.avatarImage = avatarImage;
        this.guideline = guideline;
        this.thumbnailImage = thumbnailImage;
        this.previewImage = previewImage;
        this.coverImage = coverImage;
        this.bannerImage = bannerImage;
        this.logoImage = logoImage;
        this.shareImage = shareImage;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no LayoutParams from a container until it is
        // added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps inflate returning the layout's own root rather than the parent; the
        // parent only supplies LayoutParams, and attaching is done separately below so bind always
        // receives this layout's root.
        View root = inflater.inflate(R.layout.card_item, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true, since addView is called
            // on it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {
        // Always holds the ID of the lookup in progress so that, after a break, the exception can
        // name the view that was missing.
        int id;
        // Labeled block: each failed lookup breaks out to the error path below, and reaching the
        // return means all eleven views were found.
        missingId: {
            id = R.id.cardIconImage;
            // A null result means no descendant of rootView carries this ID.
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.listLayout;
            LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
            if (listLayout == null) {
                break missingId;
            }

            id = R.id.frameContainer;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.avatarImage;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.thumbnailImage;
            ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = R.id.previewImage;
            ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            id = R.id.coverImage;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.bannerImage;
            ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
            if (bannerImage == null) {
                break missingId;
            }

            id = R.id.logoImage;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.shareImage;
            ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
            if (shareImage == null) {
                break missingId;
            }

            // The layout's root must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            return new CardItemBinding((ConstraintLayout) rootView, iconImage, listLayout, frameContainer, avatarImage,
                    guideline, thumbnailImage, previewImage, coverImage, bannerImage, logoImage, shareImage);
        }
        // Example: if only logoImage is missing, id still holds R.id.logoImage and the message
        // ends with that ID's full resource name in package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
