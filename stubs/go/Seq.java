// Stand-in for gomobile's go.Seq (the runtime of the native legacy library, which can't be had here):
// touch() loads the library's native code, as gomobile's own does.
package go;

public class Seq {
    static {
        System.loadLibrary("gojni");
    }

    public static void touch() {
    }
}
