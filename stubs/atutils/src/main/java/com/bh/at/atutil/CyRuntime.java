package com.bh.at.atutil;

import com.bh.icommonallutil.IJSONO;
import com.bh.jsonutil.CyJsonUtilFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's runtime: one entry of /ui/driverParams/useDevice, with members device,
 * platform and browser. It works on a copy, so the entry changes only when getRuntime() is put back.
 */
public class CyRuntime {

    private static final List<String> MEMBERS = List.of("device", "platform", "browser");

    private final IJSONO runtime = CyJsonUtilFactory.juf.getJSONO();

    public CyRuntime(Object runtime) {
        if (runtime instanceof IJSONO entry) {
            this.runtime.merge(entry);
        }
    }

    public void setDevice(String device) {
        set("device", device);
    }

    public void setPlatform(String platform) {
        set("platform", platform);
    }

    public void setBrowser(String browser) {
        set("browser", browser);
    }

    /**
     * Returns "" when device, platform and browser are each a non-blank string, else a message
     * naming those missing.
     */
    public String validate() {
        List<String> missing = new ArrayList<>();
        for (String member : MEMBERS) {
            if (!(runtime.get(member, null) instanceof String value) || value.isBlank()) {
                missing.add(member);
            }
        }
        return missing.isEmpty() ? "" : "Runtime is missing " + String.join(", ", missing);
    }

    public IJSONO getRuntime() {
        return runtime;
    }

    /**
     * A null or blank value leaves the member as it was.
     */
    private void set(String member, String value) {
        if (null != value && !value.isBlank()) {
            runtime.put(member, value);
        }
    }
}
