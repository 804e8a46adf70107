package com.bh.jsonutil;

import com.bh.icommonallutil.IJSONA;

import java.util.List;

import org.json.JSONArray;

/**
 * Stand-in for the maker's IJSONA implementation, a view of an org.json JSONArray.
 */
class CyJSONA implements IJSONA {

    final JSONArray arr;

    CyJSONA(JSONArray arr) {
        this.arr = arr;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> getAsList() {
        // JSONArray.toList builds a new ArrayList.
        return (List<T>) arr.toList();
    }
}
