package z1;

import android.content.Context;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.graphics.ShaderStyle;
import app.svg.shape.PathShape;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.FragmentPolyView;

import java.util.List;

/**
 * The strip of unplaced pieces: one cell per piece, drawn with its path, paint and number. The
 * piece being dragged keeps its cell but is hidden, and clue mode dims every cell.
 */
public class PolyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<PathShape> shapes;
    private final Context context;
    private boolean clueMode = false;
    /** Cell drawn INVISIBLE; -1 hides none. */
    private int selectedPosition = -1;

    public PolyAdapter(Context context, List<PathShape> shapes) {
        this.context = context;
        this.shapes = shapes;
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PolyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lowpoly_view, parent, false));
    }

    /**
     * Updates one cell in place; with redraw false only its visibility. A cell without an
     * attached holder is left to notifyItemChanged.
     */
    public void refreshItem(RecyclerView recyclerView, int position, boolean redraw) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (!(viewHolder instanceof PolyViewHolder) || position >= shapes.size()) {
            notifyItemChanged(position);
            return;
        }
        PolyViewHolder holder = (PolyViewHolder) viewHolder;
        PathShape shape = shapes.get(position);
        if (shape != null) {
            if (redraw) {
                holder.draw(shape.getPath(), shape.getStyle(), shape.getLabel());
            }
            holder.setItemVisibility(selectedPosition == position ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PathShape shape = shapes.get(position);
        if (viewHolder instanceof PolyViewHolder && shape != null) {
            PolyViewHolder holder = (PolyViewHolder) viewHolder;
            holder.setItemVisibility(selectedPosition == position ? View.INVISIBLE : View.VISIBLE);
            holder.draw(shape.getPath(), shape.getStyle(), shape.getLabel());
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setClueMode(boolean clueMode) {
        this.clueMode = clueMode;
    }

    public class PolyViewHolder extends RecyclerView.ViewHolder {
        private final TextView posText;
        private final FragmentPolyView polyView;

        private PolyViewHolder(View itemView) {
            super(itemView);
            polyView = itemView.findViewById(R.id.ilpv);
            posText = itemView.findViewById(R.id.tv_pos);
        }

        private void draw(Path path, ShaderStyle style, String label) {
            // Clue mode dims every cell to 76 / 255.
            itemView.setAlpha((clueMode ? 76 : 255) / 255f);
            polyView.setPath(path, style);
            posText.setText(label);
        }

        private void setItemVisibility(int visibility) {
            if (itemView.getVisibility() != visibility) {
                itemView.setVisibility(visibility);
            }
        }

        /** The cell's width and height. */
        public int[] getViewSize() {
            return polyView.getViewSize();
        }

        /** The room the piece is drawn in. */
        public int[] getSize() {
            return polyView.getContentSize();
        }
    }
}
