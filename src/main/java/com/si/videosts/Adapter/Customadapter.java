/*
 * Turns each VideoModel of the caller's list into a row_video row: title text, a Glide thumbnail
 * from the image address, and a background picked by the current-click flag. The list is kept by
 * reference and read at each bind, so changes by its owner show once rows are rebound. A tap goes
 * back to the owner through CatAdapterbigCallback.
 */
package com.si.videosts.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.si.videosts.Model.VideoModel;
import com.si.videosts.R;

import java.util.ArrayList;

public class Customadapter extends RecyclerView.Adapter<Customadapter.ViewHolder> {
    Context context;
    ArrayList<VideoModel> arrayVideo;
    /**
     * Not null-checked, so a null callback throws on the first tap.
     */
    CatAdapterbigCallback callback;

    public interface CatAdapterbigCallback {
        void onItemClicked(int c_pos);
    }

    public Customadapter(Context context, ArrayList<VideoModel> arrayVideo, CatAdapterbigCallback callback) {
        this.context = context;
        this.arrayVideo = arrayVideo;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoModel video = arrayVideo.get(position);
        holder.txtName.setText(video.getTitle());
        Glide.with(context).load(video.getImage()).into(holder.ivThumb);
        // The current video's row stands out from the others.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, video.isIscurrentclick() ? R.color.row_current : R.color.row_normal));
        // Set on every bind, so a recycled holder's earlier listener is replaced.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the holder at click time rather than using the bound position, so the index
                // stays right after items move without a rebind; it is -1 if the row was just
                // removed.
                callback.onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayVideo.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            txtName = itemView.findViewById(R.id.txt_name);
        }
    }
}
