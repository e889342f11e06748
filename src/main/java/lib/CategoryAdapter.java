/*
 * Binds a list of CategoryList items into RecyclerView cells, each an ImageView inflated from
 * listitem_cakeimg into which Glide loads the item's thumbnail URL. A tap on the image passes only
 * the adapter position to the OnItemClickListener, so the caller looks the item up in the same
 * list it handed in. The constructor keeps that list by reference rather than copying it, so the
 * caller's later changes show up once RecyclerView is notified.
 */
package lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norronix.navyphotosuit.R;
import com.norronix.navyphotosuit.model.CategoryList;

import java.util.List;

/**
 * Thumbnails of one category; a tap reports the item's position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ThumbHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final List<CategoryList> items;

    public CategoryAdapter(Context context, OnItemClickListener listener, List<CategoryList> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to itself; passing parent still
        // gives the layout's params the parent's type.
        return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.listitem_cakeimg, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, final int position) {
        // Glide loads asynchronously into a recycled ImageView, so each bind replaces whatever
        // load the holder had from its previous item.
        Glide.with(context).load(items.get(position).getThumbUrl()).into(holder.thumbImage);
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        ThumbHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.img);
        }
    }
}
