/*
 * Lists rating comments on top of BaseRecyclerAdapter by overriding getViewHolder and getLayout so
 * that every row uses the comment layout and a CommentsViewHolder. That holder masks the
 * commenter's name, formats the date and picks a face image from the numeric rate. Two more
 * holders are declared alongside it: one sets a divider's text from the item's string form, and
 * one fills a ChipGroup with one outlined chip per category in a delimited string.
 */
package com.fenravo.fenravo.Adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewLateefRegOT;
import com.fenravo.fenravo.Model.CommentModel;
import com.fenravo.fenravo.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class CommentsAdapter extends BaseRecyclerAdapter<BaseViewHolder<Object>, Object> {
    @Override
    protected BaseViewHolder<Object> getViewHolder(View view, int viewType) {
        return new CommentsViewHolder(view);
    }

    /**
     * Each position gets its own view type, so RecyclerView keeps holders separate per position
     * even though getLayout and getViewHolder ignore the type and always produce the same row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.view_comment_item_teacher;
    }

    public static class CommentsViewHolder extends BaseViewHolder<Object> {
        private final ImageView civStudentImage;
        private final TextViewCalibriBold tvName;
        private final TextViewLateefRegOT tvComment, tvDate;
        private final MaterialRatingBar ratingBar;

        public CommentsViewHolder(@NonNull View itemView) {
            super(itemView);

            civStudentImage = itemView.findViewById(R.id.civ_student_image);
            tvName = itemView.findViewById(R.id.tv_name);
            tvComment = itemView.findViewById(R.id.tv_comment);
            tvDate = itemView.findViewById(R.id.tv_date);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }

        @Override
        public void bind(Object data) {
            // Data that is not a CommentModel leaves the row's views as they were.
            if (data instanceof CommentModel) {
                CommentModel commentModel = (CommentModel) data;
                // Only the first two characters of the name are shown. For example, "Maria"
                // becomes "Ma***", and a null name or one of two characters or fewer becomes just
                // "***".
                if (commentModel.getStudent().getFullName() != null && commentModel.getStudent().getFullName().length() > 2) {
                    tvName.setText(commentModel.getStudent().getFullName().substring(0, 2) + "***");
                } else {
                    tvName.setText("***");
                }
                tvComment.setText(commentModel.getComment());
                tvDate.setText(Utils.getDateTimeFormat(itemView.getContext(), commentModel.getDate()));
                // The rate is held as a string and parsed to a float. It sets the stars and picks
                // the face: 4 or more is smile, 2 or less is sad, and values in between such as 3
                // or 3.5 are neutral.
                ratingBar.setRating(Float.parseFloat(commentModel.getRate()));
                if (Float.parseFloat(commentModel.getRate()) >= 4) {
                    civStudentImage.setBackgroundResource(R.drawable.smile);
                } else if (Float.parseFloat(commentModel.getRate()) <= 2) {
                    civStudentImage.setBackgroundResource(R.drawable.sad);
                } else {
                    civStudentImage.setBackgroundResource(R.drawable.netural);
                }
            }
        }
    }

    public static class TextDividerViewHolder extends BaseViewHolder<Object> {
        private final TextViewCalibriBold tvDivider;

        public TextDividerViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDivider = itemView.findViewById(R.id.text_divider);
        }

        @Override
        public void bind(Object data) {
            tvDivider.setText(data.toString());
        }
    }

    public static class CategoriesViewHolder extends BaseViewHolder<Object> {
        private final ChipGroup categoriesCG;

        public CategoriesViewHolder(@NonNull View itemView) {
            super(itemView);
            categoriesCG = itemView.findViewById(R.id.cg_categories);
        }

        @Override
        public void bind(Object data) {
            // An empty category string adds no chips.
            if (String.valueOf(data) == null || String.valueOf(data).isEmpty()) {
                return;
            }
            // Categories are separated by the three-character token ",&,". For example,
            // "Math,&,Physics" yields two chips.
            String[] categoryStrArray = String.valueOf(data).split(",&,");
            for (String category : categoryStrArray) {
                categoriesCG.addView(getChip(category));
            }
        }

        /**
         * Builds an outlined chip with a white fill, a 2-pixel stroke in the primary colour and
         * text in the same colour.
         */
        private Chip getChip(String category) {
            Chip chip = new Chip(itemView.getContext());
            chip.setText(category);
            chip.setChipBackgroundColorResource(R.color.white);
            chip.setChipStrokeColorResource(R.color.colorPrimary);
            chip.setChipStrokeWidth(2);
            chip.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
            return chip;
        }
    }
}
