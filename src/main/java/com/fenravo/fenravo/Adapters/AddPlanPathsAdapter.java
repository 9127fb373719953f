/*
 * Renders the paths of a plan as RecyclerView rows, one per PlanPath, using either a surah-based
 * row or a part-based row for the whole list depending on the plan type given at construction.
 * Each holder fills its row from the PlanPath in bind(), turning the page amount, the surah or
 * part range and the reading direction into labels. Every tap except one goes to the
 * PlanSelectionListener with the row's current adapter position. The exception is the reading-type
 * toggle, handled here by writing the selected flag onto the PlanPath itself, so the expanded
 * state survives recycling. Surah names are resolved against a lookup list supplied through
 * setSurah.
 */
package com.fenravo.fenravo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.Surah;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.utils.Constants;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.R;

import java.util.ArrayList;

public class AddPlanPathsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed for the adapter's lifetime and read for every position, so all rows share one layout.
     */
    Constants.PlanType planType;
    ArrayList<PlanPath> plans;
    /**
     * Passed to the surah-name lookups and to getSplittedSurahs, which take it to choose the
     * language of the names shown.
     */
    String lang;
    public PlanSelectionListener planSelectionListener;
    /**
     * Lookup list for turning surah indices into names; it starts empty, so lookups made before
     * setSurah still have a list to search.
     */
    ArrayList<Surah> surahs;


    public AddPlanPathsAdapter(Constants.PlanType planType, String lang, ArrayList<PlanPath> plans, PlanSelectionListener l) {
        this.planType = planType;
        this.lang = lang;
        this.plans = plans;
        this.planSelectionListener = l;
        this.surahs = new ArrayList<>();
    }

    /**
     * Swaps the lookup reference without notifying the adapter, so rows already on screen keep
     * their old labels until they are rebound; call a notify method afterwards to refresh them.
     */
    public void setSurah(ArrayList<Surah> surahs) {
        this.surahs = surahs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 0 gets the surah layout; any other value, which from getItemViewType can only
        // be 1, gets the parts layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.surah_plan_layout, parent, false);
            return new SurahPlanPathViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parts_plan_layout, parent, false);
            return new PartsPlanPathViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both holder types extend BaseViewHolder, so every row is bound; the cast lets one
        // adapter drive two generic holders.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bind(plans.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position: PlanType.part yields 1 for every row and any other type yields 0.
        if (planType == Constants.PlanType.part)
            return 1;
        else return 0;
    }

    @Override
    public int getItemCount() {
        // plans must not be null; the adapter reads this list directly, so changes to it only show
        // after a notify call.
        return plans.size();
    }

    /**
     * Row for a path over surahs; it offers at most two reading types.
     */
    class SurahPlanPathViewHolder extends BaseViewHolder<PlanPath> {
        TextViewCalibriBold planPathTypeTv;
        TextViewUniqueLight planSurahPathTv;
        TextViewUniqueLight pagesPathTv;
        RadioGroup rGPathDirection;
        Group directionGroup, readingTypeGroup, readingTypeGroupAll;
        RadioButton haiderRb1, intonationRb1;
        TextViewUniqueLight readingType;

        public SurahPlanPathViewHolder(View itemView) {
            super(itemView);
            planPathTypeTv = itemView.findViewById(R.id.path_title_tv);
            planSurahPathTv = itemView.findViewById(R.id.surah_path_tv);
            pagesPathTv = itemView.findViewById(R.id.page_path_tv);
            rGPathDirection = itemView.findViewById(R.id.read_direction_rg);
            directionGroup = itemView.findViewById(R.id.direction_group);
            readingTypeGroup = itemView.findViewById(R.id.readingTypeGroup);
            haiderRb1 = itemView.findViewById(R.id.haiderRb1);
            intonationRb1 = itemView.findViewById(R.id.intonationRb1);
            readingType = itemView.findViewById(R.id.readingType);
            readingTypeGroupAll = itemView.findViewById(R.id.readingTypeGroupAll);
        }

        @Override
        public void bind(PlanPath item) {
            planPathTypeTv.setText(itemView.getContext().getString(item.getTranslatedEducationPathID()));

            String pages = itemView.getContext().getString(R.string.pages);
            // Exact double comparisons: 0.25 shows the quarter label, 0.5 the half label, anything
            // above 0.5 its String.valueOf number, and any other value, such as 0 or 0.3, keeps
            // the generic pages label.
            if (item.getPagesNum() == 0.25)
                pages = itemView.getContext().getString(R.string.quarter);
            else if (item.getPagesNum() == 0.5)
                pages = itemView.getContext().getString(R.string.haf);
            else if (item.getPagesNum() > 0.5)
                pages = String.valueOf(item.getPagesNum());
            pagesPathTv.setText(pages);

            String surahs = itemView.getContext().getString(R.string.surah);
            // A null or empty surah list falls back to the generic surah label.
            if (item.getSurahs() != null && !item.getSurahs().isEmpty())
                surahs = item.getSplittedSurahs(lang, AddPlanPathsAdapter.this.surahs);
            planSurahPathTv.setText(surahs);

            directionGroup.setVisibility(item.getSurahs() != null && item.getSurahs().size() > 1 ? View.VISIBLE : View.GONE);
            // Cleared before check() runs, so restoring a recycled row's direction does not fire
            // onDirectionChanged; it is reattached only when the direction choice is shown.
            rGPathDirection.setOnCheckedChangeListener(null);
            if (item.getSurahs() != null && item.getSurahs().size() > 1) {

                // Names come from getSurahArray, but the last index is taken from
                // getSurahs().size(), so the two lists are expected to be the same length; with
                // three surahs, indices 0 and 2 give the names. Child 0 then reads first-to-last
                // and child 1 last-to-first.
                String firstSurahName = Surah.getSurahNameByIndex(lang, item.getSurahArray().get(0), AddPlanPathsAdapter.this.surahs);
                String lastSurahName = Surah.getSurahNameByIndex(lang, item.getSurahArray().get(item.getSurahs().size() - 1), AddPlanPathsAdapter.this.surahs);
                ((RadioButton) rGPathDirection.getChildAt(0)).setText(itemView.getContext().getString(R.string.from_str, firstSurahName)
                        + " " + itemView.getContext().getString(R.string.to_str, lastSurahName));
                ((RadioButton) rGPathDirection.getChildAt(1)).setText(itemView.getContext().getString(R.string.from_str, lastSurahName)
                        + " " + itemView.getContext().getString(R.string.to_str, firstSurahName));

                // A reversed path checks the last-to-first button; any other order checks
                // first-to-last.
                if (item.getOrderEnum() == PlanPath.PathOrder.reversed)
                    rGPathDirection.check(R.id.ltf_rb);
                else rGPathDirection.check(R.id.ftl_rb);
                // Reports true when the last-to-first button, the reversed order, is checked.
                rGPathDirection.setOnCheckedChangeListener((group, checkedId) ->
                        planSelectionListener.onDirectionChanged(getBindingAdapterPosition(), checkedId == R.id.ltf_rb));
            }

            // getBindingAdapterPosition is read at click time, so the index reflects the row's
            // current place rather than where it was when bound.
            planSurahPathTv.setOnClickListener(v -> planSelectionListener.onSurahClicked(getBindingAdapterPosition()));
            pagesPathTv.setOnClickListener(v -> planSelectionListener.onPagesClicked(getBindingAdapterPosition()));

            // Flips the item's selected flag and shows or hides the reading-type options to match;
            // a recycled row starts from its item's flag.
            readingTypeGroup.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            readingType.setOnClickListener(v -> {
                if (!item.isSelected()) {
                    item.setSelected(true);
                    readingTypeGroup.setVisibility(View.VISIBLE);
                } else {
                    item.setSelected(false);
                    readingTypeGroup.setVisibility(View.GONE);
                }
            });
            // Only these five path types show the reading-type choice, limited in this row to Hadr
            // and Tajweed; every other type hides the whole block.
            if (item.getTranslatedEducationPathID() == R.string.recitation_correction ||
                    item.getTranslatedEducationPathID() == R.string.recite ||
                    item.getTranslatedEducationPathID() == R.string.review ||
                    item.getTranslatedEducationPathID() == R.string.memorize_review ||
                    item.getTranslatedEducationPathID() == R.string.installation) {

                readingTypeGroupAll.setVisibility(View.VISIBLE);
                // Each radio sends the enum's string value rather than the button id.
                haiderRb1.setOnClickListener(v -> planSelectionListener.onReadingType(getBindingAdapterPosition(), PlanEnums.PlanReadingType.Hadr.value));
                intonationRb1.setOnClickListener(v -> planSelectionListener.onReadingType(getBindingAdapterPosition(), PlanEnums.PlanReadingType.Tajweed.value));
            } else {
                readingTypeGroupAll.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Row for a path over juz parts; it follows the surah row's flow but adds a third reading
     * type, Recitation.
     */
    public class PartsPlanPathViewHolder extends BaseViewHolder<PlanPath> {
        TextViewCalibriBold planPathTypeTv;
        TextViewUniqueLight planPartPathTv;
        TextViewUniqueLight pagesPathTv;
        RadioGroup rGPathDirection;
        Group directionGroup, readingTypeGroup;
        Group readingTypeGroupAll;
        RadioButton haiderRb1, intonationRb1, recitationRb1;
        TextViewUniqueLight readingType;

        public PartsPlanPathViewHolder(View itemView) {
            super(itemView);
            planPathTypeTv = itemView.findViewById(R.id.path_title_tv);
            planPartPathTv = itemView.findViewById(R.id.parts_path_tv);
            pagesPathTv = itemView.findViewById(R.id.page_path_tv);
            rGPathDirection = itemView.findViewById(R.id.read_direction_rg);
            directionGroup = itemView.findViewById(R.id.direction_group);
            readingTypeGroup = itemView.findViewById(R.id.readingTypeGroup);
            haiderRb1 = itemView.findViewById(R.id.haiderRb1);
            intonationRb1 = itemView.findViewById(R.id.intonationRb1);
            recitationRb1 = itemView.findViewById(R.id.recitationRb1);
            readingType = itemView.findViewById(R.id.readingType);
            readingTypeGroupAll = itemView.findViewById(R.id.readingTypeGroupAll);

        }

        @Override
        public void bind(PlanPath item) {
            planPathTypeTv.setText(itemView.getContext().getString(item.getTranslatedEducationPathID()));

            String pages = itemView.getContext().getString(R.string.pages);
            if (item.getPagesNum() == 0.25)
                pages = itemView.getContext().getString(R.string.quarter);
            else if (item.getPagesNum() == 0.5)
                pages = itemView.getContext().getString(R.string.haf);
            else if (item.getPagesNum() > 0.5)
                pages = String.valueOf(item.getPagesNum());
            pagesPathTv.setText(pages);

            String parts = itemView.getContext().getString(R.string.part);
            // getSplittedParts builds the label from the context's resources; null or empty parts
            // keep the generic part label.
            if (item.getParts() != null && !item.getParts().isEmpty())
                parts = item.getSplittedParts(itemView.getContext());
            planPartPathTv.setText(parts);

            directionGroup.setVisibility(item.getParts() != null && item.getParts().size() > 1 ? View.VISIBLE : View.GONE);
            rGPathDirection.setOnCheckedChangeListener(null);
            // Labels use the first and last entries' toString: for parts [3, 4, 5], child 0 gets
            // from_juz_str with "3" and to_juz_str with "5", and child 1 gets the reverse.
            if (item.getParts() != null && item.getParts().size() > 1) {

                ((RadioButton) rGPathDirection.getChildAt(0)).setText(itemView.getContext().getString(R.string.from_juz_str, item.getParts().get(0).toString())
                        + " " + itemView.getContext().getString(R.string.to_juz_str, item.getParts().get(item.getParts().size() - 1).toString()));
                ((RadioButton) rGPathDirection.getChildAt(1)).setText(itemView.getContext().getString(R.string.from_juz_str, item.getParts().get(item.getParts().size() - 1).toString())
                        + " " + itemView.getContext().getString(R.string.to_juz_str, item.getParts().get(0).toString()));

                if (item.getOrderEnum() == PlanPath.PathOrder.reversed)
                    rGPathDirection.check(R.id.ltf_rb);
                else rGPathDirection.check(R.id.ftl_rb);
                // Same rule as the surah row: true means the last-to-first button, the reversed
                // order, is checked.
                rGPathDirection.setOnCheckedChangeListener((group, checkedId) -> planSelectionListener.onDirectionChanged(getBindingAdapterPosition(), checkedId == R.id.ltf_rb));
            }

            // Opens part selection for this row; page taps go to onPagesClicked just as in the
            // surah row.
            planPartPathTv.setOnClickListener(v -> planSelectionListener.onPartsClicked(getBindingAdapterPosition()));

            pagesPathTv.setOnClickListener(v -> planSelectionListener.onPagesClicked(getBindingAdapterPosition()));

            // Shows the reading-type options from the item's stored selected flag; tapping
            // readingType flips that flag on the PlanPath and the visibility together.
            readingTypeGroup.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            readingType.setOnClickListener(v -> {
                if (!item.isSelected()) {
                    item.setSelected(true);
                    readingTypeGroup.setVisibility(View.VISIBLE);
                } else {
                    item.setSelected(false);
                    readingTypeGroup.setVisibility(View.GONE);
                }
            });
            // Same five path types as the surah row, listed in a different order; this row offers
            // three reading types.
            if (item.getTranslatedEducationPathID() == R.string.recite ||
                    item.getTranslatedEducationPathID() == R.string.recitation_correction ||
                    item.getTranslatedEducationPathID() == R.string.review ||
                    item.getTranslatedEducationPathID() == R.string.memorize_review ||
                    item.getTranslatedEducationPathID() == R.string.installation


            ) {

                readingTypeGroupAll.setVisibility(View.VISIBLE);
                haiderRb1.setOnClickListener(v -> planSelectionListener.onReadingType(getBindingAdapterPosition(), PlanEnums.PlanReadingType.Hadr.value));
                intonationRb1.setOnClickListener(v -> planSelectionListener.onReadingType(getBindingAdapterPosition(), PlanEnums.PlanReadingType.Tajweed.value));
                recitationRb1.setOnClickListener(v -> planSelectionListener.onReadingType(getBindingAdapterPosition(), PlanEnums.PlanReadingType.Recitation.value));
            } else {
                readingTypeGroupAll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every callback receives the row's adapter position; apart from the selected flag, the
     * adapter changes no PlanPath data itself, so any edit that follows these callbacks happens in
     * the implementation.
     */
    public interface PlanSelectionListener {
        void onSurahClicked(int pos);

        /**
         * isLFT is true when the last-to-first button, the reversed order, is checked.
         */
        void onDirectionChanged(int pos, boolean isLFT);

        void onPartsClicked(int pos);

        void onPagesClicked(int pos);

        /**
         * readingType is a PlanReadingType value string: Hadr or Tajweed can come from either row,
         * Recitation only from part rows.
         */
        void onReadingType(int pos, String readingType);
    }
}
