package adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.IconResources;

/**
 * Main's grid of camera modes: one icon per mode; a tap tells the listener the mode's position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.IconHolder> {

    private final ImageClickListener listener;

    public ImageAdapter(ImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView icon = new ImageView(parent.getContext());
        icon.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height)));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new IconHolder(icon);
    }

    @Override
    public void onBindViewHolder(final IconHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(IconResources.iconIds[position]);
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
        IconHolder(ImageView icon) {
            super(icon);
        }
    }
}
