/**
 * Stand-in for the maker's JsonUtils library, on org.json.
 */
module JsonUtils {
    requires transitive ICommonAllUtils;
    requires org.json;
    requires org.slf4j;
    exports com.bh.jsonutil;
}
