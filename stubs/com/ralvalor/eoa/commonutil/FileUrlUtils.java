// Stand-in for the maker's utility library com.ralvalor.eoa.commonutil: file-server URLs.
// A relative path is resolved against the base URL in the system property "eoa.file.server".
package com.ralvalor.eoa.commonutil;

public class FileUrlUtils {
    public static final String FILE_SERVER_PROPERTY = "eoa.file.server";

    public static String getRealFileUrl(String url) {
        String base = System.getProperty(FILE_SERVER_PROPERTY);
        if (url == null || url.isEmpty() || url.contains("://") || base == null || base.isEmpty()) {
            return url;
        }
        return base.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
    }
}
