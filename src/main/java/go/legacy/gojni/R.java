package go.legacy.gojni;

public final class R {
    private R() {
    }
}
