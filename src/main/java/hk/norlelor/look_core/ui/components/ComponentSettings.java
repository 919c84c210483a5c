/*
 * Holds one component's display options (content mode, web cache use, mute and blank flags) as a
 * mutable value object with value-based equality. The public constructor takes the cache flag from
 * Look.shouldUseWebCache() and leaves the other fields at their defaults, while get() builds an
 * instance with all four fields given explicitly.
 */
package hk.norlelor.look_core.ui.components;

import hk.norlelor.look_core.data.CONTENT_MODE;

import java.util.Objects;

import look.Look;

public class ComponentSettings {
    public CONTENT_MODE mMode = CONTENT_MODE.FITS;
    public boolean mUseWebCache = false;
    public boolean mMuteEnabled = false;
    public boolean mBlankComponent = false;

    public ComponentSettings() {
        mUseWebCache = Look.shouldUseWebCache();
    }

    private ComponentSettings(CONTENT_MODE mode, boolean muteEnabled, boolean blankComponent, boolean useWebCache) {
        mMode = mode;
        mMuteEnabled = muteEnabled;
        mBlankComponent = blankComponent;
        mUseWebCache = useWebCache;
    }

    public static ComponentSettings get(CONTENT_MODE mode, boolean muteEnabled, boolean blankComponent, boolean useWebCache) {
        return new ComponentSettings(mode, muteEnabled, blankComponent, useWebCache);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentSettings settings = (ComponentSettings) o;
        // Two settings are equal only when all four fields match, and hashCode hashes the same
        // four fields, so equal instances always hash alike; changing a public field after storing
        // an instance in a hash-based collection changes its hash.
        return mUseWebCache == settings.mUseWebCache &&
                mMuteEnabled == settings.mMuteEnabled &&
                mBlankComponent == settings.mBlankComponent &&
                mMode == settings.mMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMode, mUseWebCache, mMuteEnabled, mBlankComponent);
    }
}
