package look.ui.utils

import look.repository.RepositoryLabel
import look.utils.kodein
import org.kodein.di.ClassTypeToken
import org.kodein.di.Instance

object ColorUtil {
    /**
     * Resolved from the kodein container through a delegate.
     */
    private val repositoryLabel: RepositoryLabel by kodein.Instance(ClassTypeToken(RepositoryLabel::class.java), null)
    /**
     * Read on every access, and null when labelData or its color is null.
     */
    val labelColor: String? get() = repositoryLabel.labelData?.color
}
