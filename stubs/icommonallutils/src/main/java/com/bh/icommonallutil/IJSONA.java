package com.bh.icommonallutil;

import java.util.List;

/**
 * Stand-in for the maker's JSON array type.
 */
public interface IJSONA {

    /**
     * A new mutable list of the elements as Java values.
     */
    <T> List<T> getAsList();
}
