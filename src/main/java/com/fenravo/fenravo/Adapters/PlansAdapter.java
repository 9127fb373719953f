/*
 * Shows plans as one flat list that mixes header rows and path rows, and picks each row's layout
 * from the item's type. Items come in through addNewData, which appends them and announces only
 * the new range. deletePlan rebuilds the list without the header and path items of one plan id,
 * then redraws everything. Both holder classes are inner classes, so their click listeners read
 * the adapter's current list at the holder's bound position. They pass the header's plan id or the
 * path object to the PlanClicks callback given at construction. Path rows look up surah names in
 * the surah list given to the constructor.
 */
package com.fenravo.fenravo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.Surah;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.PlanAdapterItem;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;

import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

public class PlansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


  /**
   * Receives row clicks. It is called from both holders, so it must be set before any row is
   * clicked.
   */
  public PlanClicks planClicks;

  /**
   * Rows in display order. deletePlan replaces this list rather than editing it, so a list
   * obtained earlier from getData no longer tracks the adapter after a delete.
   */
  ArrayList<PlanAdapterItem> planAdapterItems = new ArrayList<>();
  ArrayList<Surah> surahs;


  public PlansAdapter(ArrayList<Surah> surahs, PlanClicks planClicks) {
    this.planClicks = planClicks;
    this.surahs = surahs;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

    // View type 0 comes from getItemViewType for headers. Every other value gets the path layout.
    if (viewType == 0) {
      View header = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.plan_item_header, parent, false);

      return new PlanHeaderViewHolder(header);
    } else {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.plan_path_layout, parent, false);

      return new PlanPathViewHolder(view);
    }

  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Both holders created above extend BaseViewHolder, so every row is filled by its own holder's
    // bind with the item at this position.
    if (holder instanceof BaseViewHolder) {
      ((BaseViewHolder) holder).bind(planAdapterItems.get(position));
    }

  }

  public void addNewData(ArrayList<PlanAdapterItem> item) {
    // The old size is read before appending because it is where the new rows start. For example,
    // with 5 rows and 3 new items, rows 5 to 7 are announced as inserted.
    int positionStart = planAdapterItems.size();

    this.planAdapterItems.addAll(item);
    notifyItemRangeInserted(positionStart, item.size());

  }

  @Override
  public int getItemViewType(int position) {
    // Only PATH maps to 1. HEADER and any other type map to 0 and get the header layout.
    if (planAdapterItems.get(position).getItemType() == PlanAdapterItem.ItemType.PATH) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public int getItemCount() {
    return planAdapterItems.size();
  }

  public ArrayList<PlanAdapterItem> getData() {
    return planAdapterItems;
  }

  /**
   * Removes one row and animates only that removal. The position must be within the current list.
   */
  public void deletePosition(int position) {
    planAdapterItems.remove(position);
    notifyItemRemoved(position);
  }

  /**
   * Keeps every item whose own plan id differs from planId: headers are compared by
   * getPlanHeader().getId() and paths by getPlanPath().getPlanId(). Objects.equals lets a null id
   * be compared without throwing. An item that is neither HEADER nor PATH is not copied, so it is
   * dropped as well.
   */
  public void deletePlan(String planId) {
    ArrayList<PlanAdapterItem> tmpPlansItems = new ArrayList<>();
    for (int i = 0; i < planAdapterItems.size(); i++) {
      if (planAdapterItems.get(i).getItemType() == PlanAdapterItem.ItemType.HEADER) {
        if (!Objects.equals(planAdapterItems.get(i).getPlanHeader().getId(), planId)) {

          tmpPlansItems.add(planAdapterItems.get(i));
        }
      } else if (planAdapterItems.get(i).getItemType() == PlanAdapterItem.ItemType.PATH) {
        if (!Objects.equals(planAdapterItems.get(i).getPlanPath().getPlanId(), planId)) {
          tmpPlansItems.add(planAdapterItems.get(i));
        }
      }
    }

    planAdapterItems = tmpPlansItems;
    // The whole list is refreshed because the removed rows need not be next to each other.
    notifyDataSetChanged();

  }

  /**
   * Binds one reading path: title, progress, pages per session, order and its from/to range, in
   * surahs or in juz parts.
   */
  public class PlanPathViewHolder extends BaseViewHolder<PlanAdapterItem> {
    TextViewUniqueLight tvPathTitle;
    TextViewUniqueLight to_surah_value_tv1, plan_path_to_surah_tv1;
    TextViewUniqueLight tvPathFromValue, tvPathFrom, tvPathToValue, tvPathTo, tvPathPercentage,
            tvPathPaged, tvOrder;
    public ConstraintLayout viewForeground;


    public PlanPathViewHolder(View view) {
      super(view);

      tvPathFromValue = view.findViewById(R.id.from_surah_value_tv);
      tvPathFrom = view.findViewById(R.id.plan_path_from_surah_tv);
      tvPathToValue = view.findViewById(R.id.to_surah_value_tv);
      tvPathTo = view.findViewById(R.id.plan_path_to_surah_tv);
      tvPathPercentage = view.findViewById(R.id.plan_path_completion_percentage_tv);
      tvPathTitle = view.findViewById(R.id.plan_path_title_tv);
      tvOrder = view.findViewById(R.id.order_value_tv);
      tvPathPaged = itemView.findViewById(R.id.plan_path_pages_value_tv);
      viewForeground = itemView.findViewById(R.id.view_foreground);
      to_surah_value_tv1 = itemView.findViewById(R.id.to_surah_value_tv1);
      plan_path_to_surah_tv1 = itemView.findViewById(R.id.plan_path_to_surah_tv1);

    }

    @Override
    public void bind(PlanAdapterItem item) {
      // The reading-type line and its label show only for a non-empty reading type, and the value
      // gets a leading space. A null or empty type hides both, which clears anything a recycled
      // row showed.
      if (item.getPlanPath().getReadingType() != null && !item.getPlanPath().getReadingType().isEmpty()) {
        to_surah_value_tv1.setVisibility(View.VISIBLE);
        plan_path_to_surah_tv1.setVisibility(View.VISIBLE);
        to_surah_value_tv1.setText(" " + PlanEnums.getReadingType(to_surah_value_tv1.getContext(), item.getPlanPath().getReadingType()));
      } else {
        to_surah_value_tv1.setVisibility(View.GONE);
        plan_path_to_surah_tv1.setVisibility(View.GONE);
      }
      Timber.i("bind: " + item.getPlanPath().getReadingType());
      // The translated path id is used as a string resource id, since it is passed to getString.
      tvPathTitle.setText(itemView.getContext().getString(item.getPlanPath().getTranslatedEducationPathID()));

      tvPathPercentage.setText(item.getPlanPath().getProgress() + "%");

      // The numbers 0.25 and 0.5 are exact in binary, so == matches them. They show the quarter
      // and half strings. Any other value shows getPagesPerSession rather than getPagesNum.
      if (item.getPlanPath().getPagesNum() == 0.25) {
        tvPathPaged.setText(itemView.getContext().getString(R.string.quarter));
      } else if (item.getPlanPath().getPagesNum() == 0.5) {
        tvPathPaged.setText(itemView.getContext().getString(R.string.haf));
      } else {

        tvPathPaged.setText(String.valueOf(item.getPlanPath().getPagesPerSession()));
      }
      tvOrder.setText(item.getPlanPath().getOrder());

      // In surah mode, the range runs from the first to the last entry of the surah array, and
      // each name is looked up by index in the app's language. Otherwise it runs from the first to
      // the last juz number. A null or empty list blanks both values, so a recycled row keeps no
      // old range.
      if (item.getPlanPath().isUsingSurah()) {
        tvPathFrom.setText(itemView.getContext().getString(R.string.fromsoura));
        tvPathTo.setText(itemView.getContext().getString(R.string.tosoura));
        if (item.getPlanPath().getSurahArray() != null
                && !item.getPlanPath().getSurahArray().isEmpty()) {
          tvPathFromValue.setText(Surah.getSurahNameByIndex(Perference.getLang(itemView.getContext()),
                  item.getPlanPath().getSurahArray().get(0), surahs));
          tvPathToValue.setText(Surah.getSurahNameByIndex(Perference.getLang(itemView.getContext()),
                  item.getPlanPath().getSurahArray().get(item.getPlanPath().getSurahArray().size() - 1),
                  surahs));
        } else {
          tvPathFromValue.setText("");
          tvPathToValue.setText("");
        }

      } else {
        if (item.getPlanPath().getParts() != null && !item.getPlanPath().getParts().isEmpty()) {
          tvPathFromValue.setText(String.valueOf(item.getPlanPath().getParts().get(0)));
          tvPathToValue.setText(String.valueOf(item.getPlanPath().getParts().get(item.getPlanPath().getParts().size() - 1)));

        } else {
          tvPathFromValue.setText("");
          tvPathToValue.setText("");
        }
        tvPathFrom.setText(itemView.getContext().getString(R.string.from_juz));
        tvPathTo.setText(itemView.getContext().getString(R.string.to_juz));
      }
      // The path is read from the list at click time through the binding position, not from the
      // item bound here.
      viewForeground.setOnClickListener(v -> {
        planClicks.onPlanPathClicked(planAdapterItems.get(getBindingAdapterPosition()).getPlanPath());
      });


    }
  }

  /**
   * Binds a plan header: its title and a delete icon.
   */
  public class PlanHeaderViewHolder extends BaseViewHolder<PlanAdapterItem> {
    TextViewCalibriBold tvPlanTitle;
    ImageView ivDeletePlan;

    public PlanHeaderViewHolder(View header) {
      super(header);
      tvPlanTitle = header.findViewById(R.id.plan_title_tv);
      ivDeletePlan = header.findViewById(R.id.delete_plan_iv);
    }

    @Override
    public void bind(PlanAdapterItem item) {

      tvPlanTitle.setText(item.getPlanHeader().getTitle());

      // Only reports the plan id. Rows are removed only when deletePlan or deletePosition is
      // called.
      ivDeletePlan.setOnClickListener(v -> {
        planClicks.onDeletePlanClicked(planAdapterItems.get(getBindingAdapterPosition()).getPlanHeader().getId());

      });
    }
  }

  /**
   * Callbacks from rows: delete a whole plan by id, or open one path.
   */
  public interface PlanClicks {
    void onDeletePlanClicked(String planId);

    void onPlanPathClicked(PlanPath planPath);

  }
}
