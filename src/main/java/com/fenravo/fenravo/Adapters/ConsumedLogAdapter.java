/*
 * Shows one consumed-call row per CallLog from the base adapter's data. The language code given at
 * construction is used for every date format, so dates follow the app language and not the device
 * locale. The inner view holder reads that field directly, and each bind converts the UTC time to
 * the device time zone before formatting.
 */
package com.fenravo.fenravo.Adapters;

import android.view.View;

import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.CallLog;
import com.fenravo.fenravo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The calls that used minutes of a package: teacher, local date and time in the app language,
 * and the minutes used. Pages are appended with addNewData.
 */
public class ConsumedLogAdapter extends BaseRecyclerAdapter<ConsumedLogAdapter.ConsumedLogViewHolder, CallLog> {

    /**
     * A language code passed to new Locale for each date format.
     */
    private final String lang;

    public ConsumedLogAdapter(String lang) {
        this.lang = lang;
    }

    @Override
    protected ConsumedLogViewHolder getViewHolder(View view, int viewType) {
        return new ConsumedLogViewHolder(view);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.consumed_log_item;
    }

    /**
     * Not static, because bind reads the adapter's lang field.
     */
    class ConsumedLogViewHolder extends BaseViewHolder<CallLog> {

        TextViewCalibriBold tvTeacherName;
        TextViewUniqueLight tvLogDate, tvLogMinutes;

        public ConsumedLogViewHolder(View view) {
            super(view);
            tvTeacherName = view.findViewById(R.id.tv_teacher_name);
            tvLogDate = view.findViewById(R.id.tv_log_date);
            tvLogMinutes = view.findViewById(R.id.tv_log_minutes);
        }

        @Override
        public void bind(CallLog log) {
            tvTeacherName.setText(log.getTname());
            // An unreadable date shows nothing.
            Date date = Utils.convertFromUTCtoCurrent(log.getCreatedAt());
            // hh is a 12-hour clock and a is the day-half marker in the chosen language. For
            // example, a local time of 14:05 on 3 March 2024 in English gives 03/03/2024 02:05 PM.
            tvLogDate.setText(date == null ? "" : new SimpleDateFormat("dd/MM/yyyy hh:mm a", new Locale(lang)).format(date));
            // The count comes first and the localized word follows, e.g. 30 gives "30 minutes" in
            // English.
            tvLogMinutes.setText(log.getMinutes() + " " + itemView.getContext().getString(R.string.minutes));
        }
    }
}
