/*
 * Binds one bitmap from the given list into each cell's ImageView and reports a tap as a position
 * to the StickerClickListener. The listener must look that position up in the same list. The list
 * is kept by reference, so if the caller changes it, the caller must notify the adapter.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

// The sticker picker's grid: one cell a sticker bitmap.
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    public interface StickerClickListener {
        void onStickerClick(int position);
    }

    private final StickerClickListener listener;
    private final List<Bitmap> stickers;

    public StickerAdapter(StickerClickListener listener, List<Bitmap> stickers) {
        this.listener = listener;
        this.stickers = stickers;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final StickerHolder holder, int position) {
        holder.image.setImageBitmap(stickers.get(position));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it is current. It is NO_POSITION (-1) while
                // the cell is being removed.
                listener.onStickerClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public StickerHolder(View itemView) {
            super(itemView);
            // The cell layout's root must be an ImageView.
            image = (ImageView) itemView;
        }
    }
}
