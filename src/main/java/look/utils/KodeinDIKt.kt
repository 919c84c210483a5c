/*
 * Builds the application's single Kodein container, registering every factory object as a lazily
 * created singleton. None of the shown creators read other bindings, so the order of these lines
 * does not affect construction.
 */
package look.utils

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

/**
 * With allowSilentOverride false, binding the same type twice here makes Kodein throw when the
 * container is built instead of silently replacing the first binding.
 */
val kodein = Kodein(allowSilentOverride = false) {
    // bind() takes its type from the creator's return type, so lookups must use these exact
    // concrete types, such as RepositoryAppInfoImpl rather than an interface.
    bind() from singleton(creator = CacheUptimeFactory)
    bind() from singleton(creator = CacheModelFactory)
    bind() from singleton(creator = CacheConfigFactory)
    bind() from singleton(creator = RepositoryAppStateImplFactory)
    bind() from singleton(creator = RepositoryStatisticsImplFactory)
    bind() from singleton(creator = RepositoryScreenshotsImplFactory)
    bind() from singleton(creator = RepositoryLabelImplFactory)
    bind() from singleton(creator = RepositoryDownloadsImplFactory)
    bind() from singleton(creator = RepositoryAppInfoImplFactory)
    bind() from singleton(creator = SocketManagerImplFactory)
    bind() from singleton(creator = JsonUtilFactory)
    bind() from singleton(creator = XMLUtilFactory)
    bind() from singleton(creator = DiskUtilFactory)
    bind() from singleton(creator = FileUtilFactory)
    bind() from singleton(creator = SyncUtilFactory)
    bind() from singleton(creator = PushUpdateUtilFactory)
    bind() from singleton(creator = ZipUtilFactory)
    bind() from singleton(creator = CoroutineUtilFactory)
    bind() from singleton(creator = SchedulingHelperFactory)
    bind() from singleton(creator = LayoutHelperFactory)
    bind() from singleton(creator = SettingsManagerFactory)
    bind() from singleton(creator = ContentManagerFactory)
    bind() from singleton(creator = GraphicManagerFactory)
    bind() from singleton(creator = FontManagerFactory)
    bind() from singleton(creator = LogManagerFactory)
}
