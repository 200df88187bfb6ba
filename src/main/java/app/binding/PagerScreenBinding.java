/*
 * Binds the pager_screen layout, whose root is a RelativeLayout, to a header container, an icon,
 * four text views and a ViewPager2. inflate creates the tree and optionally attaches it to a
 * parent before handing the root to bind. bind resolves the seven children by ID in sequence and
 * throws a NullPointerException naming the first ID it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.R;

public final class PagerScreenBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final ImageView iconImage;

    /**
     * Bound to the view with ID titleView, so the field name does not match the layout ID.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final ViewPager2 pager;

    private PagerScreenBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout headerLayout,
            @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull TextView dateText, @NonNull TextView footerText, @NonNull ViewPager2 pager) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
        this.footerText = footerText;
        this.pager = pager;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps inflate returning this layout's root; the parent only supplies
        // LayoutParams and is attached to below, which requires a non-null parent.
        View root = inflater.inflate(R.layout.pager_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerScreenBinding bind(@NonNull View rootView) {
        // Tracks the ID being looked up so the thrown message names the first missing view; for
        // example, if only pager is absent, the message carries R.id.pager's resource name.
        int id;
        missingId: {
            id = R.id.headerLayout;
            RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            // Uses the plain R.id.iconImage, unlike the prefixed icon IDs looked up by the card
            // and detail bindings.
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.titleView;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.pager;
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or this cast throws ClassCastException.
            return new PagerScreenBinding((RelativeLayout) rootView, headerLayout, iconImage, titleText, subtitleText,
                    dateText, footerText, pager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
