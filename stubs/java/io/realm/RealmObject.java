// Stand-in for the Realm database library: in-memory, only the calls this app makes.
package io.realm;

/**
 * Base class of stored models. An object stays valid until it is deleted from the store.
 */
public abstract class RealmObject {

    // transient: kept out of Gson and out of copies.
    transient boolean deleted;

    public final boolean isValid() {
        return !deleted;
    }
}
