/*
 * Binds each Student to a radio-button row that shows the full name, and checks the row at
 * selectedPosition. A tap stores that row's position as the new choice and rebinds every row, so
 * only that row stays checked. It then passes the position to PlanClickListener. The caller sets
 * the starting choice, and the list is read by index on each bind.
 */
package com.fenravo.fenravo.view.programs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.fenravo.Model.dependent.Student;
import com.fenravo.fenravo.R;

import java.util.List;

/**
 * Single-choice list of the programs (dependent managers) the student can move to. A tap marks
 * that row as the only chosen one and reports its position.
 */
public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.ViewHolder> {

    /**
     * Called with the position of the row just chosen, after the adapter has already asked for the
     * redraw.
     */
    public interface PlanClickListener {
        void onPlanClicked(int position);
    }

    private final Context context;
    private final List<Student> students;
    private final PlanClickListener planClickListener;
    /**
     * -1 means no row is chosen.
     */
    private int selectedPosition;

    /**
     * A selectedPosition of -1 starts with no row checked; the list itself is kept as passed in,
     * not copied.
     */
    public ProgramsAdapter(Context context, List<Student> students, PlanClickListener planClickListener, int selectedPosition) {
        this.context = context;
        this.students = students;
        this.planClickListener = planClickListener;
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.program_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.rbProgram.setText(students.get(position).getFullName());
        // Set on every bind because holders are reused; without it a recycled row could show a
        // stale check.
        holder.rbProgram.setChecked(position == selectedPosition);
        holder.itemView.setOnClickListener(view -> {
            // Read at tap time rather than taken from the bind argument, because rows can shift
            // after they are bound.
            selectedPosition = holder.getBindingAdapterPosition();
            // Redraws all rows so the previous choice is unmarked.
            notifyDataSetChanged();
            planClickListener.onPlanClicked(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final RadioButton rbProgram;

        public ViewHolder(View view) {
            super(view);
            rbProgram = view.findViewById(R.id.rb_program);
        }
    }
}
