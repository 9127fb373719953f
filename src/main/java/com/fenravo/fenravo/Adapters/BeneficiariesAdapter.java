/*
 * Shows a list of beneficiaries, each row with a full name and a country name. The country is
 * stored as a code and is turned into a readable name through the country code picker held in each
 * row. The list given to the constructor is kept as is, not copied, and getData returns that same
 * list.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.CountryCodePicker;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.beneficiaries;
import com.fenravo.fenravo.R;

import java.util.List;

public class BeneficiariesAdapter extends RecyclerView.Adapter<BeneficiariesAdapter.ViewHolder> {

    List<beneficiaries> beneficiaries;
    Context context;

    public BeneficiariesAdapter(Context mContext, List<beneficiaries> beneficiaries) {
        this.beneficiaries = beneficiaries;
        this.context = mContext;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.donate_person_item, parent, false);
        return new BeneficiariesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is read by the holder's adapter position, not by the position argument.
        final beneficiaries benf = beneficiaries.get(holder.getAdapterPosition());

        holder.name.setText(benf.getFullName());

        // The picker is used only to turn the stored country code into a display name. An empty or
        // null code clears the country text, which a recycled row may still hold.
        if(benf.getCountry()!= null && !benf.getCountry().isEmpty()){
            holder.countryCodePicker.setCountryForNameCode(benf.getCountry());
            holder.country.setText(holder.countryCodePicker.getSelectedCountryName());
        } else holder.country.setText("");
    }

    @Override
    public int getItemCount() {
        return beneficiaries.size();
    }

    /**
     * Returns the adapter's own list, so changes made to it show in the list only after the
     * adapter is notified.
     */
    public List<beneficiaries> getData() {
        return beneficiaries;
    }

    /**
     * Holds the name and country views and the picker used to resolve country codes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextViewUniqueLight  name,country;
        CountryCodePicker countryCodePicker;

        public ViewHolder(View itemView) {
            super(itemView);

            countryCodePicker = itemView.findViewById(R.id.et_country);
            name = itemView.findViewById(R.id.name);
            country = itemView.findViewById(R.id.country);
        }
    }
}
