/*
 * Identifies a widget action by the widget id and by its owner, which is either a layout or a
 * layer.
 */
package hk.norlelor.look_core.data;

public class WidgetActionInfo {
    public String mWidgetId;
    public String mOwnerType;
    public String mOwnerId;

    /**
     * Sets the owner type to "owner_layout" and the owner id to the given layout id.
     */
    public static WidgetActionInfo layout(String widgetId, String layoutId) {
        WidgetActionInfo widgetActionInfo = new WidgetActionInfo();
        widgetActionInfo.mWidgetId = widgetId;
        widgetActionInfo.mOwnerType = "owner_layout";
        widgetActionInfo.mOwnerId = layoutId;

        return widgetActionInfo;
    }

    /**
     * Sets the owner type to "owner_layer" and the owner id to the given layer id.
     */
    public static WidgetActionInfo layer(String widgetId, String layerId) {
        WidgetActionInfo widgetActionInfo = new WidgetActionInfo();
        widgetActionInfo.mWidgetId = widgetId;
        widgetActionInfo.mOwnerType = "owner_layer";
        widgetActionInfo.mOwnerId = layerId;

        return widgetActionInfo;
    }

    /**
     * Being private, the constructor forces outside code to use layout() or layer(), so the owner
     * type is one of those two strings.
     */
    private WidgetActionInfo() {
    }
}
