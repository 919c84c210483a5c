package look.utils

import look.data.database.ProviderDB
import look.data.memorycache.CacheConfig
import look.data.memorycache.CacheModel
import look.data.memorycache.CacheUptime
import look.network.NetworkManager
import look.network.util.JsonUtil
import look.network.util.XMLUtil
import look.repository.RepositoryAppInfo
import look.repository.RepositoryAppState
import look.repository.RepositoryAuthData
import look.repository.RepositoryConfig
import look.repository.RepositoryDeviceInfo
import look.repository.RepositoryDownloads
import look.repository.RepositoryLabel
import look.repository.RepositoryLayoutState
import look.repository.RepositoryModel
import look.repository.RepositoryScreenshots
import look.repository.RepositorySoftware
import look.repository.RepositoryStatistics
import look.repository.impl.RepositoryAppInfoImpl
import look.repository.impl.RepositoryAppStateImpl
import look.repository.impl.RepositoryAuthDataImpl
import look.repository.impl.RepositoryConfigImpl
import look.repository.impl.RepositoryDeviceInfoImpl
import look.repository.impl.RepositoryDownloadsImpl
import look.repository.impl.RepositoryLabelImpl
import look.repository.impl.RepositoryScreenshotsImpl
import look.repository.impl.RepositorySoftwareImpl
import look.repository.impl.RepositoryStatisticsImpl
import look.utils.commands.CommandHandler
import look.utils.download.DownloadManager
import look.utils.items.ContentManager
import look.utils.items.DownloadItemManager
import look.utils.items.FontManager
import look.utils.items.GraphicManager
import look.utils.items.LabelManager
import look.utils.items.SoftwareManager
import look.utils.layout.LayoutHelper
import look.utils.layout.SchedulingHelper
import look.utils.layout.SettingsManager
import look.utils.layout.StateHelper
import look.utils.layout.content.ContentMediator
import look.utils.layout.widget.WidgetMediator
import look.utils.logs.LogManager
import look.utils.profile.ProfileManager
import look.utils.screenshot.ScreenshotManager
import look.utils.socket.SocketManager
import look.utils.socket.SocketManagerImpl

import org.kodein.di.Kodein
import org.kodein.di.erased.bind
import org.kodein.di.erased.instance
import org.kodein.di.erased.singleton

/**
 * Контейнер DI (Dependency Injection) библиотеки Kodein
 * с привязками зависимостей и сервисов приложения.
 *
 * Все зависимости регистрируются как синглтоны.
 */
val kodein = Kodein {

    // Each singleton is built on its first retrieval, not when the container is created. Only the
    // resulting dependency graph matters, so the order of these lines does not. A dependency cycle
    // surfaces only when the first instance in the loop is requested.
    bind<CacheUptime>() with singleton { CacheUptime() }

    bind<CacheModel>() with singleton { CacheModel(instance()) }

    bind<CacheConfig>() with singleton { CacheConfig(instance()) }

    // Implementations are registered under their interface type. Asking the container for an Impl
    // class directly finds no binding and fails, so callers must depend on the interface.
    bind<RepositoryAuthData>() with singleton { RepositoryAuthDataImpl(instance()) }

    bind<RepositoryDeviceInfo>() with singleton { RepositoryDeviceInfoImpl(instance()) }

    bind<RepositoryModel>() with singleton { RepositoryModel(instance()) }

    bind<RepositoryConfig>() with singleton { RepositoryConfigImpl() }

    bind<RepositorySoftware>() with singleton { RepositorySoftwareImpl(instance()) }

    bind<RepositoryLayoutState>() with singleton { RepositoryLayoutState(instance()) }

    bind<RepositoryAppState>() with singleton { RepositoryAppStateImpl(instance()) }

    bind<RepositoryStatistics>() with singleton { RepositoryStatisticsImpl(instance()) }

    bind<RepositoryScreenshots>() with singleton { RepositoryScreenshotsImpl(instance()) }

    bind<RepositoryLabel>() with singleton { RepositoryLabelImpl(instance()) }

    bind<RepositoryDownloads>() with singleton { RepositoryDownloadsImpl(instance()) }

    bind<RepositoryAppInfo>() with singleton { RepositoryAppInfoImpl(instance(), instance()) }

    // SocketManagerImpl is reachable only as SocketManager, and the same instance is handed to
    // every class that takes a SocketManager.
    bind<SocketManager>() with singleton { SocketManagerImpl(instance()) }

    bind<JsonUtil>() with singleton { JsonUtil(instance()) }

    // These imports use Kodein's erased bindings, so generic type arguments are not part of a
    // binding key. Two bindings that differ only in type arguments would collide.
    bind<XMLUtil>() with singleton { XMLUtil() }

    bind<DiskUtil>() with singleton { DiskUtil() }

    bind<FileUtil>() with singleton { FileUtil(instance(), instance()) }

    bind<SyncUtil>() with singleton { SyncUtil(instance()) }

    bind<PushUpdateUtil>() with singleton { PushUpdateUtil() }

    bind<ZipUtil>() with singleton { ZipUtil(instance()) }

    bind<CoroutineUtil>() with singleton { CoroutineUtil() }

    bind<SchedulingHelper>() with singleton { SchedulingHelper(instance()) }

    bind<LayoutHelper>() with singleton { LayoutHelper(instance(), instance()) }

    bind<SettingsManager>() with singleton { SettingsManager(instance(), instance(), instance(), instance()) }

    bind<ContentManager>() with singleton { ContentManager(instance(), instance(), instance()) }

    bind<GraphicManager>() with singleton { GraphicManager(instance(), instance(), instance(), instance(), instance()) }

    bind<FontManager>() with singleton { FontManager(instance()) }

    bind<LogManager>() with singleton { LogManager(instance()) }

    bind<InitializationHelper>() with singleton { InitializationHelper() }

    bind<ProviderDB>() with singleton { ProviderDB(instance()) }

    bind<LibCore>() with singleton { LibCore(instance(), instance()) }

    bind<LookCallbackHolder>() with singleton { LookCallbackHolder() }

    bind<EventBus>() with singleton { EventBus() }

    bind<UIEventHandler>() with singleton { UIEventHandler(instance(), instance(), instance(), instance()) }

    bind<DataParser>() with singleton { DataParser(instance(), instance()) }

    bind<StateHelper>() with singleton { StateHelper(instance(), instance(), instance()) }

    bind<ProfileManager>() with singleton { ProfileManager(instance(), instance(), instance(), instance()) }

    bind<CommandHandler>() with singleton { CommandHandler(instance(), instance(), instance()) }

    // Each instance() is resolved from the type of the constructor parameter in that position.
    // Adding, removing or retyping a NetworkManager parameter needs a matching change here. Any of
    // these types left unbound fails only when NetworkManager is first requested.
    bind<NetworkManager>() with singleton { NetworkManager(instance(), instance(),instance(), instance(), instance(), instance(), instance(), instance(), instance(), instance())}

    bind<DownloadItemManager>() with singleton { DownloadItemManager(instance(), instance()) }

    bind<ScreenshotManager>() with singleton { ScreenshotManager(instance(), instance(), instance(), instance(), instance()) }

    bind<DownloadManager>() with singleton { DownloadManager(instance(), instance(), instance()) }

    bind<SoftwareManager>() with singleton { SoftwareManager(instance(), instance(), instance(), instance(), instance(), instance()) }

    bind<LabelManager>() with singleton { LabelManager(instance(),instance()) }

    // Binding the same type twice in this block is rejected when the container is built, so each
    // service has exactly one registration.
    bind<ContentMediator>() with singleton { ContentMediator(instance(),instance(),instance(),instance(),instance(), instance()) }

    bind<WidgetMediator>() with singleton { WidgetMediator(instance(),instance(),instance(), instance()) }

}
