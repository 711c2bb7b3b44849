// Stand-in for Realm's RealmObject: a stored object knows the Realm holding it.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    public final void deleteFromRealm() {
        realm.delete(this);
    }
}
