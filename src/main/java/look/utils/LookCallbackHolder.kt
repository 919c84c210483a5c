/*
 * Holds one mutable, nullable ILookCallback reference for whoever shares this holder.
 */
package look.utils

import look.ILookCallback

class LookCallbackHolder {
    var lookCallback: ILookCallback? = null
}
