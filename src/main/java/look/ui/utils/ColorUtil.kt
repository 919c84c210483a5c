/*
 * Reads labelColor from the current label data on every access, giving null when no label data is
 * loaded.
 */
package look.ui.utils

import look.repository.RepositoryLabel
import look.utils.kodein
import org.kodein.di.erased.instance

object ColorUtil {
    private val repositoryLabel: RepositoryLabel by kodein.instance<RepositoryLabel>()
    val labelColor: String? get() = repositoryLabel.labelData?.color
}
