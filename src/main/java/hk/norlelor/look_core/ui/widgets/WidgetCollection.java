/*
 * Holds an ordered list of widget data that can be copied, merged and filtered. copy rebuilds the
 * list through GOUtils.copyWidgetData, while addWidgets and addWidget insert the same objects.
 * Equality and hashing go by the list contents, in order.
 */
package hk.norlelor.look_core.ui.widgets;

import hk.norlelor.look_core.ui.widgets.button.ButtonData;
import hk.norlelor.look_core.ui.widgets.common.WIDGET_TYPE;
import hk.norlelor.look_core.ui.widgets.common.WidgetData;
import hk.norlelor.look_core.utils.GOUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WidgetCollection {
    public List<WidgetData> mWidgets;

    public WidgetCollection() {
        mWidgets = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later changes made through either reference are shared.
     */
    public WidgetCollection(List<WidgetData> list) {
        mWidgets = list;
    }

    public void clear() {
        mWidgets.clear();
    }

    public WidgetCollection copy() {
        WidgetCollection collection = new WidgetCollection();
        for (WidgetData widget : mWidgets) {
            WidgetData newWidget = GOUtils.copyWidgetData(widget);
            // Any widget for which the copy helper returns null is left out of the copy.
            if (newWidget != null) collection.mWidgets.add(newWidget);
        }
        return collection;
    }

    public void addWidgets(WidgetCollection widgetCollection) {
        mWidgets.addAll(widgetCollection.mWidgets);
    }

    public void addWidget(WidgetData widget) {
        mWidgets.add(widget);
    }

    public void excludeAllScreenButtons() {
        // Filters into a fresh list and swaps it in, so a list passed to the constructor keeps its
        // all-screen buttons. A widget typed BUTTON must be a ButtonData, or the cast throws.
        List<WidgetData> widgets = new ArrayList<>();
        for (WidgetData widget : mWidgets) {
            if (WIDGET_TYPE.BUTTON.equals(widget.getType())) {
                if (!((ButtonData) widget).mAllScreen)
                    widgets.add(widget);
            } else widgets.add(widget);
        }
        mWidgets = widgets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WidgetCollection that = (WidgetCollection) o;
        return Objects.equals(mWidgets, that.mWidgets);
    }

    @Override
    public int hashCode() {

        return Objects.hash(mWidgets);
    }
}
