/*
 * Reports whether the device both appears rooted and has an su binary, using RootBeer.
 */
package look.utils

import android.content.Context
import com.scottyab.rootbeer.RootBeer

class SuUtils {
    companion object {
        @JvmStatic
        fun supportSu(context: Context): Boolean {
            val rootBeer = RootBeer(context)
            // Both checks must pass for true.
            return rootBeer.isRooted && rootBeer.checkForSuBinary()
        }
    }
}
