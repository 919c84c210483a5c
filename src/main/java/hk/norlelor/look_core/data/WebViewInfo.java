/*
 * Holds the WebView version and package name, and substitutes "unknown" for a missing one.
 */
package hk.norlelor.look_core.data;

public class WebViewInfo {
    private static final String WEBVIEW_UNKNOWN = "unknown";

    public String mVersion;
    public String mPackage;

    public WebViewInfo() {
        this(WEBVIEW_UNKNOWN, WEBVIEW_UNKNOWN);
    }

    /**
     * Each null argument is replaced separately, so neither field is ever null after construction.
     */
    public WebViewInfo(String version, String packageName) {
        mVersion = version != null
                ? version
                : WEBVIEW_UNKNOWN;

        mPackage = packageName != null
                ? packageName
                : WEBVIEW_UNKNOWN;
    }
}
