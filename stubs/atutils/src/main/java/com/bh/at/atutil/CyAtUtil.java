package com.bh.at.atutil;

/**
 * Stand-in for the maker's test automation utilities.
 */
public class CyAtUtil {

    private CyAtUtil() {
    }

    /**
     * The default package of a project's step definitions.
     */
    public static String getDefStepPkg(String projName) {
        return "com.bh.at." + projName.toLowerCase() + ".steps";
    }
}
