/*
 * Turns broadcasts sent inside the app into command objects and hands each one to the injected
 * CommandHandler. A caller must call register before any broadcast can arrive, and later call
 * unregister with the same context. Only actions added to the filter reach onReceive. Some actions
 * carry a string extra: action and upgrade broadcasts without theirs are dropped, while
 * reload-content passes a missing id on as null.
 */
package look.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

import look.model.CommandAction
import look.model.CommandActionData
import look.model.CommandInternalUpgrade
import look.model.CommandReloadContent
import look.model.CommandReloadContentData
import look.model.CommandRestart
import look.model.CommandRestartData
import look.model.CommandSyncAll
import look.utils.commands.CommandHandler

import org.kodein.di.erased.instance

class InternalCmdReceiver: BroadcastReceiver() {
    /**
     * Each action string has to appear both in the filter and in a branch of onReceive. The
     * shorter values are extra keys read with getStringExtra.
     */
    private val actionCmdRestart = "hk.norlelor.look_core.cmd.RESTART"
    private val actionCmdSync = "hk.norlelor.look_core.cmd.SYNC"
    private val actionCmdReloadContent = "hk.norlelor.look_core.cmd.RELOAD_CONTENT"
    private val actionCmdReloadContentId = "CONTENT_ID"
    private val actionCmdUpgrade = "hk.norlelor.look_core.cmd.UPGRADE"
    private val actionCmdUpgradePath = "PATH"
    private val actionCmdAction = "hk.norlelor.look_core.cmd.ACTION"
    private val actionCmdActionId = "ACTION_ID"

    private val commandHandler: CommandHandler by kodein.instance()
    /**
     * An action missing from this filter never reaches onReceive, even if a branch below handles
     * it.
     */
    private val intentFilter = IntentFilter().apply {
        addAction(actionCmdRestart)
        addAction(actionCmdSync)
        addAction(actionCmdReloadContent)
        addAction(actionCmdAction)
        addAction(actionCmdUpgrade)
    }

    fun register(context: Context) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(context, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun unregister(context: Context) {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A matched action implies a non-null intent
        when (intent?.action) {
            actionCmdSync -> commandHandler.handleCommand(CommandSyncAll())
            // Every restart asks for "soft" mode and reads no extra.
            actionCmdRestart -> commandHandler.handleCommand(CommandRestart(CommandRestartData("soft")))
            actionCmdReloadContent -> {
                // A missing CONTENT_ID is passed on as null instead of dropping the command.
                commandHandler.handleCommand(CommandReloadContent(CommandReloadContentData(intent!!.getStringExtra(actionCmdReloadContentId))))
            }
            actionCmdAction -> {
                val actionId = intent!!.getStringExtra(actionCmdActionId)
                // A broadcast without ACTION_ID is ignored and gives no error.
                if (actionId != null) {
                    commandHandler.handleCommand(CommandAction(CommandActionData(actionId)))
                }
            }
            actionCmdUpgrade -> {
                val path = intent!!.getStringExtra(actionCmdUpgradePath)
                if (path != null) {
                    commandHandler.handleCommand(CommandInternalUpgrade(path))
                }
            }
        }
    }
}
