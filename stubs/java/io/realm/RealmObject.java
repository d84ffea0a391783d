/*
 * Stand-in for Realm's RealmObject (see Realm): the base of the stored models.
 */
package io.realm;

public abstract class RealmObject {
    Realm realm;

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not managed by Realm");
        }
        realm.table(getClass()).remove(this);
        realm = null;
    }
}
