/**
 * Declares the module and exports only the client util package.
 */
module Utils {
    requires ICommonAllUtils;
    requires CommonUtils;
    requires JsonUtils;
    requires AtUtils;
    requires org.jetbrains.annotations;
    requires org.slf4j;
    exports com.bh.at.client.util;
}
