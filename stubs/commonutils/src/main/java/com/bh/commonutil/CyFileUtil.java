package com.bh.commonutil;

import java.nio.file.Path;

/**
 * Stand-in for the maker's file utilities.
 */
public class CyFileUtil {

    private CyFileUtil() {
    }

    /**
     * Joins the parts and removes redundant . and .. elements.
     */
    public static Path getSanitizedPath(String first, String... more) {
        return Path.of(first, more).normalize();
    }
}
