/*
 * Holds an intent to launch, plus optional idle-timeout and return-event settings.
 */
package hk.norlelor.look_core.data;

import android.content.Intent;

public class AndroidAppData
{
    public Intent mAppIntent;
    public String mAppName;
    public boolean mUseIdleTimeout;
    public boolean mUseReturnEvent;
    public long mIdleTimeout;
    public String mReturnEvent;
}
