/*
 * Fills a RecyclerView with one TextView per entry of IconResources.iconIds, showing that icon
 * above the matching name from the camera_modes string array. Item views are built in code at the
 * system thumbnail height. Each bound view reports its current adapter position to the
 * ImageClickListener given at construction.
 */
package adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdavex.telescopehdcamera.R;

import app.camera.IconResources;

/**
 * Main's grid of camera modes: each mode's icon over its name; a tap tells the listener the mode's position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.IconHolder> {

    private final ImageClickListener listener;

    public ImageAdapter(ImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView icon = new TextView(parent.getContext());
        icon.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height)));
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        return new IconHolder(icon);
    }

    @Override
    public void onBindViewHolder(final IconHolder holder, int position) {
        TextView icon = (TextView) holder.itemView;
        // The icon and the name are read at the same position, and the count comes from iconIds,
        // so camera_modes needs at least as many entries as iconIds.
        icon.setCompoundDrawablesWithIntrinsicBounds(0, IconResources.iconIds[position], 0, 0);
        icon.setText(icon.getResources().getStringArray(R.array.camera_modes)[position]);
        holder.itemView.setOnClickListener(v -> listener.onImageClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return IconResources.iconIds.length;
    }

    public interface ImageClickListener {
        void onImageClick(int pos);
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        IconHolder(TextView icon) {
            super(icon);
        }
    }
}
