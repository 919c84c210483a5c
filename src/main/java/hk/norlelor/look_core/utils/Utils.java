package hk.norlelor.look_core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.config.Constants;
import hk.norlelor.look_core.data.ForeignAppData;
import look.model.APP_TYPE;
import look.model.ForeignAppSetting;
import look.model.ScreenOrientation;
import look.model.ui.UIContentData;
import look.ui.Bounds;
import look.ui.FloatFontSize;
import look.ui.IntPadding;
import look.ui.IntSize;
import look.utils.screenshot.ScreenshotData;

/**
 * Helpers of the Android side: the app's addresses and folders, files and images, the sizes of shadows,
 * borders and corners (given per mille of the smaller side of the screen), fonts and text, other apps,
 * the orientation and the network.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final int HTTP_TIMEOUT_MSEC = 15 * 1000;
    private static final Map<String, Typeface> sTypefaces = new ConcurrentHashMap<>();

    // ---- addresses and folders ------------------------------------------------------------------------

    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            return "0";
        }
    }

    /** The CMS server of the build's flavour; cfg.json's server_url sets another. */
    public static String getServerURL(String flavor) {
        return Constants.FLAVOR_TEST.equals(flavor) ? Constants.SERVER_URL_TEST : Constants.SERVER_URL_PRODUCTION;
    }

    /** host:port of the server's socket, on the host of its URL. */
    public static String getServerSocketURL(String serverUrl, String port) {
        return Uri.parse(serverUrl).getHost() + ":" + port;
    }

    /** The shared storage, where cfg.json and the content live; the app's own folder for store builds. */
    public static String getRootPath(Context context, APP_TYPE appType) {
        if (appType == APP_TYPE.MARKET || appType == APP_TYPE.DS_MARKET) {
            File own = context.getExternalFilesDir(null);
            if (own != null) return own.getAbsolutePath();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isDebugBuild() {
        Context context = CoreApplication.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The web view's own agent in the app's form (AppConfigData.userAgent), with the app's version. */
    public static String getUserAgent(String defaultUserAgent) {
        return String.format(CoreApplication.getAppConfigData().userAgent, defaultUserAgent)
                + CoreApplication.getAppConfigData().version;
    }

    // ---- files and images -----------------------------------------------------------------------------

    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }

    /** A file path, or an address that has a scheme. */
    public static Uri getUriForPath(String path) {
        Uri uri = Uri.parse(path);
        return uri.getScheme() == null ? Uri.fromFile(new File(path)) : uri;
    }

    public static void setImageUri(Uri uri, ImageView view, Bounds bounds) {
        view.setImageBitmap(getBitmap(uri, bounds));
    }

    /** The image, sampled down to about the size it is shown at. */
    public static Bitmap getBitmap(Uri uri, Bounds bounds) {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, bounds.getSize());
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The largest power of two that keeps the image at least as large as the size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, IntSize size) {
        int sample = 1;
        if (size.getWidth() <= 0 || size.getHeight() <= 0) return sample;
        while (options.outWidth / (sample * 2) >= size.getWidth() && options.outHeight / (sample * 2) >= size.getHeight()) {
            sample *= 2;
        }
        return sample;
    }

    public static boolean saveScreenShot(ScreenshotData ss, Bitmap bitmap) {
        new File(ss.getFolder()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(ss.path())) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            TLog.e(TAG, "saveScreenShot() -> " + ss.path(), e);
            return false;
        }
    }

    // ---- sizes and shapes -----------------------------------------------------------------------------

    public static void frameLayoutParams(int width, int height, int left, int top, View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    public static float getRadius(int radius, Bounds bounds) {
        return perMille(radius, bounds);
    }

    public static float getShadow(float blur, Bounds bounds) {
        return perMille(blur, bounds);
    }

    public static float getBorder(float width, Bounds bounds) {
        return perMille(width, bounds);
    }

    private static float perMille(float value, Bounds bounds) {
        return value * bounds.minRootSide() / 1000f;
    }

    /** A rounded shape of the colour and alpha (0 to 255), blurred at its edge. */
    public static ShapeDrawable getShadowShape(float radius, int color, int alpha, float blur) {
        ShapeDrawable shape = new ShapeDrawable(roundRect(radius));
        Paint paint = shape.getPaint();
        paint.setColor(color);
        paint.setAlpha(alpha);
        if (blur > 0) paint.setShadowLayer(blur, 0, 0, color);
        return shape;
    }

    /** A rounded outline of the colour, opacity (0 to 255) and width. */
    public static ShapeDrawable getBorderShape(float radius, int color, int opacity, float width) {
        ShapeDrawable shape = new ShapeDrawable(roundRect(radius));
        Paint paint = shape.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setAlpha(opacity);
        return shape;
    }

    private static RoundRectShape roundRect(float radius) {
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return new RoundRectShape(radii, null, null);
    }

    /** An opacity (0 to 255) seen through a background transparency (0 to 255). */
    public static int blendAlpha(int opacity, int bgTransparency) {
        return opacity * bgTransparency / 255;
    }

    /** Shadow layers are drawn in software only. */
    public static void setShadowShadowLayerType(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // ---- fonts and text -------------------------------------------------------------------------------

    public static Typeface getTypeFace(Context context, boolean bold) {
        return bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    /** The font of a downloaded file, the default one if it can't be read. */
    public static Typeface getCustomTypeFace(Context context, String path) {
        if (path == null) return Typeface.DEFAULT;
        Typeface typeface = sTypefaces.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
            sTypefaces.put(path, typeface);
        }
        return typeface;
    }

    /** The text's size and line height (px), its padding when given, and its margins. */
    public static void updateText(TextView view, FloatFontSize size, IntPadding padding, int left, int top, int right, int bottom) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.getSize());
        if (size.getLineHeight() > 0) view.setLineSpacing(size.getLineHeight() - view.getPaint().getFontSpacing(), 1f);
        if (padding != null) {
            view.setPadding(padding.getStart(), padding.getTop(), padding.getEnd(), padding.getBottom());
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /** updateText, for a text in a RelativeLayout. */
    public static void updateTextRL(TextView view, FloatFontSize size, IntPadding padding, int left, int top, int right, int bottom) {
        updateText(view, size, padding, left, top, right, bottom);
    }

    public static void hideSoftInput(Activity activity, View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- other apps and the screen --------------------------------------------------------------------

    /** The app the profile names to start on a touch, with its idle time before the player comes back. */
    public static ForeignAppData getForeignAppData(Context context, ForeignAppSetting setting) {
        ForeignAppData data = new ForeignAppData();
        data.mAppName = setting.getAppName();
        data.mAppIntent = data.mAppName.isEmpty() ? null
                : context.getPackageManager().getLaunchIntentForPackage(data.mAppName);
        if (data.mAppIntent == null && !data.mAppName.isEmpty()) {
            data.mAppIntent = context.getPackageManager().getLeanbackLaunchIntentForPackage(data.mAppName);
        }
        data.mUseForeignApp = setting.isEnabled() && data.mAppIntent != null;
        data.mUseIdleTimeout = setting.getIdleTimeout() > 0;
        data.mIdleTimeout = setting.getIdleTimeout() * 1000L;
        return data;
    }

    public static boolean launchForeignApp(Context context, Intent intent) {
        if (intent == null) return false;
        try {
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (RuntimeException e) {
            TLog.e(TAG, "launchForeignApp() -> " + intent, e);
            return false;
        }
    }

    /** The package of the activity that the intent starts, or null if none does. */
    public static String getPackageName(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
    }

    public static Intent getNWSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static int getAndroidOrientation(ScreenOrientation orientation) {
        switch (orientation) {
            case Portrait:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case ReversePortrait:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case ReverseLandscape:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    // ---- links and the network ------------------------------------------------------------------------

    /** Links of schemes the web view can't open (mail, phone, stores, intents…). */
    public static boolean isLinkUnsupported(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) return false;
        switch (scheme.toLowerCase(Locale.ROOT)) {
            case "http": case "https": case "file": case "about": case "data": case "javascript":
                return false;
            default:
                return true;
        }
    }

    public static boolean isLinkOnPdfFile(String url) {
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".pdf");
    }

    /** A network is up (off the main thread). */
    public static boolean checkInternetConnectionInLocalNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** A network is up and the server answers (off the main thread). */
    public static boolean checkInternetConnection(Context context) {
        if (!checkInternetConnectionInLocalNetwork(context)) return false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CoreApplication.getAppConfigData().serverUrl).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MSEC);
            connection.setReadTimeout(HTTP_TIMEOUT_MSEC);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A content's file as the local web server serves it. */
    public static String getDataUrlForLocalServer(String address, UIContentData data) {
        return address + "/" + Uri.encode(new File(data.getPath()).getName());
    }

    /** The text at the address, read off the main thread. */
    public static String httpGet(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(HTTP_TIMEOUT_MSEC);
        connection.setReadTimeout(HTTP_TIMEOUT_MSEC);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(address + " -> " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
