package look.utils.composite

import look.utils.items.ContentManager
import look.utils.items.FontManager
import look.utils.items.GraphicManager

/**
 * Interface for monitoring the status of composite items.
 *
 * This interface serves as a single point of reference for a listener to listen for status updates
 * associated with items from multiple managers. It combines multiple status listeners from different
 * manager interfaces.
 */
interface CompositeListener : ContentManager.StatusListener, GraphicManager.StatusListener,
        FontManager.StatusListener
