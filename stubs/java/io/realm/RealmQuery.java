// Stand-in for the Realm database library: in-memory, only the calls this app makes.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Field-equality conditions over the stored objects of one class. */
public class RealmQuery<E extends RealmObject> {

    final Class<E> clazz;
    final List<String> fields = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * An unknown field name is checked only in find and throws only once an object of this class
     * is stored, unlike Realm, which rejects it here.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> find() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.STORE) {
            List<RealmObject> objects = Realm.STORE.get(clazz);
            if (objects == null) {
                return found;
            }
            for (RealmObject object : objects) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    Object value = Realm.get(Realm.field(clazz, fields.get(i)), object);
                    match = value == null ? values.get(i) == null : value.equals(values.get(i));
                }
                if (match) {
                    found.add((E) object);
                }
            }
        }
        return found;
    }
}
