/*
 * Shows a grid of photo thumbnails from a list of file paths, loading each with Glide into an
 * inflated card layout. A tap reports the item's current adapter position to an optional listener
 * that is set after construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.binding.CardItemBinding;

/**
 * The grid of saved photos on a MyCreation page; a tap tells the listener the photo's position.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    private final Context context;
    /**
     * The caller's list is kept as is, not copied, and the count and each bound path read it live,
     * so the caller must notify the adapter whenever the list changes.
     */
    private final ArrayList<String> paths;
    private OnItemClickListener listener;

    public PhotoAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        return new PhotoHolder(CardItemBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        Glide.with(context).load(paths.get(position)).into(holder.binding.thumbnailImage);
        holder.binding.getRoot().setOnClickListener(v -> {
            // Taps before setOnItemClickListener is called, or with the listener set to null, do
            // nothing.
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final CardItemBinding binding;

        PhotoHolder(CardItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
