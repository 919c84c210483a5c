/*
 * Launch data for a foreign app, with idle timeout on by default.
 */
package hk.norlelor.look_core.data;

public class ForeignAppData extends AndroidAppData
{
    public boolean mUseForeignApp;

    public ForeignAppData()
    {
        mUseIdleTimeout = true;
    }
}
