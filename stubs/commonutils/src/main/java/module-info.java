/**
 * Stand-in for the maker's CommonUtils library.
 */
module CommonUtils {
    exports com.bh.commonutil;
}
