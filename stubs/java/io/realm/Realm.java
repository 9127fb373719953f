// Stand-in for the Realm database library: in-memory, only the calls this app makes.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One in-memory store shared by every instance: the objects of each class in a list. Objects read
 * from it are the stored ones, so setters called on them between begin/commit change the store.
 * Each commit tells the auto-updating adapters on the main thread.
 */
public class Realm implements Closeable {

    static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();
    static final List<Runnable> CHANGE_LISTENERS = new CopyOnWriteArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable listener : CHANGE_LISTENERS) {
            main.post(listener);
        }
    }

    /** Runs the transaction at once, on the calling thread. */
    public void executeTransactionAsync(Transaction transaction) {
        Realm realm = getDefaultInstance();
        realm.beginTransaction();
        transaction.execute(realm);
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Replaces the fields of the stored object with the same primary key, or stores a copy. */
    public void insertOrUpdate(RealmObject object) {
        Field key = primaryKey(object.getClass());
        Object id = get(key, object);
        synchronized (STORE) {
            List<RealmObject> objects = STORE.get(object.getClass());
            if (objects == null) {
                objects = new ArrayList<>();
                STORE.put(object.getClass(), objects);
            }
            for (RealmObject stored : objects) {
                if (Objects.equals(get(key, stored), id)) {
                    copyFields(object, stored);
                    return;
                }
            }
            objects.add(copyFromRealm(object));
        }
    }

    /** Returns a detached copy: later changes to it do not reach the store. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void deleteAll() {
        synchronized (STORE) {
            for (List<RealmObject> objects : STORE.values()) {
                for (RealmObject object : objects) {
                    object.deleted = true;
                }
            }
            STORE.clear();
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return field(clazz, "id");
    }

    private static void copyFields(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    f.set(to, f.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
