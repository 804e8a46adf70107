import com.bh.at.client.util.ClientUtil;

/**
 * Loads an environment spec, optionally overrides the device runtime with "device,platform,browser",
 * and prints the settings that ClientUtil derives from it.
 */
public class Example {

    public static void main(String[] args) {
        ClientUtil.loadEnv(args[0]);
        if (args.length > 1) {
            ClientUtil.setRuntimeParameters(args[1].split(",", -1));
        }
        ClientUtil.loadApiParams();
        System.out.println("useDevice: " + ClientUtil.getValueFromEnvParams("/ui/driverParams/useDevice", null));
        System.out.println("proxy: " + ClientUtil.getProxyUrl() + " port " + ClientUtil.getProxyPort());
        System.out.println("ignoreSSL: " + ClientUtil.getIgnoreSSL());
        System.out.println("apis: " + ClientUtil.getApiPaths());
        System.out.println("cucumber: " + String.join(" ", ClientUtil.getCucumberRunTimeParam("demo", null, "target/reports")));
    }
}
