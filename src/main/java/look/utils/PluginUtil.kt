/*
 * Answers per-plugin questions: whether hardware acceleration is on, read from the repository's
 * plugin info, and whether a type is a video stream.
 */
package look.utils

import look.model.SocialPluginType
import look.repository.RepositoryModel

import org.kodein.di.erased.instance

object PluginUtil {

    private val repositoryModel by kodein.instance<RepositoryModel>()

    /**
     * A type whose title has no entry defaults to enabled.
     */
    fun isHWAccelerationEnabled(type: SocialPluginType): Boolean =
        repositoryModel.getPluginInfo()[type.title]?.hardwareAccelerationEnabled ?: true

    fun isVideoStream(type: SocialPluginType) = when (type) {
        SocialPluginType.Youtube,
        SocialPluginType.Euronews -> true
        else -> false
    }

}
