// Stand-in for Luban (top.zibin.luban), not served by a registry: decides which files to compress.
package top.zibin.luban;

public interface CompressionPredicate {
    /** @return true to compress the file at this path */
    boolean apply(String path);
}
