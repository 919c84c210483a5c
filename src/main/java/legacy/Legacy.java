/*
 * Exposes native getAuthData; class loading calls Seq.touch, then _init, before any native call
 * runs.
 */
package legacy;

import go.Seq;

public abstract class Legacy {
    private Legacy() {
    }

    private static native void _init();

    public static void touch() {
    }

    public static native String getAuthData(String str);

    static {
        Seq.touch();
        _init();
    }
}
