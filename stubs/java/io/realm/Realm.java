// Stand-in for Realm: keeps objects in memory by primary key; write transactions run one at a time.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final Realm DEFAULT = new Realm();
    private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        // Commit only releases the lock and persists nothing, unlike Realm, which writes the
        // transaction to its file.
        writeLock.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object, replacing the one with the same primary key. */
    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // No write transaction is checked, unlike Realm, which throws IllegalStateException
        // outside one.
        try {
            E copy = (E) object.getClass().newInstance();
            Object key = null;
            for (Field f : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(copy, f.get(object));
                if (f.isAnnotationPresent(PrimaryKey.class)) key = f.get(object);
            }
            copy.realm = this;
            table(object.getClass()).put(key, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    synchronized void delete(RealmObject object) {
        table(object.getClass()).values().remove(object);
        object.realm = null;
    }

    synchronized <E extends RealmObject> RealmResults<E> all(Class<E> clazz) {
        // A snapshot, unlike Realm's live results.
        return new RealmResults<>((Collection<E>) (Collection<?>) table(clazz).values());
    }

    private Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> t = tables.get(clazz);
        if (t == null) {
            tables.put(clazz, t = new LinkedHashMap<>());
        }
        return t;
    }
}
