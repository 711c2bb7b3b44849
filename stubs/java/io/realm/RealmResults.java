// Stand-in for Realm's RealmResults: the objects a query found, as a stable list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults(Collection<E> found) {
        super(found);
    }
}
