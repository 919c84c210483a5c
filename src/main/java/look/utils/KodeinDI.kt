/*
 * Builds the application's one Kodein container, which maps each cache, repository, utility,
 * manager and mediator type to one shared object. Nothing is constructed while the container is
 * built. Each singleton block runs the first time its type is requested, and later requests get
 * that same object, so the order of these bind lines does not set the order in which objects are
 * created. Interface types are mapped to their Impl classes, while the other types are bound to
 * themselves.
 */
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

    // Kodein rejects a second bind for a type that is already bound unless overriding is enabled,
    // so each type may appear only once in this block.
    bind<CacheUptime>() with singleton { CacheUptime() }

    bind<CacheModel>() with singleton { CacheModel() }

    // CacheConfig is named here without a constructor call, so it is a Kotlin object. The binding
    // hands out that existing object instead of creating one, and code can also reach the same
    // object directly, outside the container.
    bind<CacheConfig>() with singleton { CacheConfig }

    // A request must name the interface type, as in instance<RepositoryAuthData>(). Asking for
    // RepositoryAuthDataImpl itself finds no binding and fails at retrieval, not when the
    // container is built.
    bind<RepositoryAuthData>() with singleton { RepositoryAuthDataImpl() }

    bind<RepositoryDeviceInfo>() with singleton { RepositoryDeviceInfoImpl() }

    // RepositoryModel and RepositoryLayoutState are bound to themselves rather than to an Impl, so
    // callers request these classes directly.
    bind<RepositoryModel>() with singleton { RepositoryModel() }

    bind<RepositoryConfig>() with singleton { RepositoryConfigImpl() }

    bind<RepositorySoftware>() with singleton { RepositorySoftwareImpl() }

    bind<RepositoryLayoutState>() with singleton { RepositoryLayoutState() }

    bind<RepositoryAppState>() with singleton { RepositoryAppStateImpl() }

    bind<RepositoryStatistics>() with singleton { RepositoryStatisticsImpl() }

    bind<RepositoryScreenshots>() with singleton { RepositoryScreenshotsImpl() }

    bind<RepositoryLabel>() with singleton { RepositoryLabelImpl() }

    bind<RepositoryDownloads>() with singleton { RepositoryDownloadsImpl() }

    bind<RepositoryAppInfo>() with singleton { RepositoryAppInfoImpl() }

    // SocketManagerImpl is reachable only as SocketManager, and the same instance is handed to
    // every class that asks for a SocketManager.
    bind<SocketManager>() with singleton { SocketManagerImpl() }

    // The erased bind and singleton forms key each binding by its raw class, so a generic type
    // added here could not be told apart by its type arguments.
    bind<JsonUtil>() with singleton { JsonUtil() }

    bind<XMLUtil>() with singleton { XMLUtil() }

    bind<DiskUtil>() with singleton { DiskUtil() }

    bind<FileUtil>() with singleton { FileUtil() }

    bind<SyncUtil>() with singleton { SyncUtil() }

    bind<PushUpdateUtil>() with singleton { PushUpdateUtil() }

    bind<ZipUtil>() with singleton { ZipUtil() }

    bind<CoroutineUtil>() with singleton { CoroutineUtil() }

    bind<SchedulingHelper>() with singleton { SchedulingHelper() }

    bind<LayoutHelper>() with singleton { LayoutHelper() }

    bind<SettingsManager>() with singleton { SettingsManager() }

    bind<ContentManager>() with singleton { ContentManager() }

    bind<GraphicManager>() with singleton { GraphicManager() }

    bind<FontManager>() with singleton { FontManager() }

    bind<LogManager>() with singleton { LogManager() }

    // Because creation is lazy, an exception thrown by one of these constructors surfaces at the
    // first retrieval of that type, not when the container is built.
    bind<InitializationHelper>() with singleton { InitializationHelper() }

    bind<ProviderDB>() with singleton { ProviderDB() }

    bind<LibCore>() with singleton { LibCore() }

    bind<LookCallbackHolder>() with singleton { LookCallbackHolder() }

    bind<EventBus>() with singleton { EventBus() }

    bind<UIEventHandler>() with singleton { UIEventHandler() }

    bind<DataParser>() with singleton { DataParser() }

    bind<StateHelper>() with singleton { StateHelper() }

    bind<ProfileManager>() with singleton { ProfileManager() }

    bind<CommandHandler>() with singleton { CommandHandler() }

    // NetworkManager takes what it uses from this container. Any of those types left unbound fails
    // only when NetworkManager is first requested.
    bind<NetworkManager>() with singleton { NetworkManager() }

    bind<DownloadItemManager>() with singleton { DownloadItemManager() }

    bind<ScreenshotManager>() with singleton { ScreenshotManager() }

    // When a class pulls another type from this container during its own construction, that type
    // is created at that moment. If two types pull each other in this way, Kodein reports a
    // dependency loop on the first request.
    bind<DownloadManager>() with singleton { DownloadManager() }

    bind<SoftwareManager>() with singleton { SoftwareManager() }

    bind<LabelManager>() with singleton { LabelManager() }

    bind<ContentMediator>() with singleton { ContentMediator() }

    // Any type added below is created on its first request, like the ones above, so its position
    // in this block does not matter.
    bind<WidgetMediator>() with singleton { WidgetMediator() }

}
