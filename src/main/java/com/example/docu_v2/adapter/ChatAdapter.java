/*
 * Draws a chat thread as a RecyclerView list, putting messages whose sender is "docu" in any
 * letter case on the right layout and all others on the left. Both holder kinds share BaseVH.bind,
 * which shows or hides the text, loads any image through Glide as a bitmap sized to fit a 200 by
 * 260 dp box, and opens ImagePreviewActivity with the image address on tap. A long press on a
 * right-side message hands it to the OnDeleteListener; the adapter never removes anything from its
 * list itself, so the caller must change the list and notify.
 */
package com.example.docu_v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.docu_v2.ImagePreviewActivity;
import com.example.docu_v2.R;
import com.example.docu_v2.model.ChatModel;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context ctx;
    ArrayList<ChatModel> list;
    /**
     * Called without a null check on long press of a right-side message, so it must be non-null
     * whenever such messages are shown.
     */
    OnDeleteListener deleteListener;

    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder to pick the
     * layout.
     */
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    /**
     * Receives the model itself, not its position, so the caller has to find and remove it from
     * the shared list.
     */
    public interface OnDeleteListener {
        void onDelete(ChatModel model);
    }

    public ChatAdapter(Context ctx, ArrayList<ChatModel> list, OnDeleteListener listener) {
        this.ctx = ctx;
        this.list = list;
        this.deleteListener = listener;
    }

    @Override
    public int getItemViewType(int pos) {
        // Throws if a message has a null sender; the comparison ignores case, as the long-press
        // check does.
        return list.get(pos).getSender().equalsIgnoreCase("docu")
                ? RIGHT
                : LEFT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        if (type == RIGHT) {
            return new RightVH(
                    LayoutInflater.from(ctx)
                            .inflate(R.layout.item_chat_right, parent, false));
        } else {
            return new LeftVH(
                    LayoutInflater.from(ctx)
                            .inflate(R.layout.item_chat_left, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {

        ChatModel m = list.get(pos);

        // The holder class was fixed by the view type, and both kinds bind the same way; they
        // differ only in the layout they were inflated from.
        if (h instanceof LeftVH) {
            ((LeftVH) h).bind(m);
        } else {
            ((RightVH) h).bind(m);
        }

        h.itemView.setOnLongClickListener(v -> {
            // Ignores case, as the view type does, so every message drawn on the right can be
            // deleted.
            if ("docu".equalsIgnoreCase(m.getSender())) {
                deleteListener.onDelete(m);
            }
            // Returns true for every row, so a long press is consumed even on left-side messages
            // where nothing happens.
            return true;
        });
    }

    @Override
    public int getItemCount() { return list.size(); }

    // ===================== ViewHolders ======================

    class RightVH extends BaseVH {
        RightVH(View v) { super(v); }
    }

    class LeftVH extends BaseVH {
        LeftVH(View v) { super(v); }
    }

    /**
     * Holds the text and image views found in either chat layout; both layouts need the ids
     * tvMessage and imgChat.
     */
    abstract class BaseVH extends RecyclerView.ViewHolder {

        TextView msg;
        ImageView img;
        /** The image load of the message bound last; a rebind clears it first. */
        CustomTarget<Bitmap> imageLoad;

        BaseVH(View v) {
            super(v);
            msg = v.findViewById(R.id.tvMessage);
            img = v.findViewById(R.id.imgChat);
        }

        /**
         * Runs on each bind, so every view it touches is set both ways to undo what a recycled
         * holder showed before.
         */
        void bind(ChatModel m) {

            // Text chat
            if (m.getMessage() == null ||
                    m.getMessage().trim().isEmpty() ||
                    "null".equalsIgnoreCase(m.getMessage())) {
                // Hidden for null, blank or whitespace-only text and for the word "null" in any
                // case, so an image-only message shows just its picture.
                msg.setVisibility(View.GONE);
            } else {
                msg.setVisibility(View.VISIBLE);
                msg.setText(m.getMessage());
            }

            // Image: a load still running for the message this row showed before is dropped
            Glide.with(ctx).clear(imageLoad);
            // An image shows only for a non-null, non-empty address; otherwise the view is hidden,
            // and the clear above has already stopped any earlier load.
            if (m.getImageUrl() != null && !m.getImageUrl().isEmpty()) {
                img.setVisibility(View.VISIBLE);

                // Resize otomatis preserve ratio
                resizeImage(img, m.getImageUrl());

                img.setOnClickListener(v -> {
                    Intent i = new Intent(ctx, ImagePreviewActivity.class);
                    i.putExtra("image", m.getImageUrl());
                    ctx.startActivity(i);
                });

            } else {
                img.setVisibility(View.GONE);
            }
        }

        /**
         * Keeps the target in imageLoad so the next bind of this holder can cancel it before
         * starting another.
         */
        private void resizeImage(ImageView img, String url) {
            imageLoad = Glide.with(ctx).asBitmap()
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> t) {

                            int imgWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();

                            // batas maksimum tampilan
                            int maxWidthDp = 200;
                            int maxHeightDp = 260;

                            // Converts the dp limits to pixels; at density 2.0 the box becomes 400
                            // by 520 px.
                            float density = ctx.getResources().getDisplayMetrics().density;
                            int maxWidthPx = (int)(maxWidthDp * density);
                            int maxHeightPx = (int)(maxHeightDp * density);

                            // hitung rasio preserve
                            float ratio = (float)imgHeight / imgWidth;

                            // Width starts at the maximum and height follows the ratio; if that is
                            // too tall, height is capped and width shrinks. At density 2.0, a
                            // 1000x500 bitmap (ratio 0.5) gives 400x200, while a 500x1000 bitmap
                            // (ratio 2) first gives 400x800, then 260x520.
                            int finalWidth = maxWidthPx;
                            int finalHeight = (int)(finalWidth * ratio);

                            if (finalHeight > maxHeightPx) {
                                finalHeight = maxHeightPx;
                                finalWidth = (int)(finalHeight / ratio);
                            }

                            // The new size goes into the view's layout params before the bitmap is
                            // set, so the view uses that size when the bitmap is drawn.
                            img.getLayoutParams().width = finalWidth;
                            img.getLayoutParams().height = finalHeight;

                            img.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // The bitmap goes back to Glide: the row must not draw it any more.
                            img.setImageDrawable(placeholder);
                        }
                    });
        }
    }
}
