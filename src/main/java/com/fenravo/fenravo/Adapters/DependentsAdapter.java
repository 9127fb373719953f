/*
 * Shows a list of dependents, each row with a name, an avatar, a line of remaining and total
 * minutes, a selection checkbox and a delete button. The list starts empty and is filled through
 * addData. Row clicks and checkbox changes go to the OnSelectDependent listener. The delete button
 * opens a confirmation dialog whose confirm button passes the row position to OnDelete. The
 * adapter never removes that row itself; its owner must call removeItem or removeSelectedItems to
 * change the list.
 */
package com.fenravo.fenravo.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.Dependent;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.view.dependents.OnSelectDependent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DependentsAdapter extends RecyclerView.Adapter<DependentsAdapter.ViewHolder> {

    OnSelectDependent selectDependentListener;

    /**
     * Created in the constructor and owned by the adapter; getData hands out this same instance,
     * so a caller that edits it directly must also notify the adapter itself.
     */
    private final ArrayList<Dependent> dependentsList;
    Context context;

    public DependentsAdapter(Context context, OnSelectDependent selectDependentListener) {
        this.selectDependentListener = selectDependentListener;
        dependentsList = new ArrayList<>();
        this.context = context;
    }

    public ArrayList<Dependent> getData() {
        if (dependentsList == null) return new ArrayList<>();
        else return dependentsList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dependent_item, viewGroup, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Dependent dependent = dependentsList.get(position);

        // Both checks test for an empty full name, and in that case the user name is shown
        // instead; for example, a full name of "" with a user name of "sara" shows "sara".
        if (dependent.getDependent().getFullName().equals("") || dependent.getDependent().getFullName().isEmpty()) {
            holder.tvName.setText(dependent.getDependent().getUserName());
        } else {
            holder.tvName.setText(dependent.getDependent().getFullName());
        }
        Utils.loadAvatar(holder.itemView.getContext(), dependent.getDependent().getAvatarurl(), holder.civ_dependent_image);



        // The item is read at click time through the binding position rather than from the
        // captured dependent, so a row that has shifted after a removal reports the item now at
        // that position.
        holder.itemView.setOnClickListener(view ->  {
            selectDependentListener.onItemClicked(dependentsList.get(holder.getBindingAdapterPosition()));
        });

        // Built from five parts joined by single spaces: the remaining label, the available
        // duration, the minutes label, the from label and the total duration.
        holder.balance.setText(holder.itemView.getContext().getResources().getString(R.string.remaining) + " " +
                dependent.getAvailableDurationFormate() + " " +
                holder.itemView.getContext().getResources().getString(R.string.minutes) + " " +
                holder.itemView.getContext().getResources().getString(R.string.from) + " " +
                dependent.getTotalDurationFormate()
        );

        // A recycled holder still carries the listener from its previous row, so it is cleared
        // before setChecked; otherwise binding would fire OnSelect with a state for the wrong
        // dependent.
        holder.select.setOnCheckedChangeListener(null);
        holder.select.setChecked(dependent.isSelect());
        holder.select.setOnCheckedChangeListener((compoundButton, b) -> {
            selectDependentListener.OnSelect(dependent, b);
            // The flag is stored on the list item because removeSelectedItems later decides what
            // to drop by reading isSelect.
            dependentsList.get(holder.getBindingAdapterPosition()).setSelect(b);
        });

        holder.civ_dependent_image.setOnClickListener(view -> {
            showImage(dependent.getDependent().getAvatarurl(), holder.itemView.getContext());
        });


        holder.delete.setOnClickListener(view -> {
            // The position is captured at click time and handed to the dialog, which passes it
            // unchanged to OnDelete.
            ShowAlertDelete(holder.getBindingAdapterPosition(), holder.itemView.getContext());
        });

    }

    @Override
    public int getItemCount() {
        return dependentsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView civ_dependent_image;
        private final TextViewUniqueLight tvName,balance;
        private final CheckBox select;
        private final ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            civ_dependent_image = itemView.findViewById(R.id.civ_dependent_image);
            tvName = itemView.findViewById(R.id.tv_name);
            balance = itemView.findViewById(R.id.balance);
            select = itemView.findViewById(R.id.select);
            delete = itemView.findViewById(R.id.delete);
        }
    }


    public void resetData() {
        dependentsList.clear();
        notifyDataSetChanged();
    }

    /**
     * The index must lie within the list, or ArrayList.remove throws IndexOutOfBoundsException;
     * only that one row is animated out.
     */
    public void removeItem(int index) {
        dependentsList.remove(index);
        notifyItemRemoved(index);
    }

    public void addData(ArrayList<Dependent> newData) {
        // The new rows are appended after the existing ones; for example, with 3 rows and 2 new
        // items this notifies an insertion of 2 rows starting at position 3.
        int from = dependentsList.size();
        dependentsList.addAll(newData);
        notifyItemRangeInserted(from, newData.size());
    }


    public void removeSelectedItems() {
        if (dependentsList != null) {
            for (int i = 0; i < dependentsList.size(); i++) {
                if (dependentsList.get(i).isSelect()) {
                    dependentsList.remove(i);
                    // Removing index i shifts the next item into i, so i is stepped back to check
                    // it again; with rows 1 and 2 selected, removing 1 moves the old row 2 into 1,
                    // which the next pass then removes.
                    i--;
                }
            }

        }
        // Selected rows can be scattered across the list, so a full refresh is used instead of
        // separate removal notices.
        notifyDataSetChanged();
    }

    public void ShowAlertDelete(int position, Context context) {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(context.getResources().getString(R.string.delete_dependent_warinning));
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.delete));
        sweetAlertDialog.setCancelText(context.getResources().getString(R.string.cancel));
        sweetAlertDialog.setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
        sweetAlertDialog.setConfirmClickListener(sDialog -> {

            selectDependentListener.OnDelete(position);
            sweetAlertDialog.dismiss();
        });
        sweetAlertDialog.show();
        Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);
    }

    /**
     * Shows the avatar in an untitled dialog with a transparent background, with an ImageView that
     * fills the dialog.
     */
    public void showImage(String picture, Context context) {
        final Dialog imageDialog = new Dialog(context);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        ImageView imageView = new ImageView(context);
        Utils.loadAvatar(context, picture, imageView);
        imageDialog.addContentView(imageView
                , new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageDialog.show();

    }
}
