/*
 * Describes one content item: its type, role, path, position and duration, plus cycle, config,
 * plugin and timestamp details. Defaults are NONE for the type and CONTENT for the role.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class ContentData {
    public CONTENT_TYPE mType = CONTENT_TYPE.NONE;
    public CONTENT_ROLE mRole = CONTENT_ROLE.CONTENT;
    public String mId;
    public String mPath;
    public long mPosition;
    public long mDuration;
    public String mCycleId;
    public String mConfig;
    public long mInteractionTS;
    public PLUGIN_TYPE mPluginType;
    public long mStartTS;

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentData that = (ContentData) o;
        // mId, mInteractionTS and mStartTS are left out, so two items that differ only in id or
        // timestamps are equal; hashCode uses the same field set.
        return mPosition == that.mPosition && mDuration == that.mDuration && mType == that.mType && mPluginType == that.mPluginType && mRole == that.mRole && Objects.equals(mPath, that.mPath) && Objects.equals(mCycleId, that.mCycleId) && Objects.equals(mConfig, that.mConfig);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mPluginType, mRole, mPath, mPosition, mDuration, mCycleId, mConfig);
    }
    //endregion

    public ContentData copy() {

        // Copies every field, including the three that equals ignores. The fields hold only
        // primitives, strings and enums, so the copy can be changed without touching the source.
        ContentData contentData = new ContentData();
        contentData.mType = mType;
        contentData.mRole = mRole;
        contentData.mId = mId;
        contentData.mPath = mPath;
        contentData.mPosition = mPosition;
        contentData.mDuration = mDuration;
        contentData.mCycleId = mCycleId;
        contentData.mConfig = mConfig;
        contentData.mInteractionTS = mInteractionTS;
        contentData.mPluginType = mPluginType;
        contentData.mStartTS = mStartTS;

        return contentData;
    }
}
