// Stand-in for Realm's database handle: an in-memory store, per class, for the life of the process.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /**
     * Stored objects per class. Queries hand out these objects themselves, so changes made to
     * them stay.
     */
    private static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static final Realm instance = new Realm();

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Nothing to open: the store lives in memory.
     */
    public static void init(Context context) {
    }

    /**
     * Every instance is the one in-memory store, whatever the configuration.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return instance;
    }

    /**
     * Runs the block directly; there is nothing to commit or roll back.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, stored(clazz));
    }

    /**
     * Replaces the stored object of the same class whose primary key equals the given one's,
     * or adds it when there is none.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        List<RealmObject> objects = stored(object.getClass());
        Object key = primaryKey(object);
        for (int i = 0; i < objects.size(); i++) {
            Object storedKey = primaryKey(objects.get(i));
            if (key == null ? storedKey == null : key.equals(storedKey)) {
                objects.set(i, object);
                return object;
            }
        }
        objects.add(object);
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            copied.add(copyToRealmOrUpdate(object));
        }
        return copied;
    }

    /**
     * Nothing to release: the store lives in memory for the life of the process.
     */
    public void close() {
    }

    public void deleteAll() {
        store.clear();
    }

    private static List<RealmObject> stored(Class<?> clazz) {
        List<RealmObject> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    /**
     * Value of the field marked @PrimaryKey, looked up through the class and its superclasses.
     */
    private static Object primaryKey(RealmObject object) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    field.setAccessible(true);
                    try {
                        return field.get(object);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey field");
    }
}
