/*
 * Turns raw server commands into typed Command objects and carries each one out. The Parser
 * companion maps a command string to a Command, decoding the JSON payload for the commands that
 * carry one. handleCommand then branches on the concrete type and either calls a manager or posts
 * an internal event on the event bus. Some branches run inside coroutines launched through
 * CoroutineUtil and the rest run on the caller's thread. Several config and log branches finish by
 * posting a restart event.
 */
package look.utils.commands

import look.model.Command
import look.model.CommandAction
import look.model.CommandActionData
import look.model.CommandDeleteConfig
import look.model.CommandDeleteLogs
import look.model.CommandDeleteUnusedContent
import look.model.CommandGetLogs
import look.model.CommandInternalUpgrade
import look.model.CommandRAW
import look.model.CommandReloadContent
import look.model.CommandReloadContentData
import look.model.CommandRestart
import look.model.CommandRestartData
import look.model.CommandScreenshot
import look.model.CommandScreenshotData
import look.model.CommandSendConfig
import look.model.CommandSyncAll
import look.model.CommandSyncContent
import look.model.CommandSyncProfile
import look.model.CommandSyncSchedule
import look.model.CommandSyncWidget
import look.model.CommandType
import look.model.CommandUpdateConfig
import look.model.CommandUpdateConfigData
import look.model.Events
import look.model.ServerSyncData
import look.model.ui.PayloadFirmwareDownloaded
import look.model.ui.PayloadRestart
import look.network.util.JsonUtil
import look.utils.CoroutineUtil
import look.utils.EventBus
import look.utils.Logger
import look.utils.RawConfigManager
import look.utils.download.DownloadManager
import look.utils.items.ContentManager
import look.utils.items.FontManager
import look.utils.items.GraphicManager
import look.utils.kodein
import look.utils.layout.LayoutHelper
import look.utils.logs.LogManager
import look.utils.screenshot.ScreenshotManager
import look.utils.socket.SocketManager

import org.kodein.di.erased.instance

private const val TAG = "CommandHandler"

class CommandHandler {

    /**
     * Every collaborator is a property delegated to the shared kodein container, so the class has
     * no constructor dependencies and can be built with no arguments.
     */
    private val socketManager: SocketManager by kodein.instance()
    private val contentManager: ContentManager by kodein.instance()
    private val graphicManager: GraphicManager by kodein.instance()
    private val fontManager: FontManager by kodein.instance()
    private val layoutHelper: LayoutHelper by kodein.instance()
    private val eventBus: EventBus by kodein.instance()
    private val coroutineHelper: CoroutineUtil by kodein.instance()
    private val screenshotManager: ScreenshotManager by kodein.instance()
    private val downloadManager: DownloadManager by kodein.instance()
    private val logManager: LogManager by kodein.instance()

    /**
     * Returns as soon as the matching branch has started, so work inside launched coroutines may
     * still be running. The when is used as a statement, so a Command subtype with no branch is
     * silently ignored.
     */
    fun handleCommand(command: Command) {
        Logger.log(tag = TAG, message = "handleCommand() -> $command")

        when (command) {
            is CommandSyncAll -> {
                // Each sync command asks for a different subset of data: SyncAll requests every
                // part, widget sync only the profile part.
                eventBus.sendInternalEvent(Events.MsgSyncData, ServerSyncData(syncSoftware = true, syncProfile = true, syncSchedule = true, sendStatus = true))
            }
            is CommandSyncSchedule, is CommandSyncProfile, is CommandSyncContent -> {
                // These three command types all trigger the same request, profile plus schedule,
                // without software sync or status reporting.
                eventBus.sendInternalEvent(Events.MsgSyncData, ServerSyncData(syncProfile = true, syncSchedule = true))
            }
            is CommandSyncWidget -> {
                eventBus.sendInternalEvent(Events.MsgSyncData, ServerSyncData(syncProfile = true))
            }
            is CommandRestart -> {
                // The flag is true only when type equals "soft" exactly; "Soft", "hard" or any
                // other value gives false.
                eventBus.sendInternalEvent(Events.MsgRestart, PayloadRestart(command.data.type == "soft"))
            }
            is CommandScreenshot -> {
                coroutineHelper.launch {
                    screenshotManager.makeScreenshot(command.data.screenshotId)
                }
            }
            is CommandUpdateConfig -> {
                coroutineHelper.launch {
                    // A restart is posted only when updateRawData returns true; on false the
                    // config call ends with no further event.
                    if (RawConfigManager.updateRawData(command.data.config)) {
                        eventBus.sendInternalEvent(Events.MsgRestart, PayloadRestart())
                    }
                }
            }
            is CommandDeleteConfig -> {
                // Runs synchronously and always restarts, with no check on whether anything was
                // deleted.
                RawConfigManager.deleteRawData()
                eventBus.sendInternalEvent(Events.MsgRestart, PayloadRestart())
            }
            is CommandSendConfig -> {
                // When no raw config is stored, an empty string is sent in place of null.
                socketManager.sendConfig(RawConfigManager.getRawData() ?: "")
            }
            is CommandReloadContent -> {
                // A present id reloads just that content item and passes the download restart as
                // its callback. A null id reloads content, graphics and fonts in that order and
                // then restarts downloads directly.
                val id = command.data._id
                if (id != null) {
                    contentManager.reload(id) {
                        downloadManager.restartDownload()
                    }
                } else {
                    contentManager.reload()
                    graphicManager.reload()
                    fontManager.reload()
                    downloadManager.restartDownload()
                }
            }
            is CommandDeleteUnusedContent -> {
                // The three deleteUnused results are only written to the log and are not reported
                // back to the server.
                val deletedContent = contentManager.deleteUnused()
                val deletedGraphic = graphicManager.deleteUnused()
                val deletedFont = fontManager.deleteUnused()
                Logger.log(tag = TAG, message = "delete unused entities -> content = $deletedContent, graphic = $deletedGraphic, font = $deletedFont")
            }
            is CommandAction -> {
                layoutHelper.onAction(command.data.actionId, command.data.modifiedProperties)
            }
            is CommandGetLogs -> {
                coroutineHelper.launch {
                    logManager.sendLogs()
                }
            }
            is CommandDeleteLogs -> {
                // Both calls share one coroutine, so the restart event is posted only after
                // deleteLogs has returned.
                coroutineHelper.launch {
                    logManager.deleteLogs()
                    eventBus.sendInternalEvent(Events.MsgRestart, PayloadRestart())
                }
            }
            is CommandInternalUpgrade -> eventBus.sendInternalEvent(Events.MsgFirmwareDownloadDone, PayloadFirmwareDownloaded(command.path))
        }
    }

    /**
     * Named companion, so callers use CommandHandler.parse(raw) without an instance.
     */
    companion object Parser {
        private val jsonUtil: JsonUtil by kodein.instance()

        /**
         * Returns null for an unrecognised command string, and for Restart, Screenshot,
         * UpdateConfig or Action when fromJson yields null for the payload. InternalUpgrade is
         * never produced here, so that command reaches handleCommand only from other code.
         */
        fun parse(raw: CommandRAW): Command? {
            return when (raw.command) {
                CommandType.SyncAll.value -> CommandSyncAll()
                CommandType.SyncSchedule.value -> CommandSyncSchedule()
                CommandType.SyncProfile.value -> CommandSyncProfile()
                CommandType.SyncContent.value -> CommandSyncContent()
                CommandType.SyncWidget.value -> CommandSyncWidget()
                // For example, a payload that decodes to null makes this branch, and parse, return
                // null, so no restart happens.
                CommandType.Restart.value -> jsonUtil.fromJson(CommandRestartData.serializer(), raw.commandData)?.let { CommandRestart(it) }
                CommandType.Screenshot.value -> jsonUtil.fromJson(CommandScreenshotData.serializer(), raw.commandData)?.let { CommandScreenshot(it) }
                CommandType.UpdateConfig.value -> jsonUtil.fromJson(CommandUpdateConfigData.serializer(), raw.commandData)?.let { CommandUpdateConfig(it) }
                CommandType.DeleteConfig.value -> CommandDeleteConfig()
                CommandType.SendConfig.value -> CommandSendConfig()
                // Unlike the other payload commands, a ReloadContent whose payload decodes to null
                // is never dropped. It falls back to empty data, whose null id makes handleCommand
                // reload everything.
                CommandType.ReloadContent.value -> jsonUtil.fromJson(CommandReloadContentData.serializer(), raw.commandData)?.let { CommandReloadContent(it) }
                                                   ?: CommandReloadContent(CommandReloadContentData())
                CommandType.DeleteUnusedContent.value -> CommandDeleteUnusedContent()
                CommandType.Action.value -> jsonUtil.fromJson(CommandActionData.serializer(), raw.commandData)?.let { CommandAction(it) }
                CommandType.GetLogs.value -> CommandGetLogs()
                CommandType.DeleteLogs.value -> CommandDeleteLogs()
                else -> null
            }
        }
    }
}
