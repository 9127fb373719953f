// Stand-in for the Realm database library (its RecyclerView adapter): in-memory, only the calls this app makes.
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** With autoUpdate on, every committed transaction redraws the list while it is attached. */
public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private final boolean autoUpdate;
    private final Runnable listener = this::notifyDataSetChanged;

    public RealmRecyclerViewAdapter(@Nullable RealmResults<T> data, boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate) {
            Realm.CHANGE_LISTENERS.add(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Realm.CHANGE_LISTENERS.remove(listener);
    }
}
