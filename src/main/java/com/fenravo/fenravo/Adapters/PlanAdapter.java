/*
 * Shows PlanPath rows with a translated education path name and the from/to surah and ayah of the
 * path's first item, letting the user toggle any number of rows on and off. Selection is kept in
 * two places that the code keeps in step: each PlanPath's selected flag and the id set
 * plansViewModel.planPaths. A click updates the id set, flips the flag and restyles only that
 * holder without notifying the adapter. resetSelection swaps in an empty ArraySet, clears every
 * flag and rebinds all rows.
 */
package com.fenravo.fenravo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.Surah;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.utils.Constants;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.PlansViewModel;

import java.util.ArrayList;

import timber.log.Timber;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    public interface PlanClickListener {
        void onPlanClicked(String item);
    }

    /**
     * The caller's list is used by reference; selection flags are changed in place on its items.
     */
    private ArrayList<PlanPath> planPath;
    private ArrayList<Surah> quranSurhas;
    /**
     * The language passed to Surah.getSurahNameByIndex to choose surah names.
     */
    private final String lang;
    /**
     * The planPaths field of this view model holds the ids of selected rows. Clicks add and remove
     * ids, and resetSelection replaces the set.
     */
    private PlansViewModel plansViewModel;

    public PlanAdapter(ArrayList<PlanPath> planPath, ArrayList<Surah> quranSurhas,
                       String lang, PlansViewModel plansViewModel) {
        this.planPath = planPath;
        this.quranSurhas = quranSurhas;
        this.lang = lang;
        this.plansViewModel = plansViewModel;
    }


    @NonNull
    @Override
    public PlanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlanPath item = planPath.get(position);
        holder.name.setText(Constants.EducationPath.getTranslatedEducationPathID(item.getEducationPath()));
        // When quranSurhas is null the surah views are not set here, so a recycled holder keeps
        // its earlier surah text.
        if (quranSurhas != null) {
            // Only the first entry of getItems() is shown, and all four range lines need that list
            // to be non-empty.
            holder.tvFromSurah.setText(holder.itemView.getContext().getString(R.string.fromsoura) +
                    Surah.getSurahNameByIndex(lang,
                            item.getItems().get(0).getFromSurah(), quranSurhas));
            holder.tvToSurah.setText(holder.itemView.getContext().getString(R.string.tosoura) +
                    Surah.getSurahNameByIndex(lang, item.getItems().get(0).getToSurah(), quranSurhas));
        }
        holder.tvFromAya.setText(holder.itemView.getContext().getString(R.string.fromaya) + item.getItems().get(0).getFromAyah());
        holder.tvToAya.setText(holder.itemView.getContext().getString(R.string.toaya) + item.getItems().get(0).getToAyah());


        // Selected rows get the selected shape, white text and a visible check. Unselected rows
        // get black text and an INVISIBLE check, which keeps its layout space, unlike GONE.
        holder.parent.setBackgroundResource(item.isSelected() ? R.drawable.selected_shape_rectangle : R.drawable.un_selected_shape_rectangle);
        holder.name.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
        holder.tvFromAya.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
        holder.tvToAya.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
        holder.tvToSurah.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
        holder.tvFromSurah.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
        holder.checkImageView.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(view -> {
            // The id set is updated from the flag before the flag flips. For example, an
            // unselected row with id "x" adds "x", becomes selected and then turns white.
            if (item.isSelected()) {
                plansViewModel.planPaths.remove(item.getId());
            } else {
                plansViewModel.planPaths.add(item.getId());
            }
            Timber.i("onBindViewHolder: " + plansViewModel.planPaths);
            // The item captured at bind time is flipped, so the flag and the id set stay paired
            // for that PlanPath.
            item.setSelected(!item.isSelected());
            // Only this holder is restyled directly. Without notifying the adapter, other rows are
            // not rebound.
            holder.parent.setBackgroundResource(item.isSelected() ? R.drawable.selected_shape_rectangle : R.drawable.un_selected_shape_rectangle);
            holder.tvFromAya.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
            holder.tvToAya.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
            holder.tvToSurah.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
            holder.tvFromSurah.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
            holder.name.setTextColor(item.isSelected() ? holder.itemView.getContext().getResources().getColor(R.color.colorWhite) : holder.itemView.getContext().getResources().getColor(R.color.colorBlack));
            holder.checkImageView.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here. resetSelection still iterates planPath directly.
        return planPath == null ? 0 : planPath.size();
    }

    public void resetSelection() {
        // A new set is assigned rather than the old one cleared, so anything still holding the old
        // set keeps its old ids.
        this.plansViewModel.planPaths = new ArraySet<>();
        for (int i = 0; i < planPath.size(); i++) {
            planPath.get(i).setSelected(false);
        }

        // Rebinding every visible row makes its styling match the cleared flags.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, tvFromAya, tvToAya, tvFromSurah, tvToSurah;
        private ImageView checkImageView;
        private ConstraintLayout parent;

        public ViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.name);
            checkImageView = view.findViewById(R.id.checkImageView);
            parent = view.findViewById(R.id.container_layout);
            tvFromAya = view.findViewById(R.id.from_aya_tv);
            tvToAya = view.findViewById(R.id.to_aya_tv);
            tvToSurah = view.findViewById(R.id.to_surah_tv);
            tvFromSurah = view.findViewById(R.id.from_surah_tv);

        }
    }
}
