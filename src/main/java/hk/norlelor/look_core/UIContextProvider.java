/*
 * Supplies a Context for UI work through a single method.
 */
package hk.norlelor.look_core;

import android.content.Context;

public interface UIContextProvider
{
    Context getUIContext();
}
