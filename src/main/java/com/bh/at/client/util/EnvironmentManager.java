/*
 * Holds one JSON object of run properties, looked up by paths such as "/api/apis". loadEnvParams
 * starts from an empty object and merges each file in order. appendEnvParams merges onto what is
 * already there, and later files are merged over earlier ones. getEnvironmentManager returns a new
 * instance on every call, so there is no sharing between instances.
 */
package com.bh.at.client.util;

import com.bh.icommonallutil.IJSONO;
import com.bh.jsonutil.CyJsonUtilFactory;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages environment for the current run.
 * Properties are loaded from JSON files, e.g.
 * {@code EnvironmentManager e = EnvironmentManager.getEnvironmentManager().loadEnvParams("b.json", "c.json");}
 * and further files can be merged in with
 * {@code e.appendEnvParams("d.json");}
 */
public class EnvironmentManager {

    private static final Logger LOG = LoggerFactory.getLogger(EnvironmentManager.class);
    private IJSONO prop = CyJsonUtilFactory.juf.getJSONO();

    public static EnvironmentManager getEnvironmentManager() {
        return new EnvironmentManager();
    }
    
    /**
     * Unchecked cast: asking for the wrong T fails only where the result is assigned.
     */
    public <T> T getProperty(@NotNull String key, T def) {
        return (T) prop.get(key, def);
    }

    public EnvironmentManager setProperty(@NotNull String key, Object value) {
        // A null value is only logged; it is still stored.
        if (value == null) {
            LOG.info(" null value being set for key: {}", key);
        }
        prop.put(key, value);
        return this;
    }

    public boolean hasProperty(String property) {
        return prop.hasKey(property);
    }

    public EnvironmentManager mergeFromSystem() {
        System.getenv().forEach((k, v) -> {
            // Each process environment variable is stored under its own name.
            prop.put(k, v);
        });
        return this;
    }

    public EnvironmentManager mergeFromJSONO(IJSONO jsono) {
        prop.merge(jsono);
        return this;
    }

    public EnvironmentManager loadEnvParams(@NotNull String... envParamsFiles) {
        // Resetting here is what separates loading from appending; earlier properties are
        // discarded.
        prop = CyJsonUtilFactory.juf.getJSONO();
        for (String file : envParamsFiles) {
            mergeFromJsonFile(file);
        }
        return this;
    }

    public EnvironmentManager loadEnvParams(@NotNull Iterable<String> envParamsFiles) {
        prop = CyJsonUtilFactory.juf.getJSONO();
        envParamsFiles.forEach((file) -> {
            mergeFromJsonFile(file);
        });
        return this;
    }
    public EnvironmentManager appendEnvParams(@NotNull  String... envParamsFiles) {
        for(String file: envParamsFiles) {
            mergeFromJsonFile(file);
        }
        return this;
    }

    public EnvironmentManager appendEnvParams(@NotNull Iterable<String> envParamsFiles) {
        envParamsFiles.forEach((file)->{
            mergeFromJsonFile(file);
        });
        return this;
    }


    public boolean isEmpty() {
        return prop.isEmpty();
    }

    private void mergeFromJsonFile(String file) {
        IJSONO jObj = CyJsonUtilFactory.juf.getJSONOFromFile(file);
        prop.merge(jObj);
    }
}
