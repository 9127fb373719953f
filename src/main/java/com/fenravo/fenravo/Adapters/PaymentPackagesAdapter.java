/*
 * Renders package rows with a radio button, an optional discount badge and a minutes label,
 * allowing one package to be picked at a time. Single choice across rows works by remembering the
 * last checked RadioButton in rdPreviousPackage and unchecking it when another is tapped. During
 * bind, the row whose id equals the PackageID given at construction is checked and marked
 * selected, and it is reported to the CustomRadioButtonClickListener as if tapped. A real tap
 * updates the model's selected flag and reports the position through the same listener.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.callBacks.CustomRadioButtonClickListener;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.PackageModel;
import com.fenravo.fenravo.R;

import java.util.ArrayList;

public class PaymentPackagesAdapter extends RecyclerView.Adapter<PaymentPackagesAdapter.ViewHolder> {

    /**
     * This holds a view reference, not a position, and is shared by every row's click handler to
     * uncheck the previous choice.
     */
    private RadioButton rdPreviousPackage;
    private Context context;
    private View view;
    private ArrayList<PackageModel> packagesList;
    private CustomRadioButtonClickListener clicklistener;
    /**
     * The package id to preselect, compared with item.getId() on every bind.
     */
    private String PackageID;


    public PaymentPackagesAdapter(Context context, ArrayList<PackageModel> packagesList, String packageId, CustomRadioButtonClickListener clicklistener) {
        this.context = context;
        this.packagesList = packagesList;
        this.clicklistener = clicklistener;
        this.PackageID = packageId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_payment_package_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PackageModel item = packagesList.get(position);

        // The name is followed by a " - " separator. The minutes text goes in the separate time
        // view.
        holder.rdPackage.setText(item.getName() + " - ");
        holder.rdPackage.setChecked(item.isSelected());
        // A discount of 0 hides the badge. Otherwise 20 or more gets a red tint and anything lower
        // gets colorDiscount, so 20 is red and 15 is colorDiscount.
        if (item.getDiscountPercent() == 0) {
            holder.tvDiscount.setVisibility(View.GONE);
        } else {
            holder.tvDiscount.setVisibility(View.VISIBLE);
            holder.tvDiscount.setText(item.getDiscountPercent() + "%\n" + context.getResources().getString(R.string.discount));
            if (item.getDiscountPercent() >= 20) {
                holder.tvDiscount.setBackgroundTintList(AppCompatResources.getColorStateList(holder.itemView.getContext(), R.color.red));
            } else {
                holder.tvDiscount.setBackgroundTintList(AppCompatResources.getColorStateList(holder.itemView.getContext(), R.color.colorDiscount));

            }
        }

        // Unlimited packages show an empty time; others show, for example, "60 " plus the minutes
        // string.
        if (item.isUnlimited()) {
            holder.time.setText("");
        } else {
            holder.time.setText(item.getBalanceMinutes() + " " + context.getResources().getString(R.string.minutes));
        }
        holder.rdPackage.setOnClickListener(view -> {

            // Tapping the radio that is already the remembered one skips the swap and keeps
            // whatever checked state the click left.
            if (holder.rdPackage != rdPreviousPackage) {
                if (rdPreviousPackage != null)
                    rdPreviousPackage.setChecked(false);
                holder.rdPackage.setChecked(true);
                rdPreviousPackage = holder.rdPackage;
            }
            // This uses the position captured at bind time, not getBindingAdapterPosition.
            packagesList.get(position).setSelected(holder.rdPackage.isChecked());
            clicklistener.onItemClick(holder.rdPackage, position);
        });

        // Because this runs after setChecked(item.isSelected()) above, the final checked state on
        // bind depends only on matching PackageID. The matching row also re-marks itself selected
        // and calls onItemClick each time it is bound, for example when scrolled back into view.
        if (item.getId().equals(PackageID)) {
            holder.rdPackage.setChecked(true);
            rdPreviousPackage = holder.rdPackage;
            packagesList.get(position).setSelected(holder.rdPackage.isChecked());
            clicklistener.onItemClick(holder.rdPackage, position);
        } else
            holder.rdPackage.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return packagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextViewUniqueLight tvDiscount, time;
        private RadioButton rdPackage;
        public CardView containerLayout;


        public ViewHolder(View view) {
            super(view);
            tvDiscount = view.findViewById(R.id.tv_discount);
            time = view.findViewById(R.id.time);
            rdPackage = view.findViewById(R.id.rd_package);
            containerLayout = view.findViewById(R.id.cv_package);

        }
    }
}
