package com.bh.jsonutil;

import com.bh.icommonallutil.IJSONO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's JSON factory: builds IJSONO objects over org.json.
 */
public class CyJsonUtilFactory {

    private static final Logger LOG = LoggerFactory.getLogger(CyJsonUtilFactory.class);

    public static final CyJsonUtilFactory juf = new CyJsonUtilFactory();

    public IJSONO getJSONO() {
        return new CyJSONO(new JSONObject());
    }

    public IJSONO getJSONOFromString(String json) {
        return new CyJSONO(new JSONObject(json));
    }

    /**
     * Reads the file as UTF-8. A missing or unreadable file, or one that is not a JSON object, is
     * logged and gives an empty object.
     */
    public IJSONO getJSONOFromFile(String file) {
        try {
            return getJSONOFromString(Files.readString(Path.of(file)));
        } catch (IOException | JSONException ex) {
            LOG.error("Cannot read a JSON object from {}: {}", file, ex.getMessage());
            return getJSONO();
        }
    }
}
