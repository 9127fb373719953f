/*
 * Shows one selectable row per normal call path and mirrors each toggle into the shared
 * PlansViewModel. A click flips the row's model flag, adds or removes that row's PATHS value in
 * plansViewModel.normalPaths, restyles the row, then calls the listener. The row index links the
 * three: the row at position i maps to PATHS[i], so the model list and PATHS must stay in the same
 * order.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.NormalPathModel;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.PlansViewModel;

import java.util.List;

/**
 * The normal call paths the student can toggle, in the order of PlanEnums.getNormalPath:
 * initiation, recitation correction, recite, read and ijazah. Each toggle keeps the view
 * model's normalPaths in step with the selected rows, then reports the row index.
 */
public class NormalPlanAdapter extends RecyclerView.Adapter<NormalPlanAdapter.ViewHolder> {

    /**
     * Called after the view model and the row's look are already updated, so the handler sees the
     * new selection.
     */
    public interface NormalPathClickListener {
        void onNormalPathClicked(int index);
    }

    /**
     * The path values sent for each row, by row index.
     */
    private static final PlanEnums.PlanTypeStatus[] PATHS = {PlanEnums.PlanTypeStatus.initiation,
            PlanEnums.PlanTypeStatus.recitation, PlanEnums.PlanTypeStatus.recite, PlanEnums.PlanTypeStatus.readAndEjaza};

    private final Context context;
    private final List<NormalPathModel> normalPathModels;
    /**
     * Its normalPaths collection is changed directly by row clicks.
     */
    private final PlansViewModel plansViewModel;
    private final NormalPathClickListener normalPathClickListener;

    public NormalPlanAdapter(Context context, List<NormalPathModel> normalPathModels, PlansViewModel plansViewModel,
                             NormalPathClickListener normalPathClickListener) {
        this.context = context;
        this.normalPathModels = normalPathModels;
        this.plansViewModel = plansViewModel;
        this.normalPathClickListener = normalPathClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.normal_path_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The look comes from the model flag, so a recycled holder shows the state of its new row.
        NormalPathModel item = normalPathModels.get(position);
        holder.name.setText(item.getName());
        setSelectionLook(holder, item.isSelected());

        holder.itemView.setOnClickListener(view -> {
            // Position is read at click time rather than captured from bind, so a row that has
            // moved since binding still toggles the right model and path.
            int index = holder.getBindingAdapterPosition();
            NormalPathModel clicked = normalPathModels.get(index);
            // The flag is flipped first, and the add or remove below follows the new value: a row
            // that was unselected becomes selected, and its path is added.
            clicked.setSelected(!clicked.isSelected());
            if (clicked.isSelected()) {
                plansViewModel.normalPaths.add(PATHS[index].value);
            } else {
                plansViewModel.normalPaths.remove(PATHS[index].value);
            }
            // Only this holder is restyled; nothing is notified, so the adapter does not rebind
            // the row.
            setSelectionLook(holder, clicked.isSelected());
            normalPathClickListener.onNormalPathClicked(index);
        });
    }

    private void setSelectionLook(ViewHolder holder, boolean isSelected) {
        // Selected rows get white text, the selected shape and a visible tick; unselected rows get
        // black text, the other shape and an invisible tick that still keeps its space.
        int textColor = context.getResources().getColor(isSelected ? R.color.colorWhite : R.color.colorBlack);
        holder.parent.setBackgroundResource(isSelected ? R.drawable.selected_shape_rectangle : R.drawable.un_selected_shape_rectangle);
        holder.name.setTextColor(textColor);
        holder.checkImageView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return normalPathModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView checkImageView;
        private final ConstraintLayout parent;

        public ViewHolder(View view) {
            super(view);
            parent = view.findViewById(R.id.container_layout);
            name = view.findViewById(R.id.name);
            checkImageView = view.findViewById(R.id.checkImageView);
        }
    }
}
