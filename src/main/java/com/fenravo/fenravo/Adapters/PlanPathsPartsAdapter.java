/*
 * Shows PlanPathPartModel rows with from/to surah names and ayah numbers, coloured by each part's
 * status. Rows arrive only through addData, which appends to an initially empty list and rebinds
 * everything. Status is compared with the toString() of the PlanPath.PlanPathProgress values: done
 * gives a colorPrimary tint with white text, inProgress gives in_progress_color with black text,
 * and anything else, including null, gives a white tint with black text.
 */
package com.fenravo.fenravo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.Surah;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.Model.plan.PlanPathPartModel;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.R;

import java.util.ArrayList;
import java.util.Objects;

public class PlanPathsPartsAdapter extends RecyclerView.Adapter<PlanPathsPartsAdapter.PlanPathsViewHolder> {

    /**
     * The list starts empty and only grows. Nothing here removes or replaces rows.
     */
    ArrayList<PlanPathPartModel> planPaths = new ArrayList<>();
    /**
     * lang and surahs are passed to Surah.getSurahNameByIndex for both surah labels in each row.
     */
    String lang;
    ArrayList<Surah> surahs;

    public PlanPathsPartsAdapter(String lang, ArrayList<Surah> surahs) {
        this.lang = lang;
        this.surahs = surahs;
    }

    @NonNull
    @Override
    public PlanPathsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlanPathsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.plan_details_path_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlanPathsViewHolder holder, int position) {
        holder.bind(planPaths.get(position));
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows its rows twice.
     * notifyDataSetChanged then rebinds all rows.
     */
    public void addData(ArrayList<PlanPathPartModel> list) {
        planPaths.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return planPaths.size();
    }

    class PlanPathsViewHolder extends RecyclerView.ViewHolder {
        TextViewUniqueLight tvFromAya, tvToAya, tvFromSurah, tvToSurah;
        androidx.constraintlayout.widget.ConstraintLayout container;

        public PlanPathsViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFromAya = itemView.findViewById(R.id.from_aya_tv);
            tvToAya = itemView.findViewById(R.id.to_aya_tv);
            tvToSurah = itemView.findViewById(R.id.to_surah_tv);
            tvFromSurah = itemView.findViewById(R.id.from_surah_tv);
            container = itemView.findViewById(R.id.container_layout);
        }

        /**
         * All four texts are set before a style is picked, so a recycled holder never keeps
         * another part's range.
         */
        public void bind(PlanPathPartModel planPathPartModel) {
            tvFromSurah.setText(itemView.getContext().getString(R.string.fromsoura) +
                    Surah.getSurahNameByIndex(lang,
                            planPathPartModel.getFromSurah(), surahs));
            tvToSurah.setText(itemView.getContext().getString(R.string.tosoura) +
                    Surah.getSurahNameByIndex(lang,
                            planPathPartModel.getToSurah(), surahs));
            // The label string and the ayah number are joined directly, for example the fromaya
            // string followed by 5.
            tvFromAya.setText(itemView.getContext().getString(R.string.fromaya)+planPathPartModel.getFromAyah());
            tvToAya.setText(itemView.getContext().getString(R.string.toaya)+planPathPartModel.getToAyah());
            // Objects.equals lets a null status fall through to the default style without
            // throwing.
            if (Objects.equals(planPathPartModel.getStatus(), PlanPath.PlanPathProgress.done.toString())) {
                handleDone();
            } else if (Objects.equals(planPathPartModel.getStatus(), PlanPath.PlanPathProgress.inProgress.toString())) {
                handleInProgress();
            } else {
                handleDefaulte();
            }
        }

        /**
         * Like the other two handlers, this sets the tint and all four text colours, so each state
         * fully overwrites whatever the holder last showed.
         */
        private void handleInProgress() {
            container.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.in_progress_color));
            tvFromSurah.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
            tvToSurah.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
            tvFromAya.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
            tvToAya.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));

        }

        private void handleDone() {
            container.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.colorPrimary));
            tvFromSurah.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite));
            tvToSurah.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite));
            tvFromAya.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite));
            tvToAya.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite));
        }

        /**
         * This is the fallback for any status that is neither done nor inProgress. The white tint
         * with black text matches an untouched part.
         */
        private void handleDefaulte() {
            container.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.colorWhite));
            tvFromSurah.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
            tvToSurah.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
            tvFromAya.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
            tvToAya.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
        }
    }
}
