/*
 * Stand-in for Realm's Java library, whose native store loads only on Android devices: an
 * in-memory object store for this process, with just the calls that the app makes.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Realm defaultInstance = new Realm();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Changes apply at once in memory, so a transaction only marks where a write begins. As in
     * Realm, a transaction that is still open refuses another.
     */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /** Adds a managed object whose @PrimaryKey field holds the given value, which must be new. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                if (where(clazz).condition(field.getName(), primaryKeyValue).findFirst() != null) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
                try {
                    E object = clazz.getDeclaredConstructor().newInstance();
                    field.setAccessible(true);
                    field.set(object, primaryKeyValue);
                    object.realm = this;
                    table(clazz).add(object);
                    return object;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, k -> new ArrayList<>());
    }
}
