/*
 * Coordinates the library's repositories, managers and helpers, all injected through Kodein, and
 * turns event-bus messages into work or into payloads for the callback that the holder currently
 * has. Control usually runs from resume to checkState, which either starts initialization and
 * calls itself again on success, shows the blocked screen, or processes cached data and launches a
 * full sync. Sync results come back through onPostSync, which stores the model, reruns process and
 * restarts downloads. pause clears the shared callback and stops timers and transfers, so payloads
 * sent afterwards are dropped by the null-safe calls.
 */
package look.utils

import com.soywiz.klock.DateTime
import kotlinx.coroutines.delay
import look.ILookCallback
import look.data.memorycache.CacheConfig
import look.data.memorycache.CacheUptime
import look.data.memorycache.ModelInstance
import look.model.Events
import look.model.ServerSyncData
import look.model.FullSync
import look.model.ui.PayloadContentSettingsUpdate
import look.model.ui.PayloadContentUpdate
import look.model.ui.PayloadDeviceBlocked
import look.model.ui.PayloadDownloadStatus
import look.model.ui.PayloadFirmwareDownloaded
import look.model.ui.PayloadInitialization
import look.model.ui.PayloadLabelDataUpdate
import look.model.ui.PayloadNoConnection
import look.model.ui.PayloadRestart
import look.model.ui.PayloadSceneUpdate
import look.model.ui.PayloadScreenSettings
import look.model.ui.PayloadScreenshot
import look.model.ui.PayloadSleepMode
import look.model.ui.PayloadWidgetsUpdate
import look.network.NetworkManager
import look.repository.RepositoryAuthData
import look.repository.RepositoryConfig
import look.repository.RepositoryModel
import look.repository.RepositoryScreenshots
import look.repository.RepositoryStatistics
import look.utils.download.DownloadManager
import look.utils.items.ContentManager
import look.utils.items.FontManager
import look.utils.items.GraphicManager
import look.utils.items.LabelManager
import look.utils.items.SoftwareManager
import look.utils.layout.LayoutHelper
import look.utils.layout.SchedulingHelper
import look.utils.layout.StateHelper
import look.utils.profile.ProfileManager
import look.utils.screenshot.ScreenshotManager
import org.kodein.di.erased.instance

internal class LibCore : SyncListener {

  private val repositoryAuthData by kodein.instance<RepositoryAuthData>()
  private val repositoryModel by kodein.instance<RepositoryModel>()
  private val repositoryStatistics by kodein.instance<RepositoryStatistics>()
  private val repositoryScreenshot by kodein.instance<RepositoryScreenshots>()
  private val repositoryConfig by kodein.instance<RepositoryConfig>()
  private val cacheUptime by kodein.instance<CacheUptime>()

  /**
   * The holder is shared; its lookCallback is null between pause and resume, so each forward below
   * uses a null-safe call and drops the payload instead of failing.
   */
  private val lookCallback by kodein.instance<LookCallbackHolder>()

  private val scheduleHelper by kodein.instance<SchedulingHelper>()
  private val layoutHelper by kodein.instance<LayoutHelper>()
  private val syncUtil by kodein.instance<SyncUtil>()
  private val pushUpdateUtil by kodein.instance<PushUpdateUtil>()
  private val eventBus by kodein.instance<EventBus>()
  private val initHelper by kodein.instance<InitializationHelper>()
  private val coroutineHelper by kodein.instance<CoroutineUtil>()
  private val contentManager by kodein.instance<ContentManager>()
  private val graphicManager by kodein.instance<GraphicManager>()
  private val fontManager by kodein.instance<FontManager>()
  private val stateHelper by kodein.instance<StateHelper>()
  private val profileManager by kodein.instance<ProfileManager>()
  private val screenshotManager by kodein.instance<ScreenshotManager>()
  private val networkManager by kodein.instance<NetworkManager>()
  private val downloadMgr by kodein.instance<DownloadManager>()
  private val swManager by kodein.instance<SoftwareManager>()
  private val labelManager by kodein.instance<LabelManager>()
  private val diskUtil by kodein.instance<DiskUtil>()

  /**
   * Listeners are registered when the object is constructed, before init() runs.
   */
  init {
    eventBus.run {
      addListener(Events.MsgOfflineMode) {
        // Offline reports whether initialization is done. Back online, an uninitialized device
        // reruns checkState; otherwise it marks the network up and requests a sync with both flags
        // true, in the same argument order doSyncData uses for profile and schedule.
        if (stateHelper.offlineMode) {
          lookCallback.lookCallback
            ?.onCallback(PayloadNoConnection(stateHelper.isInitialized()))
        } else {
          if (!stateHelper.isInitialized()) {
            checkState()
          } else {
            networkManager.updateNWState(true)
            syncUtil.startSyncIfNeeded(SyncConfig(true, true))
          }
        }
      }

      // Both messages rerun checkState, which reads noMoney and deviceBlocked from stateHelper and
      // shows the blocked screen if either is set.
      addListener(Events.MsgNoMoney) { checkState() }
      addListener(Events.MsgDeviceBlocked) { checkState() }
      // The device being gone wipes stored data and restarts initialization through handleGone.
      addListener(Events.MsgDeviceGone) { handleGone() }
      addListener(Events.MsgActivationStatusUpdate) {
        // These casts throw ClassCastException inside the listener if a message carries another
        // payload type.
        lookCallback.lookCallback?.onCallback(it as PayloadInitialization)
      }
      addListener(Events.MsgSleepMode) {
        // Schedule, layout and downloads change before the UI receives the same payload.
        doSleepMode(it as PayloadSleepMode)
        lookCallback.lookCallback?.onCallback(it)
      }

      addListener(Events.MsgRestrictDownload) {
        // The restriction flag is read from stateHelper: while restricted, downloads are dropped,
        // otherwise restarted.
        if (stateHelper.isDownloadRestricted()) {
          downloadMgr.resetDownloadAsync()
        } else {
          downloadMgr.restartDownload()
        }
      }

      addListener(Events.MsgSilentMode) {
        lookCallback.lookCallback
          ?.onCallback(PayloadScreenSettings())
      }
      addListener(Events.MsgRestart) { lookCallback.lookCallback?.onCallback(it as PayloadRestart) }
      addListener(Events.MsgScreenshot) {
        lookCallback.lookCallback?.onCallback(it as PayloadScreenshot)
      }
      addListener(Events.MsgContentShow) {
        lookCallback.lookCallback?.onCallback(it as PayloadSceneUpdate)
      }
      addListener(Events.MsgContentUpdate) {
        lookCallback.lookCallback?.onCallback(it as PayloadContentUpdate)
      }
      addListener(Events.MsgContentSettingsUpdate) {
        lookCallback.lookCallback?.onCallback(it as PayloadContentSettingsUpdate)
      }
      addListener(Events.MsgWidgetsUpdate) {
        lookCallback.lookCallback?.onCallback(it as PayloadWidgetsUpdate)
      }
      addListener(Events.MsgLabelDataDownloadDone) {
        lookCallback.lookCallback
          ?.onCallback(PayloadLabelDataUpdate())
      }
      addListener(Events.MsgLabelDataUpdate) {
        lookCallback.lookCallback
          ?.onCallback(PayloadLabelDataUpdate())
      }
      addListener(Events.MsgDownloadProgressUpdate) {
        lookCallback.lookCallback
          ?.onCallback(it as PayloadDownloadStatus)
      }
      addListener(Events.MsgFirmwareDownloadDone) { pl ->
        pl as PayloadFirmwareDownloaded
        // prepareForFWUpdate suspends, so it runs in a coroutine; the payload reaches the callback
        // only if enough disk space is available, and otherwise nothing is reported.
        coroutineHelper.launch {
          if (prepareForFWUpdate()) {
            lookCallback.lookCallback?.onCallback(pl)
          }
        }
      }

      addListener(Events.MsgSyncData) { doSyncData(it as ServerSyncData) }
      // Socket open and close are registered with empty handlers.
      addListener(Events.MsgSocketOpened) { }
      addListener(Events.MsgSocketClosed) { }
    }
  }

  fun init() {

    Logger.log(
      LogType.Debug,
      "LibCore",
      "init(): app version = ${CacheConfig.config?.version}"
    )

    stateHelper.init()

    // Stores the start time as Unix time in the uptime cache.
    cacheUptime setTime DateTime.nowUnixLong()

    networkManager.init()
    // Passes this object to syncUtil, so onPreSync and onPostSync below receive the sync
    // callbacks.
    syncUtil.init(this)
    scheduleHelper.init()
    layoutHelper.init()
  }

  /**
   * The callback is stored before checkState, so payloads produced by the state check can reach
   * it.
   */
  fun resume(callback: ILookCallback) {
    lookCallback.lookCallback = callback
    checkState()
  }

  fun pause() {
    // The callback is cleared first, so nothing emitted during teardown reaches the departing UI.
    lookCallback.lookCallback = null
    stateHelper.saveState()
    layoutHelper.pause()
    scheduleHelper.pause()
    downloadMgr.resetDownloadAsync()
    syncUtil.resetSyncAsync()
  }

  /**
   * Selects one of three paths: uninitialized, blocked (device blocked or no money), or normal
   * processing followed by a full sync.
   */
  private fun checkState() {
    Logger.log(LogType.Debug, "LibCore", "checkState()")

    if (!stateHelper.isInitialized()) {
      Logger.log(LogType.Debug, "LibCore", "checkState(): init required")
      // On success the recursive call finds the state initialized and takes the else branch; on
      // false it stops until another event calls checkState.
      initHelper.initialization { b ->
        Logger.log(LogType.Debug, "LibCore", "checkState(): init result = $b")
        if (b) checkState()
      }
    } else {
      if (stateHelper.deviceBlocked) {
        Logger.log(LogType.Debug, "LibCore", "checkState(): device is blocked")
        handleScreenBlocked()
      } else if (stateHelper.noMoney) {
        Logger.log(LogType.Debug, "LibCore", "checkState(): no money mode")
        handleScreenBlocked()
      } else {
        // Cached data is applied before the full sync starts, so content can show before the
        // server answers.
        process()
        doSyncData(FullSync)
      }
    }
  }

  /**
   * Each step runs in a coroutine after downloads are reset. With syncProfile true and
   * syncSchedule false, startSync gets SyncConfig(true, false); with both false, no sync starts.
   */
  private fun doSyncData(syncData: ServerSyncData) {
    coroutineHelper.launch {
      downloadMgr.resetDownload()

      networkManager.updateSocket()

      if (syncData.syncSoftware) {
        swManager.checkSoftwareUpdate()
      }

      if (syncData.sendStatus) {
        pushUpdateUtil.update(UpdateType.Full)
      }

      if (syncData.syncSchedule || syncData.syncProfile) {
        syncUtil.startSync(SyncConfig(syncData.syncProfile, syncData.syncSchedule))
      }
    }
  }

  override fun onPreSync(config: SyncConfig) {
    Logger.log(tag = "LibCore", message = "onPreSync()")
  }

  override fun onPostSync(
    result: SyncResult,
    config: SyncConfig,
    model: ModelInstance
  ) {
    Logger.log(tag = "LibCore", message = "onPostSync(): config = $config; result = $result")

    // Results that arrive while the state is uninitialized, for example after handleGone reset it,
    // are ignored.
    if (!stateHelper.isInitialized()) return
    // Software update and pending screenshots are handled after a failed sync as well.
    swManager.updateSoftware()

    screenshotManager.checkPendingScreenshots()

    if (result.succeed) {

      // Plugin info is validated before the new model is stored.
      contentManager.validatePluginInfo(model.pluginInfo)

      repositoryModel.updateModel(model)

      // This downloadable set is only logged; process reads it again itself.
      val d = repositoryModel.getDownloadable()

      Logger.log(
        tag = "LibCore",
        message = "onPostSync(): content = ${d.content.size}, graphic = ${d.graphic.size}, font = ${d.fonts.size}"
      )

      labelManager.update()

      process()

      lookCallback.lookCallback?.onCallback(PayloadScreenSettings())
      pushUpdateUtil.doUpdate(UpdateType.DownloadStatus)
      // Downloads restart last, after the managers have received the new item lists from process.
      downloadMgr.restartDownload()
    }
  }

  /**
   * Timers are refreshed and each manager receives its part of the downloadable set; the display
   * is then updated or paused depending on sleep mode.
   */
  private fun process() {
    Logger.log(tag = "LibCore", message = "process()")

    profileManager.updateTimers()
    screenshotManager.updateTimers()

    val d = repositoryModel.getDownloadable()

    contentManager.updateData(d.content)
    graphicManager.updateData(d.graphic)
    fontManager.updateData(d.fonts)

    if (!stateHelper.isSleepMode()) {
      scheduleHelper.updateSchedule()
      layoutHelper.updateData()
    } else {
      scheduleHelper.pause()
      layoutHelper.pause()
      // While asleep, this posts MsgSleepMode with sleep true, the same event whose listener above
      // calls doSleepMode and forwards the payload.
      eventBus.sendInternalEvent(Events.MsgSleepMode, PayloadSleepMode(true))
    }
  }

  /**
   * Waking reruns checkState, which runs process and a full sync again.
   */
  private fun doSleepMode(payload: PayloadSleepMode) {
    if (payload.sleep) {
      scheduleHelper.pause()
      layoutHelper.pause()
      downloadMgr.resetDownloadAsync()
    } else {
      checkState()
    }
  }

  private fun handleScreenBlocked() {
    // Network, sync, push and download teardown runs in a coroutine, while the releases below run
    // at once, so PayloadDeviceBlocked can be sent before that teardown finishes.
    coroutineHelper.launch {
      networkManager.release()
      networkManager.updateSocket()
      syncUtil.resetSyncAsync()
      syncUtil.updateTimer()
      pushUpdateUtil.release()
      pushUpdateUtil.updateTimer()
      downloadMgr.resetDownloadAsync()
    }
    profileManager.release()
    screenshotManager.release()
    layoutHelper.release()
    scheduleHelper.release()

    lookCallback.lookCallback?.onCallback(PayloadDeviceBlocked())
  }

  private fun handleGone() {
    Logger.log(tag = "LibCore", message = "handleGone()")

    // Stored auth, model, statistics, screenshots and labels are cleared and every worker is
    // released before the state is reset.
    repositoryAuthData.clearAuthData()

    repositoryModel.resetData()

    repositoryStatistics.deleteStatistic()

    repositoryScreenshot.removeAll()

    networkManager.release()

    profileManager.release()
    screenshotManager.release()

    syncUtil.resetSyncAsync()

    pushUpdateUtil.release()

    downloadMgr.resetDownloadAsync()

    labelManager.clearLabel()

    layoutHelper.release()
    scheduleHelper.release()

    // The state reset comes last, so the following checkState sees an uninitialized device and
    // starts initialization again.
    stateHelper.resetState()

    checkState()
  }

  // Frees disk space for a firmware update; returns false when not enough space could be freed.
  private suspend fun prepareForFWUpdate(): Boolean {
    val cfg = repositoryConfig.data

    val reserved = cfg.reservedDiskSpaceForFWUpdate

    var free = diskUtil.freeSpace(cfg.folderConfig.rootPath)

    // With reserved 500 and free 600, the method returns true without deleting anything.
    return if (free >= reserved) {
      true
    } else {
      Logger.log(
        tag = "LibCore",
        message = "prepareForFWUpdate(): free space = $free, required to update = ${reserved - free}"
      )

      // Active downloads are reset before unused content, graphics and fonts are deleted.
      downloadMgr.resetDownload()

      val d = contentManager.deleteUnused()
      val g = graphicManager.deleteUnused()
      val f = fontManager.deleteUnused()

      Logger.log(
        tag = "LibCore",
        message = "prepareForFWUpdate(): delete unused entities -> content = $d, graphic = $g, font = $f"
      )

      // Free space is measured again only after a two-second pause.
      delay(2000)

      free = diskUtil.freeSpace(cfg.folderConfig.rootPath)
      // If space is still short, only content is deleted further, by the exact amount still
      // missing.
      if (free < reserved) {
        val required = reserved - free
        val freed = contentManager.deleteRequiredSize(required)
        Logger.log(tag = "LibCore", message = "prepareForFWUpdate(): required = $required, freed = $freed")
        // Freeing exactly the required amount is enough and returns true.
        // With reserved 500 and free 300, required is 200; freed 199 gives false and freed 200
        // gives true.
        if (freed >= required) true else {
          Logger.log(tag = "LibCore", message = "prepareForFWUpdate(): cannot free space")
          false
        }
      } else true
    }
  }
}
