/*
 * Shows a list of PaymentMethod rows, each with a radio button and up to three images. A tap on
 * the radio button or on the first image sends the row's position to the
 * OnPaymentSelectedListener. The radio's checked state is set from PaymentMethod.isSelected() on
 * every bind. A selection therefore survives rebinding only if the listener's owner updates the
 * models.
 */
package com.fenravo.fenravo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.fenravo.Model.PaymentMethod;
import com.fenravo.fenravo.R;

import java.util.ArrayList;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.PaymentMethodViewHolder> {

    /**
     * The caller's list is kept by reference, so getItemCount and bind always read its current
     * contents.
     */
    ArrayList<PaymentMethod> paymentMethods;
    OnPaymentSelectedListener onPaymentSelectedListener;

    public PaymentMethodsAdapter(ArrayList<PaymentMethod> paymentMethods,
                                 OnPaymentSelectedListener onPaymentSelectedListener) {
        this.paymentMethods = paymentMethods;
        this.onPaymentSelectedListener = onPaymentSelectedListener;
    }

    @NonNull
    @Override
    public PaymentMethodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_method_item, parent, false);
        return new PaymentMethodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentMethodViewHolder holder, int position) {
        holder.bind(paymentMethods.get(position));
        // Both views report the same position, read at click time; it is NO_POSITION (-1) if the
        // holder has been unbound.
        holder.rbMethod.setOnClickListener(view -> {
            onPaymentSelectedListener.onPaymentSelected(holder.getBindingAdapterPosition());
        });
        holder.iv1_method.setOnClickListener(view -> {
            onPaymentSelectedListener.onPaymentSelected(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    public class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        RadioButton rbMethod;
        ImageView iv1_method;
        ImageView iv2_method;
        ImageView iv3_method;

        public PaymentMethodViewHolder(@NonNull View itemView) {
            super(itemView);
            rbMethod = itemView.findViewById(R.id.payment_method_rb);
            iv1_method = itemView.findViewById(R.id.payment_method_iv);
            iv2_method = itemView.findViewById(R.id.payment_method_iv2);
            iv3_method = itemView.findViewById(R.id.payment_method_iv3);
        }

        public void bind(PaymentMethod paymentMethod) {

            // Only card methods show the two extra brand images. Both branches set visibility
            // because holders are recycled: without the GONE branch, a holder that last showed a
            // card row would keep those images on a non-card row.
            if (paymentMethod.getPaymentMethod() != PaymentMethod.PaymentMethodEnum.card) {
                iv2_method.setVisibility(View.GONE);
                iv3_method.setVisibility(View.GONE);
            } else {
                iv2_method.setVisibility(View.VISIBLE);
                iv3_method.setVisibility(View.VISIBLE);
                iv2_method.setImageResource(R.drawable.ic_master_card);
                iv3_method.setImageResource(R.drawable.ic_mada_ic);
            }
            iv1_method.setImageResource(paymentMethod.getImageResourceId());
            // The checked state is reset from the model on every bind, so a recycled holder does
            // not carry the previous row's check.
            rbMethod.setChecked(paymentMethod.isSelected());
        }
    }

    /**
     * Reports the adapter position of the tapped row; the owner decides what selection means.
     */
    public interface OnPaymentSelectedListener {
        void onPaymentSelected(int position);
    }
}
