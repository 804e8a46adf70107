package com.bh.icommonallutil;

import java.util.function.BiConsumer;

/**
 * Stand-in for the maker's JSON object type. A key that starts with / is a JSON Pointer path, any
 * other key a top-level member name.
 */
public interface IJSONO {

    /**
     * Objects come back as live IJSONO views, arrays as IJSONA; def where there is no value.
     */
    Object get(String key, Object def);

    /**
     * Creates missing objects along a pointer path.
     */
    void put(String key, Object value);

    boolean hasKey(String key);

    /**
     * Deep merge: objects at the same key merge member by member, other values of other replace.
     */
    void merge(IJSONO other);

    boolean isEmpty();

    /**
     * Visits each top-level member; the action may put to the keys it visits.
     */
    void forEach(BiConsumer<String, Object> action);
}
