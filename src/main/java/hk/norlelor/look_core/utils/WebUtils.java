/*
 * Helpers for the app's embedded web content. They clear WebView cookies and cache, build the
 * URL-encoded JSON parameter passed to web plugins, and parse a plugin's JSON config into a
 * WebDataConfig. That config then drives two later steps: prepareUtmMarks appends its tracking
 * marks to a URL, and checkRestrictions decides from its domain, black list and white list whether
 * a URL may be opened. The class also picks plugin background colours from the plugin type and the
 * theme in its config.
 */
package hk.norlelor.look_core.utils;

import android.graphics.Color;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.data.UTMMark;
import hk.norlelor.look_core.data.WebControlData;
import hk.norlelor.look_core.data.WebDataConfig;
import hk.norlelor.look_core.data.WebRestrictionData;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import look.model.ui.UIContentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils {
    /**
     * JSON keys written by preparePluginParam: server root, raw config string and optional start
     * time.
     */
    private static final String TAG_PLUGIN_SERVER = "serverUrl";

    /**
     * Plugin Config Data
     */
    private static final String TAG_PLUGIN_CONFIG = "config";
    private static final String TAG_PLUGIN_START_TIME = "startTime";

    /**
     * WebDataConfig Constants
     */
    private static final String TAG_USE_UTM = "useUTM";
    private static final String TAG_UTM_MARKS = "utmMarks";
    private static final String TAG_TYPE = "type";
    private static final String TAG_KEY = "key";
    private static final String TAG_VALUE = "value";

    private static final String TAG_USE_CONTROLS = "useControls";
    private static final String TAG_CONTROLS = "controls";
    private static final String TAG_LEFT = "left";
    private static final String TAG_TOP = "top";
    private static final String TAG_WIDTH = "width";
    private static final String TAG_HEIGHT = "height";
    private static final String TAG_USE_IMAGE_SIZE = "useImageSize";
    private static final String TAG_USE_PARENT_ROOT = "useParentRoot";

    private static final String TAG_USE_RESTRICTIONS = "useRestrictions";
    private static final String TAG_RESTRICTIONS = "restrictions";
    private static final String TAG_RESTRICT_DOMAIN = "restrictDomain";
    private static final String TAG_DOMAIN = "domain";
    private static final String TAG_BLACK_LIST = "blackList";
    private static final String TAG_WHITE_LIST = "whiteList";

    /**
     * Defaults used by parseWebDataConfig for any position or size field a control entry omits.
     */
    private static final long DEFAULT_CONTROL_LEFT = 10;
    private static final long DEFAULT_CONTROL_TOP = 10;
    private static final long DEFAULT_CONTROL_WIDTH = 5; // % Screen Width
    private static final long DEFAULT_CONTROL_HEIGHT = 5; // % Screen Height

    /* Dynamic Marks Constants */
    private static final String DYNAMIC_VALUE_DEVICEID = "deviceId";
    /**
     * Fills divider, key and value in that order, e.g. ("?", "utm_source", "app") gives
     * "?utm_source=app".
     */
    private static final String MARK_MASK = "%s%s=%s";

    /* Theme Constants */
    private static final String TAG_THEME = "theme";
    private static final String TAG_THEME_LIGHT = "light";
    private static final String TAG_THEME_WHITE = "white";

    /**
     * Clears Web Cookies from device
     */
    public static void clearCookie() {
        // Creates the legacy sync manager for the application context before the cookie manager is
        // fetched and used.
        CookieSyncManager.createInstance(CoreApplication.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21 only the synchronous removeAllCookie exists; newer levels remove cookies
        // asynchronously, and the callback here ignores whether anything was removed.
        if (Build.VERSION.SDK_INT < 21) {
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
        }
    }

    /**
     * Clears WebView Cache
     */
    public static void clearCache() {
        // A temporary WebView is created only to reach the cache, which is shared by the
        // application's WebViews; clearCache(true) also deletes disk files, and the view is
        // destroyed right after.
        WebView webView = new WebView(CoreApplication.getContext());
        webView.clearCache(true);
        webView.destroy();
    }

    /**
     * Web Plugin Utils
     */

    // Need to remove version (/api/v0) from the URL
    private static String getURLWithoutVersion(String serverUrl) {
        String result = serverUrl;
        int cutIndex = serverUrl.indexOf("/api/v0/");
        if (cutIndex != -1)
            result = serverUrl.substring(0, cutIndex);
        return result;
    }

    /**
     * Forms URL-encoded parameters for plugin url
     *
     * @param configData -- plugin config
     */
    public static String preparePluginParam(String configData) {
        // Passing 0 means the startTime key is left out of the JSON.
        return preparePluginParam(configData, 0L);
    }

    /**
     * Same as above, with optional start time (skipped when 0)
     */
    public static String preparePluginParam(String configData, long startTime) {
        // configData is stored as a JSON string value rather than a nested object, so it arrives
        // escaped inside the outer JSON; if a put fails, the keys already added are still encoded.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(TAG_PLUGIN_SERVER, getURLWithoutVersion(CoreApplication.getAppConfigData().serverUrl));
            jObj.put(TAG_PLUGIN_CONFIG, configData);
            if (startTime != 0) {
                jObj.put(TAG_PLUGIN_START_TIME, startTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String pluginParam;
        try {
            // Encoding the whole JSON lets it travel as a single query value; an encoding failure
            // yields an empty string rather than null.
            pluginParam = URLEncoder.encode(jObj.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            pluginParam = "";
            e.printStackTrace();
        }
        return pluginParam;
    }

    /**
     * Encoding string to "x-www-form-urlencoded" format
     *
     * @param unescapedUrl -- unencoded string
     * @return -- encoded string
     */
    public static String encodeURL(final String unescapedUrl) {
        String encodedUrl;
        try {
            // Uses form encoding, so a space becomes "+" rather than "%20"; an encoding failure
            // returns an empty string.
            encodedUrl = URLEncoder.encode(unescapedUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedUrl = "";
            e.printStackTrace();
        }
        return encodedUrl;
    }

    /**
     * Each of the three sections is read only when its use flag is true, and a missing flag counts
     * as false. A null config returns a default WebDataConfig. If the text is not a valid JSON
     * object, the JSONException discards everything and also returns a default.
     */
    public static WebDataConfig parseWebDataConfig(String configData) {
        WebDataConfig webDataConfig = new WebDataConfig();

        try {
            if (configData != null) {
                JSONObject jObj = new JSONObject(configData);

                webDataConfig.mUseUTM = jObj.optBoolean(TAG_USE_UTM, false);
                if (webDataConfig.mUseUTM) {
                    JSONArray jUTMMarks = jObj.optJSONArray(TAG_UTM_MARKS);
                    if (jUTMMarks != null) {
                        for (int i = 0; i < jUTMMarks.length(); i++) {
                            // Array entries that are not JSON objects are skipped silently, so the
                            // mark list can be shorter than the array.
                            JSONObject jUTMMark = jUTMMarks.optJSONObject(i);
                            if (jUTMMark != null) {
                                UTMMark utmMark = new UTMMark();
                                utmMark.mType = UTMMark.TYPE.get(jUTMMark.optString(TAG_TYPE, null));
                                utmMark.mKey = jUTMMark.optString(TAG_KEY, null);
                                utmMark.mValue = jUTMMark.optString(TAG_VALUE, null);
                                webDataConfig.mUTMMarks.add(utmMark);
                            }
                        }
                    }
                }

                webDataConfig.mUseControls = jObj.optBoolean(TAG_USE_CONTROLS, false);
                if (webDataConfig.mUseControls) {
                    JSONArray jControls = jObj.optJSONArray(TAG_CONTROLS);
                    if (jControls != null) {
                        for (int i = 0; i < jControls.length(); i++) {
                            JSONObject jControl = jControls.optJSONObject(i);
                            if (jControl != null) {
                                WebControlData controlData = new WebControlData();
                                controlData.mType = WebControlData.TYPE.get(jControl.optString(TAG_TYPE, null));
                                // For example, an entry of {"type":..., "width":20} gets left 10,
                                // top 10, width 20 and height 5.
                                controlData.mLeft = jControl.optLong(TAG_LEFT, DEFAULT_CONTROL_LEFT);
                                controlData.mTop = jControl.optLong(TAG_TOP, DEFAULT_CONTROL_TOP);
                                controlData.mWidth = jControl.optLong(TAG_WIDTH, DEFAULT_CONTROL_WIDTH);
                                controlData.mHeight = jControl.optLong(TAG_HEIGHT, DEFAULT_CONTROL_HEIGHT);
                                controlData.mUseImageSize = jControl.optBoolean(TAG_USE_IMAGE_SIZE, false);
                                controlData.mUseParentRoot = jControl.optBoolean(TAG_USE_PARENT_ROOT, false);
                                webDataConfig.mControls.add(controlData);
                            }
                        }
                    }
                }

                webDataConfig.mUseRestrictions = jObj.optBoolean(TAG_USE_RESTRICTIONS, false);
                if (webDataConfig.mUseRestrictions) {
                    JSONObject jRestrictions = jObj.optJSONObject(TAG_RESTRICTIONS);
                    if (jRestrictions != null) {
                        // The domain is read only when restrictDomain is true, so otherwise
                        // mDomain keeps its default.
                        webDataConfig.mWebRestrictionData.mRestrictDomain = jRestrictions.optBoolean(TAG_RESTRICT_DOMAIN, false);
                        if (webDataConfig.mWebRestrictionData.mRestrictDomain) {
                            webDataConfig.mWebRestrictionData.mDomain = jRestrictions.optString(TAG_DOMAIN, null);
                        }

                        JSONArray jBlackList = jRestrictions.optJSONArray(TAG_BLACK_LIST);
                        if (jBlackList != null) {
                            for (int i = 0; i < jBlackList.length(); i++) {
                                // optString turns non-string entries into their text form, and
                                // missing entries into an empty string.
                                webDataConfig.mWebRestrictionData.mBlackList.add(jBlackList.optString(i));
                            }
                        }

                        JSONArray jWhiteList = jRestrictions.optJSONArray(TAG_WHITE_LIST);
                        if (jWhiteList != null) {
                            for (int i = 0; i < jWhiteList.length(); i++) {
                                webDataConfig.mWebRestrictionData.mWhiteList.add(jWhiteList.optString(i));
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Replaces any partly filled object so callers never see a half-parsed config.
            webDataConfig = new WebDataConfig();
        }

        return webDataConfig;
    }

    public static String prepareUtmMarks(String url, WebDataConfig webDataConfig) {
        StringBuilder targetUrl = new StringBuilder(url);
        if (webDataConfig.mUseUTM && webDataConfig.mUTMMarks.size() > 0) {
            boolean hasMarks = url.indexOf("?") > 0;
            for (int i = 0; i < webDataConfig.mUTMMarks.size(); i++) {
                UTMMark utmMark = webDataConfig.mUTMMarks.get(i);
                String divider = (i == 0 && !hasMarks) ? "?" : "&";
                String key = utmMark.mKey;
                String value = utmMark.mValue;
                if (UTMMark.TYPE.DYNAMIC.equals(utmMark.mType)) {
                    // Only the value "deviceId" is replaced at run time; any other dynamic value
                    // is appended literally.
                    switch (utmMark.mValue) {
                        case DYNAMIC_VALUE_DEVICEID:
                            value = CoreApplication.getController().getDeviceId();
                    }
                }
                String mark = String.format(MARK_MASK, divider, key, value);
                targetUrl.append(mark);
            }
        }

        return targetUrl.toString();
    }

    public static boolean checkRestrictions(WebRestrictionData restrictionData, String url) {
        boolean legal = true;
        try {
            // An unparsable URL throws here before any check; it is rejected only when the domain is restricted.
            URL normalizedUrl = new URL(url);

            if (restrictionData.mRestrictDomain) {
                legal = checkDomainEquality(normalizeURL(normalizedUrl.getHost()), normalizeURL(restrictionData.mDomain));
            }

            String normalizedUrlString = normalizeURL(url);
            if (legal) {
                for (String blackString : restrictionData.mBlackList) {
                    if (checkLinkEquality(normalizedUrlString, normalizeURL(blackString))) {
                        legal = false;
                        break;
                    }
                }
            } else {
                for (String whiteString : restrictionData.mWhiteList) {
                    if (checkLinkEquality(normalizedUrlString, normalizeURL(whiteString))) {
                        legal = true;
                        break;
                    }
                }
            }
        } catch (MalformedURLException e) {
            // A URL that cannot be parsed is allowed only when no domain restriction is set.
            legal = !restrictionData.mRestrictDomain;
            e.printStackTrace();
        }

        return legal;
    }

    /**
     * A null domain accepts every host. "*.a.com" requires the suffix ".a.com", so it matches
     * "b.a.com" but not "a.com". A plain "a.com" matches "a.com" and "b.a.com" but not "ba.com".
     * Both comparisons are case-sensitive.
     */
    private static boolean checkDomainEquality(String domainToCheck, String domain) {
        // checks if domainToCheck equals to specified domain
        if (domain == null)
            return true;

        boolean checkSuccess;
        if (domain.startsWith("*"))
            checkSuccess = domainToCheck.endsWith(domain.substring(1));
        else
            checkSuccess = domainToCheck.equals(domain) || domainToCheck.endsWith("." + domain);
        return checkSuccess;
    }

    /**
     * A leading "*" matches the rest anywhere in the link, and a trailing "*" likewise matches the
     * part before it anywhere rather than only as a prefix. Both are case-sensitive; without a
     * star the whole link must match, ignoring case.
     */
    private static boolean checkLinkEquality(String linkToCheck, String link) {
        boolean checkSuccess;
        if (link.startsWith("*"))
            checkSuccess = linkToCheck.contains(link.substring(1));
        else if (link.endsWith("*"))
            checkSuccess = linkToCheck.contains(link.substring(0, link.length() - 1));
        else
            checkSuccess = linkToCheck.equalsIgnoreCase(link);
        return checkSuccess;
    }

    private static String normalizeURL(String urlString) {
        if (urlString == null)
            return null;

        String normalizedUrl = urlString;
        if (normalizedUrl.startsWith("http://"))
            normalizedUrl = normalizedUrl.substring(7);
        else if (normalizedUrl.startsWith("https://"))
            normalizedUrl = normalizedUrl.substring(8);

        if (normalizedUrl.startsWith("www."))
            normalizedUrl = normalizedUrl.substring(4);

        return normalizedUrl;
    }

    /**
     * Plugin types not listed keep Color.WHITE rather than a resource colour.
     */
    public static int getPluginBackgroundColor(UIContentData uiContentData) {
        int color = Color.WHITE;

        switch (uiContentData.getSocialPluginType()) {
            case Rss:
            case Twitter:
            case Instagram:
                color = getPluginBackgroundColorFromConfig(uiContentData.getConfig());
                break;

            case Weather:
                color = ContextCompat.getColor(CoreApplication.getContext(), R.color.plugin_weather_bkg_color);
                break;

            case Youtube:
            case Euronews:
            case FacebookVideo:
                color = ContextCompat.getColor(CoreApplication.getContext(), R.color.plugin_video_bkg_color);
                break;
        }

        return color;
    }

    /**
     * Starts from the white resource colour. A missing theme key counts as "light", "light" and
     * "white" keep white, and any other theme value switches to dark. A null config or invalid
     * JSON leaves white.
     */
    private static int getPluginBackgroundColorFromConfig(String configData) {
        int color = ContextCompat.getColor(CoreApplication.getContext(), R.color.plugin_white_bkg_color);

        if (configData != null) {
            try {
                JSONObject jsonObject = new JSONObject(configData);
                String theme = jsonObject.optString(TAG_THEME, TAG_THEME_LIGHT);
                switch (theme) {
                    case TAG_THEME_LIGHT:
                    case TAG_THEME_WHITE:
                        break;
                    default:
                        color = ContextCompat.getColor(CoreApplication.getContext(), R.color.plugin_dark_bkg_color);
                        break;

                }
            } catch (JSONException e) {
            }
        }

        return color;
    }
}
