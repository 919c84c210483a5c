/*
 * Holds an activation result: the no-argument constructor marks activation done, while the other
 * leaves it pending with a code.
 */
package hk.norlelor.look_core.data;

public class ActivationData {
    public final boolean mIsDone;
    public String mCode;

    public ActivationData() {
        mIsDone = true;
    }

    public ActivationData(String code) {
        mIsDone = false;
        mCode = code;
    }
}
