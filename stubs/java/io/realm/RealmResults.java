// Stand-in for the Realm database library: in-memory, only the calls this app makes.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** A live result: every read runs the query again, so it always shows the current store. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.find().get(location);
    }

    @Override
    public int size() {
        return query.find().size();
    }

    public boolean deleteAllFromRealm() {
        synchronized (Realm.STORE) {
            List<E> found = query.find();
            List<RealmObject> objects = Realm.STORE.get(query.clazz);
            for (E object : found) {
                object.deleted = true;
                objects.removeIf(stored -> stored == object);
            }
            return !found.isEmpty();
        }
    }
}
