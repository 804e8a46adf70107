/**
 * Stand-in for the maker's ICommonAllUtils library: the JSON interfaces that Utils uses.
 */
module ICommonAllUtils {
    exports com.bh.icommonallutil;
}
