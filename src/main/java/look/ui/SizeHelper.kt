/*
 * Builds a FloatSize from a layer's or widget's width, height, x and y, passed straight through in
 * that order.
 */
package look.ui

import look.model.ui.UILayerData
import look.model.ui.UIWidget

object SizeHelper {
    @JvmStatic
    fun getSize(layerData: UILayerData): FloatSize {
        return FloatSize(layerData.width, layerData.height, layerData.x, layerData.y)
    }

    @JvmStatic
    fun getSize(widgetData: UIWidget): FloatSize {
        return FloatSize(widgetData.width, widgetData.height, widgetData.x, widgetData.y)
    }
}
