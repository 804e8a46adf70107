/**
 * Stand-in for the maker's AtUtils library.
 */
module AtUtils {
    requires transitive ICommonAllUtils;
    requires JsonUtils;
    exports com.bh.at.atutil;
}
