/*
 * Loads the run environment from JSON files and keeps one shared EnvironmentManager in static
 * state. From that environment it derives proxy, SSL and API-path settings and builds Cucumber
 * command-line arguments. The file spec passed to loadEnv(String) is expanded by processEnvParams,
 * addFile and processAtFile into a list of absolute file paths. loadEnv or appendEnv must run
 * first: loadApiParams, getValueFromEnvParams and getCucumberRunTimeParam read the environment
 * without a null check. The static getters return whatever loadApiParams last stored.
 */
package com.bh.at.client.util;

import com.bh.at.atutil.CyAtUtil;
import com.bh.at.atutil.CyRuntime;
import com.bh.commonutil.CyBaseRuntimeException;
import com.bh.commonutil.CyFileUtil;
import com.bh.icommonallutil.IJSONA;
import com.bh.icommonallutil.IJSONO;
import com.bh.jsonutil.CyJsonUtilFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientUtil {


    private static final Logger LOG = LoggerFactory.getLogger(ClientUtil.class);
    
    /**
     * Shared by every static method; each loadEnv call replaces it with a new manager.
     */
    private static EnvironmentManager environment = null;
    
    private static String proxyUrl;
    private static int proxyPort;
    private static Boolean ignoreSSL = false;
    /**
     * loadApiParams appends to this list for a missing or string value, and replaces it for an
     * array value.
     */
    private static List<String> apiPaths = new ArrayList<>();

    private ClientUtil() {
    }

    public static EnvironmentManager loadEnv(String envParamsFile) {
        environment = EnvironmentManager.getEnvironmentManager();
        // Expanding the spec gives absolute paths, and loadEnvParams discards any earlier
        // properties before merging them in order.
        List<String> envFiles = processEnvParams(envParamsFile);
        environment.loadEnvParams(envFiles);
        
        if (environment.isEmpty()) {
            LOG.warn("Either not an environment json file or is empty");
        }
        return environment;
    }

    public static void setRuntimeParameters(String[] runtimeParam) {
        // Does nothing until an environment is loaded or if no array is given.
        if (null != runtimeParam && null != environment) {            
            boolean validParams = runTimeParamsHelper(runtimeParam);
            if (validParams) {
                // Makes sure /ui/driverParams/useDevice exists before the next line reads it and
                // iterates over it.
                environment.mergeFromJSONO(CyJsonUtilFactory.juf.getJSONOFromString("{ui:{driverParams:{useDevice:{}}}}"));
                IJSONO useDevice = environment.getProperty("/ui/driverParams/useDevice", null);
                // Every device entry gets the same device, platform and browser, taken from
                // indices 0, 1 and 2, so the array needs at least three elements whenever entries
                // exist. An entry that fails validation is logged and left as it was.
                useDevice.forEach((key, value) -> {
                    CyRuntime rt = new CyRuntime(value);
                    rt.setDevice(runtimeParam[0]);
                    rt.setPlatform(runtimeParam[1]);
                    rt.setBrowser(runtimeParam[2]);
                    String errors = rt.validate();
                    if (errors.isEmpty()) {
                        useDevice.put(key, rt.getRuntime());
                    } else {
                        LOG.error(errors);
                    }
                });
            }            
        }
    }

    public static EnvironmentManager loadApiParams() {
        // If no proxy is configured, or the URL is malformed, the port stays 80 and proxyUrl keeps
        // its current value.
        proxyPort = 80; //default
        String proxy = environment.getProperty("/api/http/proxy", null);
        if (null != proxy) {
            try {
                // The scheme is added so URL can parse "host:port". For example,
                // "proxy.local:8080" gives host "proxy.local" and port 8080. A bare "proxy.local"
                // gives port -1, which becomes 80.
                URL url = new URL("http://" + proxy);

                proxyUrl = url.getHost();
                proxyPort = url.getPort();
                if (proxyPort < 0) {
                    proxyPort = 80;
                }
            } catch (MalformedURLException ex) {
                LOG.error("Malformed proxy url, assuming no proxy");
            }
        }
        ignoreSSL = environment.getProperty("/api/http/ignoreSSL", false);

        // Accepts a missing value (which uses "resources:Apis"), a single string, or a JSON array
        // of strings. Any other type throws.
        Object apis = environment.getProperty("/api/apis", null);
        if (null == apis) {
            apiPaths.add("resources:Apis");
        } else if (apis instanceof String str) {
            apiPaths.add(str);
        } else {
            if (apis instanceof IJSONA jArr) {
                apiPaths = jArr.getAsList();
            } else {
                LOG.error("Invalid value for key /api/apis {}", apis);
                throw new CyBaseRuntimeException("Invalid value for key /api/apis");
            }
        }
        return environment;
    }

    public static String getProxyUrl() {
        return proxyUrl;
    }

    public static int getProxyPort() {
        return proxyPort;
    }

    public static List<String> getApiPaths() {
        return apiPaths;
    }

    public static Boolean getIgnoreSSL() {
        return ignoreSSL;
    }
    
    /**
     * A call with exactly one String binds to loadEnv(String) instead. This overload takes the
     * paths as given, with no comma or @ expansion and no empty warning.
     */
    public static EnvironmentManager loadEnv(String... envParams) {
        environment = EnvironmentManager.getEnvironmentManager();
        environment.loadEnvParams(envParams);
        return environment;
    }

    /**
     * If nothing is loaded yet, this starts a fresh environment. Otherwise the files are merged
     * over the existing properties.
     */
    public static EnvironmentManager appendEnv(String... envParams) {
        if (null == environment) {
            loadEnv(envParams);
        } else {
            environment.appendEnvParams(envParams);
        }
        return environment;
    }

    /**
     * The cast to T is unchecked, so a stored value of another type fails at the caller's
     * assignment.
     */
    public static <T> T getValueFromEnvParams(String key, T def) {
        return environment.getProperty(key, def);
    }

    public static EnvironmentManager getEnvironment() {
        return environment;
    }

    /**
     * The argument order is: features path, then "-g" glue package, then optional "-t" tags, then
     * one "-p" plugin per configured xml, json and html report. An empty key adds nothing.
     */
    public static String[] getCucumberRunTimeParam(String projName, String tags, String reportFolder) {
        List<String> paramsList = new ArrayList<>();
        paramsList.add(getValueFromEnvParams("/cucumber/features", "classpath:Features"));
        paramsList.addAll(List.of("-g", getValueFromEnvParams("/cucumber/steps", CyAtUtil.getDefStepPkg(projName))));

        String tmp = tags;
        // A tags argument that is given and non-empty takes precedence over /cucumber/suites.
        if (null == tags || tags.isEmpty()) {
            tmp = getValueFromEnvParams("/cucumber/suites", "");
        }
        if (!tmp.isEmpty()) {
            paramsList.addAll(List.of("-t", tmp));
        }

        tmp = getValueFromEnvParams("/cucumber/xml", "");
        if (!tmp.isEmpty()) {
            // For example, json "json:target/r.json" with reportFolder "out" becomes "json:"
            // followed by the sanitized path of out and r.json.
            tmp = addFolder(tmp, reportFolder);
            paramsList.addAll(List.of("-p", tmp));
        }

        tmp = getValueFromEnvParams("/cucumber/json", "");
        if (!tmp.isEmpty()) {
            tmp = addFolder(tmp, reportFolder);
            paramsList.addAll(List.of("-p", tmp));
        }

        tmp = getValueFromEnvParams("/cucumber/html", "");
        if (!tmp.isEmpty()) {
            tmp = addFolder(tmp, reportFolder);
            paramsList.addAll(List.of("-p", tmp));
        }
        
        LOG.info("Cucumber run time parameters: {}", String.join(" ", paramsList));
        return paramsList.toArray(new String[0]);
    }
    
    /**
     * Trims the caller's array in place, so setRuntimeParameters uses the trimmed values. It
     * returns true if any entry is non-empty. For example, {" ", null, "chrome "} returns true and
     * becomes {"", null, "chrome"}.
     */
    private static boolean runTimeParamsHelper(String[] runtimeParam) {
        boolean validParams = false;
        for (int i = 0; i < runtimeParam.length; i++) {
            String each = runtimeParam[i];
            if (null != each) {
                each = runtimeParam[i] = each.trim();
                if (!each.isEmpty()) {
                    validParams = true;
                }
            }
        }
        return validParams;
    }

    /*
     could be a file or folder name, a comma separated list of them, or entries starting with @
     naming a file that lists one path per line
     */
    private static List<String> processEnvParams(String envParamsFile) {
        // A null or blank spec yields an empty list. The caller then loads an empty environment
        // and logs a warning.
        List<String> envFiles = new ArrayList<>();
        boolean error = (null == envParamsFile);
        if (!error) {
            envParamsFile = envParamsFile.trim();
            error = envParamsFile.isBlank();
        }
        if (!error) {
            File file = CyFileUtil.getSanitizedPath(envParamsFile).toFile();
            // The whole string is first tried as a single file or folder. It is split on commas
            // only if that adds nothing.
            if (!addFile(envFiles, file)) {
                for (String tempFile : envParamsFile.split(",")) {
                    tempFile = tempFile.trim();
                    if (tempFile.startsWith("@")) {
                        processAtFile(envFiles, tempFile);
                    } else {
                        addFile(envFiles, CyFileUtil.getSanitizedPath(tempFile).toFile());
                    }
                }
            }
        } else {
            LOG.error("envParamsFile cannot be null or empty");
        }
        return envFiles;
    }

    private static void processAtFile(List<String> envFiles, String envParams) {
        // Drops the leading @. Each line of the named file is then trimmed and treated as a file
        // or folder path, read in the platform default charset.
        envParams = envParams.substring(1).trim();
        File atFile = CyFileUtil.getSanitizedPath(envParams).toFile();
        try ( Scanner scan = new Scanner(atFile, Charset.defaultCharset())) {
            while (scan.hasNextLine()) {
                String line = scan.nextLine().trim();
                addFile(envFiles, CyFileUtil.getSanitizedPath(line).toFile());
            }
        } catch (FileNotFoundException ex) {
            LOG.error("Input file {} could not be found", envParams);
        } catch (IOException ex) {
            LOG.error("Input file {} threw IOException while reading", envParams);
        }
    }

    /**
     * Adds a file, or every file under a folder at any depth. It returns true only if at least one
     * file was added.
     */
    private static boolean addFile(List<String> envFiles, File envParamsFile) {
        boolean retVal = false;
        if (envParamsFile.isFile()) {
            envFiles.add(envParamsFile.getAbsolutePath());
            retVal = true;
        } else if (envParamsFile.isDirectory()) {
            // requireNonNull throws if the folder cannot be listed.
            for (File file : Objects.requireNonNull(envParamsFile.listFiles())) {
                // The recursive call comes before || so every entry is visited even after retVal
                // is already true.
                retVal = addFile(envFiles, file) || retVal; //handles nested folder
            }
        } else {
            LOG.error("Unknown/Invalid File input");
        }
        return retVal;
    }

    /*
    The report options have the format prefix:path. When a report folder is given, the file name
    of the path is kept and placed inside that folder; the prefix stays unchanged.
     */
    private static String addFolder(String origPath, String reportFolder) {
        String retVal = origPath;

        if (null != reportFolder && !reportFolder.isEmpty()) {
            int posOfColon = origPath.indexOf(":");
            // The prefix before the colon must have at least two characters. A single-letter
            // prefix such as a drive letter in "C:\r.json" is rejected and left unchanged.
            if (posOfColon > 1) {
                // Including the colon in the kept prefix means "json:target/cucumber.json" keeps
                // "json:" and only the file name "cucumber.json" is moved into the folder.
                posOfColon += 1;
                File reportFile = CyFileUtil.getSanitizedPath(origPath.substring(posOfColon)).toFile();
                retVal = origPath.substring(0, posOfColon) + CyFileUtil.getSanitizedPath(reportFolder, reportFile.getName());
            } else {
                LOG.error("Cannot recognize the format hence not replacing the report folder.");
            }
        }
        return retVal;
    }
}
