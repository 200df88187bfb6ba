/*
 * Binds the detail_screen layout to thirty typed child views plus its ConstraintLayout root.
 * inflate builds the tree from the layout resource, optionally attaches it to a parent, then
 * passes the root to bind. bind resolves each child by ID in one fixed sequence and constructs the
 * holder only once all of them have been found. The first ID that resolves to nothing ends the
 * sequence and is reported by resource name in a NullPointerException, so no partly filled binding
 * is returned. Callers read the public final fields directly and use getRoot to place the tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class DetailScreenBinding {
    /**
     * Reachable only through getRoot; it is the same view bind received, after the
     * ConstraintLayout cast.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The only container child; it is resolved first in bind, so a layout missing it reports
     * overlayLayout even if other views are also missing.
     */
    @NonNull
    public final FrameLayout overlayLayout;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ImageView posterImage;

    @NonNull
    public final ImageView backdropImage;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final ImageView bannerImage;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final ImageView ratingStarImage;

    @NonNull
    public final ImageView shareImage;

    @NonNull
    public final ImageView favoriteImage;

    @NonNull
    public final ImageView menuImage;

    @NonNull
    public final ImageView closeImage;

    @NonNull
    public final ImageView playImage;

    @NonNull
    public final ImageView pauseImage;

    @NonNull
    public final ImageView nextImage;

    @NonNull
    public final ImageView previousImage;

    @NonNull
    public final ImageView volumeImage;

    @NonNull
    public final ImageView settingsImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView authorText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView genreText;

    @NonNull
    public final TextView summaryText;

    /**
     * An ImageView listed among the TextViews. Its position in the constructor and in bind matters
     * because arguments are matched by position.
     */
    @NonNull
    public final ImageView flagImage;

    @NonNull
    public final TextView commentText;

    @NonNull
    public final TextView likeCountText;

    /**
     * Only bind calls this. Its thirty positional arguments come in long runs of the same type, so
     * swapping two ImageViews or two TextViews still compiles and quietly mislabels fields. Keep
     * the parameter order identical to the argument order in bind.
     */
    private DetailScreenBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout overlayLayout,
            @NonNull ImageView coverImage, @NonNull ImageView posterImage, @NonNull ImageView backdropImage,
            @NonNull ImageView thumbnailImage, @NonNull ImageView avatarImage, @NonNull ImageView bannerImage,
            @NonNull ImageView iconImage, @NonNull ImageView badgeImage, @NonNull ImageView ratingStarImage,
            @NonNull ImageView shareImage, @NonNull ImageView favoriteImage, @NonNull ImageView menuImage,
            @NonNull ImageView closeImage, @NonNull ImageView playImage, @NonNull ImageView pauseImage,
            @NonNull ImageView nextImage, @NonNull ImageView previousImage, @NonNull ImageView volumeImage,
            @NonNull ImageView settingsImage, @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull TextView authorText, @NonNull TextView dateText, @NonNull TextView durationText,
            @NonNull TextView genreText, @NonNull TextView summaryText, @NonNull ImageView flagImage,
            @NonNull TextView commentText, @NonNull TextView likeCountText) {
        this.rootView = rootView;
        this.overlayLayout = overlayLayout;
        this.coverImage = coverImage;
        this.posterImage = posterImage;
        this.backdropImage = backdropImage;
        this.thumbnailImage = thumbnailImage;
        this.avatarImage = avatarImage;
        this.bannerImage = bannerImage;
        this.iconImage = iconImage;
        this.badgeImage = badgeImage;
        this.ratingStarImage = ratingStarImage;
        this.shareImage = shareImage;
        this.favoriteImage = favoriteImage;
        this.menuImage = menuImage;
        this.closeImage = closeImage;
        this.playImage = playImage;
        this.pauseImage = pauseImage;
        this.nextImage = nextImage;
        this.previousImage = previousImage;
        this.volumeImage = volumeImage;
        this.settingsImage = settingsImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.authorText = authorText;
        this.dateText = dateText;
        this.durationText = durationText;
        this.genreText = genreText;
        this.summaryText = summaryText;
        this.flagImage = flagImage;
        this.commentText = commentText;
        this.likeCountText = likeCountText;
    }

    /**
     * Returns the root bind received, typed as ConstraintLayout, for setContentView or for adding
     * to a container.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no LayoutParams from a container until it is added
        // somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps inflate returning the layout's own root rather than the parent; the
        // parent still supplies LayoutParams, and attaching happens on the next lines.
        View root = inflater.inflate(R.layout.detail_screen, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true, since addView is called on
            // it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailScreenBinding bind(@NonNull View rootView) {
        // Always holds the ID of the lookup in progress so the error path can name whichever view
        // was missing.
        int id;
        // Labeled block: any failed lookup breaks to the exception below, and falling through to
        // the return means all thirty views exist.
        missingId: {
            id = R.id.overlayLayout;
            // The result is cast to the declared variable type, so a view with this ID but of
            // another class fails with ClassCastException instead of the missing-view message.
            FrameLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
            if (overlayLayout == null) {
                break missingId;
            }

            // This layout ID carries a detail prefix that the field does not. The same holds for
            // the thumbnail, avatar, banner, icon, share, title, subtitle and date lookups, so
            // search by ID, not by field name, when editing the layout.
            id = R.id.detailCoverImage;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.posterImage;
            ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
            if (posterImage == null) {
                break missingId;
            }

            id = R.id.backdropImage;
            ImageView backdropImage = ViewBindings.findChildViewById(rootView, id);
            if (backdropImage == null) {
                break missingId;
            }

            id = R.id.detailThumbnailImage;
            ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = R.id.detailAvatarImage;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.detailBannerImage;
            ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
            if (bannerImage == null) {
                break missingId;
            }

            id = R.id.detailIconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.badgeImage;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.ratingStarImage;
            ImageView ratingStarImage = ViewBindings.findChildViewById(rootView, id);
            if (ratingStarImage == null) {
                break missingId;
            }

            id = R.id.detailShareImage;
            ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
            if (shareImage == null) {
                break missingId;
            }

            id = R.id.favoriteImage;
            ImageView favoriteImage = ViewBindings.findChildViewById(rootView, id);
            if (favoriteImage == null) {
                break missingId;
            }

            id = R.id.menuImage;
            ImageView menuImage = ViewBindings.findChildViewById(rootView, id);
            if (menuImage == null) {
                break missingId;
            }

            id = R.id.closeImage;
            ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            id = R.id.playImage;
            ImageView playImage = ViewBindings.findChildViewById(rootView, id);
            if (playImage == null) {
                break missingId;
            }

            id = R.id.pauseImage;
            ImageView pauseImage = ViewBindings.findChildViewById(rootView, id);
            if (pauseImage == null) {
                break missingId;
            }

            id = R.id.nextImage;
            ImageView nextImage = ViewBindings.findChildViewById(rootView, id);
            if (nextImage == null) {
                break missingId;
            }

            id = R.id.previousImage;
            ImageView previousImage = ViewBindings.findChildViewById(rootView, id);
            if (previousImage == null) {
                break missingId;
            }

            id = R.id.volumeImage;
            ImageView volumeImage = ViewBindings.findChildViewById(rootView, id);
            if (volumeImage == null) {
                break missingId;
            }

            id = R.id.settingsImage;
            ImageView settingsImage = ViewBindings.findChildViewById(rootView, id);
            if (settingsImage == null) {
                break missingId;
            }

            // The TextView lookups start here; each assumes the view with this ID is a TextView or
            // a subclass.
            id = R.id.detailTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.detailSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.authorText;
            TextView authorText = ViewBindings.findChildViewById(rootView, id);
            if (authorText == null) {
                break missingId;
            }

            id = R.id.detailDateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.durationText;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.genreText;
            TextView genreText = ViewBindings.findChildViewById(rootView, id);
            if (genreText == null) {
                break missingId;
            }

            id = R.id.summaryText;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            // Order decides what is reported: if both flagImage and commentText are missing, only
            // flagImage is named, because the sequence stops at the first gap.
            id = R.id.flagImage;
            ImageView flagImage = ViewBindings.findChildViewById(rootView, id);
            if (flagImage == null) {
                break missingId;
            }

            id = R.id.commentText;
            TextView commentText = ViewBindings.findChildViewById(rootView, id);
            if (commentText == null) {
                break missingId;
            }

            id = R.id.likeCountText;
            TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
            if (likeCountText == null) {
                break missingId;
            }

            // Requires the layout's root to be a ConstraintLayout; any other root type fails this
            // cast with ClassCastException.
            return new DetailScreenBinding((ConstraintLayout) rootView, overlayLayout, coverImage, posterImage,
                    backdropImage, thumbnailImage, avatarImage, bannerImage, iconImage, badgeImage, ratingStarImage,
                    shareImage, favoriteImage, menuImage, closeImage, playImage, pauseImage, nextImage, previousImage,
                    volumeImage, settingsImage, titleText, subtitleText, authorText, dateText, durationText, genreText,
                    summaryText, flagImage, commentText, likeCountText);
        }
        // getResourceName turns the saved ID into its package:type/entry form for the message; an
        // ID unknown to these resources would instead throw Resources.NotFoundException here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
