/*
 * Binds each StickerCategory's icon into an ImageView row. The row at selectedPosition gets a
 * white background and the rest stay transparent. A tap only reports its position to the
 * StickerMenuListener. The listener decides what to show and must call setSelectedPosition to move
 * the mark.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

// The sticker picker's category menu: one icon a category, the shown one marked.
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    public interface StickerMenuListener {
        void onCategoryClick(int position);
    }

    private final StickerMenuListener listener;
    private final List<StickerCategory> categories;
    /**
     * Starts at 0, so the first category is marked before any tap. There is no range check, so an
     * out-of-range value marks no row.
     */
    private int selectedPosition = 0;

    public CategoryAdapter(StickerMenuListener listener, List<StickerCategory> categories) {
        this.listener = listener;
        this.categories = categories;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is rebound, so the old mark is cleared as well as the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sticker_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        holder.icon.setImageResource(categories.get(position).getIcon());
        holder.icon.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it stays right after the
                // list changes. It can be NO_POSITION (-1) while a change is pending.
                listener.onCategoryClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public CategoryHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must itself be an ImageView, or this cast fails.
            icon = (ImageView) itemView;
        }
    }
}
