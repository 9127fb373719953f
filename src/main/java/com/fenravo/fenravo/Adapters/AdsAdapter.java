/*
 * Binds the ad list to pages that each show one ad image. The list is kept as passed in, so the
 * adapter reads whatever the caller's list holds at bind time. A tap looks up the ad by the
 * holder's current position and passes both to the listener.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.utils.Utils;
import com.fenravo.fenravo.Model.AdModel;
import com.fenravo.fenravo.R;

import java.util.List;

/**
 * The home banners, one page each in a ViewPager2. A tap hands the ad to the listener, which
 * decides between the video screen and a link.
 */
public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdViewHolder> {

    /**
     * The same list object the caller passed; after changing it, the caller must notify the
     * adapter.
     */
    private final List<AdModel> ads;
    private final Context context;
    private final AdClickListener adClickListener;

    public AdsAdapter(List<AdModel> ads, Context context, AdClickListener adClickListener) {
        this.ads = ads;
        this.context = context;
        this.adClickListener = adClickListener;
    }

    @NonNull
    @Override
    public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The third argument is false so the view takes the parent's layout params but is not
        // attached; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder holder, int position) {
        AdModel ad = ads.get(position);
        Utils.loadAvatar(context, ad.getImage(), holder.adImage);
        // The position is read when the tap happens, not when the row is bound, so the right ad is
        // passed even after rows shift.
        holder.itemView.setOnClickListener(v ->
                adClickListener.onAdClicked(holder.getBindingAdapterPosition(), ads.get(holder.getBindingAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        final ImageView adImage;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.iv_ad);
        }
    }

    /**
     * Gets the tapped position and the ad at that position.
     */
    public interface AdClickListener {
        void onAdClicked(int position, AdModel ad);
    }
}
