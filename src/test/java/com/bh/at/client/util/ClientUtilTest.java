/*
 * Tests ClientUtil's environment loading, runtime device overrides, API proxy settings and
 * Cucumber arguments. Each test writes JSON files into a JUnit temporary folder with write, hands
 * their paths to ClientUtil, and reads values back by pointer path through get. The files use
 * relaxed JSON with unquoted keys and single-quoted strings. Steps inside a test run in order
 * because each one builds on the state the previous step left.
 */
package com.bh.at.client.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bh.commonutil.CyBaseRuntimeException;
import com.bh.jsonutil.CyJsonUtilFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ClientUtil keeps static state, so each test loads the environment it reads.
 */
class ClientUtilTest {

    @TempDir
    Path dir;

    /**
     * Creates parent folders so nested names work, and returns the written path as a string, which
     * lets one write's result become another file's content.
     */
    private String write(String name, String json) throws IOException {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, json).toString();
    }

    /**
     * A null default makes an absent key come back as null for assertNull.
     */
    private static Object get(String key) {
        return ClientUtil.getValueFromEnvParams(key, null);
    }

    @Test
    void loadEnvTakesFoldersCommaListsAndAtFiles() throws IOException {
        write("env/a.json", "{a:1}");
        write("env/nested/b.json", "{b:2}");
        // A folder spec is expected to pick up files in subfolders too, so both /a and /b are
        // found.
        ClientUtil.loadEnv(dir.resolve("env").toString());
        assertEquals(List.of(1, 2), List.of(get("/a"), get("/b")));

        // list.txt holds the path of d.json, so the spec mixes a comma list, a space and an @ file
        // reference, and all of them load.
        String list = write("list.txt", write("d.json", "{d:4}") + "\n");
        ClientUtil.loadEnv(write("c.json", "{c:3}") + ", @" + list);
        assertEquals(List.of(3, 4), List.of(get("/c"), get("/d")));
        // loadEnv replaces the environment, so the earlier folder's /a is gone.
        assertNull(get("/a"));
    }

    @Test
    void loadEnvLeavesInvalidSpecsEmpty() throws IOException {
        // The cast passes one null spec rather than a null array of specs; null, a blank spec and
        // a non-JSON file each give an empty result instead of an exception.
        assertTrue(ClientUtil.loadEnv((String) null).isEmpty());
        assertTrue(ClientUtil.loadEnv(" ").isEmpty());
        assertTrue(ClientUtil.loadEnv(write("x.txt", "not json")).isEmpty());
    }

    @Test
    void laterFilesWinAndLoadDropsWhatAppendKeeps() throws Exception {
        // Clears the private static field so appendEnv starts from nothing, whatever an earlier
        // test loaded.
        Field environment = ClientUtil.class.getDeclaredField("environment");
        environment.setAccessible(true);
        environment.set(null, null);
        String first = write("first.json", "{x:{p:1,q:1},y:1}");
        String second = write("second.json", "{x:{q:2}}");
        // second is applied after first and x merges member by member: p stays 1, q becomes 2, y
        // stays 1.
        ClientUtil.appendEnv(first, second);
        assertEquals(List.of(1, 2, 1), List.of(get("/x/p"), get("/x/q"), get("/y")));

        // appendEnv keeps y and adds z.
        ClientUtil.appendEnv(write("third.json", "{z:3}"));
        assertEquals(List.of(1, 3), List.of(get("/y"), get("/z")));
        // loadEnv drops z, and with the order reversed first wins, putting q back to 1.
        ClientUtil.loadEnv(second, first);
        assertEquals(List.of(1, 1), List.of(get("/x/q"), get("/y")));
        assertNull(get("/z"));

        // The manager's own load and append follow the same later-wins order; the default 0 would
        // show if q were missing.
        EnvironmentManager env = ClientUtil.getEnvironment().loadEnvParams(List.of(second));
        env.appendEnvParams(List.of(first));
        assertEquals(1, env.getProperty("/x/q", 0));
    }

    @Test
    void settingsAreReadAndChanged() throws IOException {
        ClientUtil.loadEnv(write("s.json", "{a:{b:'c'}}"));
        assertEquals("def", ClientUtil.getValueFromEnvParams("/none", "def"));
        EnvironmentManager env = ClientUtil.getEnvironment();
        // setProperty returns the manager for chaining and creates /a/new on the way; the merge
        // adds d without dropping b.
        env.setProperty("/a/new/key", "v").mergeFromJSONO(CyJsonUtilFactory.juf.getJSONOFromString("{a:{d:1}}"));
        assertTrue(env.hasProperty("/a/new/key"));
        assertEquals(List.of("c", "v", 1), List.of(get("/a/b"), get("/a/new/key"), get("/a/d")));
        // System environment variables become readable under their plain names.
        assertEquals(System.getenv("PATH"), env.mergeFromSystem().getProperty("PATH", null));
    }

    @Test
    void runtimeParametersSetEveryCompleteDevice() throws IOException {
        // one and two have all three members, while part has only a device.
        ClientUtil.loadEnv(write("d.json", "{ui:{driverParams:{useDevice:{"
                + "one:{device:'d1',platform:'p1',browser:'b1'},"
                + "two:{device:'d2',platform:'p2',browser:'b2',extra:1},"
                + "part:{device:'d3'}}}}}"));
        // " desktop " is expected trimmed, and the empty platform leaves each entry's own
        // platform.
        ClientUtil.setRuntimeParameters(new String[] {" desktop ", "", "firefox"});
        String dev = "/ui/driverParams/useDevice/";
        assertEquals(List.of("desktop", "p1", "firefox"),
                List.of(get(dev + "one/device"), get(dev + "one/platform"), get(dev + "one/browser")));
        // Members other than the three, such as extra, survive the override.
        assertEquals(List.of("desktop", "p2", 1), List.of(get(dev + "two/device"), get(dev + "two/platform"), get(dev + "two/extra")));
        // part lacks platform and browser, so it is left as it was.
        assertEquals("d3", get(dev + "part/device"));
        assertNull(get(dev + "part/browser"));
    }

    /**
     * api.json is overwritten on each call, so the environment holds only the given api object.
     */
    private void loadApi(String api) throws IOException {
        ClientUtil.loadEnv(write("api.json", "{api:" + api + "}"));
        ClientUtil.loadApiParams();
    }

    @Test
    void proxyPortIs80WithoutAValidPort() throws IOException {
        loadApi("{http:{proxy:'proxy.local:8080',ignoreSSL:true}}");
        // "proxy.local:8080" splits into host and port.
        assertEquals(List.of("proxy.local", 8080, true),
                List.of(ClientUtil.getProxyUrl(), ClientUtil.getProxyPort(), ClientUtil.getIgnoreSSL()));
        loadApi("{http:{proxy:'other.local'}}");
        // Without a port the result is 80, and a missing ignoreSSL reads as false.
        assertEquals(List.of("other.local", 80, false),
                List.of(ClientUtil.getProxyUrl(), ClientUtil.getProxyPort(), ClientUtil.getIgnoreSSL()));
        loadApi("{http:{proxy:'bad:port'}}");
        // An unparsable port keeps the previous host, other.local, and gives port 80.
        assertEquals(List.of("other.local", 80), List.of(ClientUtil.getProxyUrl(), ClientUtil.getProxyPort()));
    }

    @Test
    void apiPathsTakeAnArrayAStringOrTheDefault() throws IOException {
        loadApi("{apis:['a','b']}");
        assertEquals(List.of("a", "b"), ClientUtil.getApiPaths());
        loadApi("{apis:'c'}");
        loadApi("{}");
        // Paths accumulate across loads: an array adds a and b, a string adds c, and an empty api
        // object adds resources:Apis.
        assertEquals(List.of("a", "b", "c", "resources:Apis"), ClientUtil.getApiPaths());
        assertThrows(CyBaseRuntimeException.class, () -> loadApi("{apis:1}"));
    }

    @Test
    void cucumberTagsFallBackToSuites() throws IOException {
        ClientUtil.loadEnv(write("c.json", "{cucumber:{suites:'@smoke'}}"));
        // With empty tags the suites value is used; glue comes from the lowercased project name.
        assertArrayEquals(new String[] {"classpath:Features", "-g", "com.bh.at.demo.steps", "-t", "@smoke"},
                ClientUtil.getCucumberRunTimeParam("Demo", "", null));
        // Index 4 is the value after -t.
        assertEquals("@fast", ClientUtil.getCucumberRunTimeParam("Demo", "@fast", null)[4]);
    }

    @Test
    void cucumberReportsMoveIntoTheReportFolder() throws IOException {
        ClientUtil.loadEnv(write("c.json", "{cucumber:{features:'f',steps:'s',"
                + "xml:'junit:out/r.xml',json:'json:out/r.json',html:'h:r.html'}}"));
        // The junit and json outputs keep only their file names and move under rep, while the h
        // plugin is left as given; Path.of supplies the platform's separator.
        assertArrayEquals(new String[] {"f", "-g", "s", "-p", "junit:" + Path.of("rep", "r.xml"),
                "-p", "json:" + Path.of("rep", "r.json"), "-p", "h:r.html"},
                ClientUtil.getCucumberRunTimeParam("demo", null, "rep"));
    }
}
