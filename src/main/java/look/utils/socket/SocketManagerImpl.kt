/*
 * Keeps one socket connection to the server open and identified, and relays content, config and
 * command-response messages over it. Most public calls only put a MsgData into bQueue, and the
 * receiver started by init passes each one to doUpdateSocket, doChangeNWState or send. Connection
 * state moves from closed to opened in onSocketOpen, then to identified on MessageAccepted, and
 * send drops any message the current state does not allow. A 60 000 ms open timer and a 60 000 ms
 * identification timer restart the socket if either step stalls. The mutex serializes
 * doUpdateSocket, and queued messages are handled only once init has been called.
 */
package look.utils.socket

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import look.data.memorycache.CacheConfig
import look.model.CommandRAW
import look.model.SocketMessage
import look.model.SocketMessageCommand
import look.model.SocketMessageCommandResponseInfo
import look.model.SocketMessageContentEnd
import look.model.SocketMessageContentStart
import look.model.SocketMessageCurrentConfig
import look.model.SocketMessageCurrentContent
import look.model.SocketMessageIdentification
import look.model.SocketMessageTypeClient
import look.model.SocketMessageTypeServer
import look.network.util.JsonUtil
import look.repository.RepositoryAuthData
import look.utils.BlockingQueue
import look.utils.CoroutineUtil
import look.utils.LogType
import look.utils.Logger
import look.utils.Timer
import look.utils.commands.CommandHandler
import look.utils.kodein
import look.utils.layout.StateHelper
import org.kodein.di.erased.instance

class SocketManagerImpl : SocketManager {
    private var socket: CoreSocket? = null
    private val repositoryAuthData: RepositoryAuthData by kodein.instance()
    internal val jsonUtil: JsonUtil by kodein.instance()
    private val commandHandler: CommandHandler by kodein.instance()
    internal val coroutineHelper: CoroutineUtil by kodein.instance()
    private val stateHelper: StateHelper by kodein.instance()
    private val bQueue = BlockingQueue<MsgData>()
    private val socketOpenTimer = Timer()
    private val socketIdentificationTimer = Timer()
    /**
     * Set to opened in onSocketOpen and to identified on MessageAccepted; closeSocket resets it to
     * closed, and send uses it to decide what may go out.
     */
    private var socketState: SocketState = SocketState.closed
    private val socketListener = ListenerSocket()
    /**
     * Last known network availability, assumed available until updateNWState reports otherwise;
     * doUpdateSocket will not open a socket while it is false.
     */
    private var nwState = true
    /**
     * Held for the whole of doUpdateSocket so two concurrent updates cannot both find socket ==
     * null and open two sockets.
     */
    private val mutex = Mutex()

    override fun init() {
        coroutineHelper.launch {
            // Each queued MsgData is dispatched by its type; an entry whose data has the wrong
            // type, such as a non-Boolean UpdateNWState, is dropped without logging.
            bQueue.receive {
                when (it.type) {
                    MsgType.UpdateSocket -> doUpdateSocket()

                    MsgType.UpdateNWState -> if (it.data is Boolean) doChangeNWState(it.data)

                    MsgType.SendCurrentContent -> {
                        if (it.data is String) {
                            send(
                                SocketMessageTypeClient.CurrentContent,
                                jsonUtil.toJson(SocketMessageCurrentContent.serializer(), SocketMessageCurrentContent(it.data))
                            )
                        }
                    }

                    MsgType.SendContentStart -> {
                        if (it.data is String) {
                            send(
                                SocketMessageTypeClient.ContentStart,
                                jsonUtil.toJson(SocketMessageContentStart.serializer(), SocketMessageContentStart(it.data))
                            )
                        }
                    }

                    MsgType.SendContentEnd -> {
                        if (it.data is String) {
                            send(
                                SocketMessageTypeClient.ContentEnd,
                                jsonUtil.toJson(SocketMessageContentEnd.serializer(), SocketMessageContentEnd(it.data))
                            )
                        }
                    }

                    MsgType.SendCurrentConfig -> {
                        if (it.data is String) {
                            send(
                                SocketMessageTypeClient.CurrentConfig,
                                jsonUtil.toJson(SocketMessageCurrentConfig.serializer(), SocketMessageCurrentConfig(it.data))
                            )
                        }
                    }
                }
            }
        }
    }

    override fun updateSocket() = coroutineHelper.launch { bQueue.send(MsgData(MsgType.UpdateSocket)) }

    override fun updateNWState(state: Boolean) = coroutineHelper.launch { bQueue.send(MsgData(MsgType.UpdateNWState, state)) }

    /**
     * Ensures that the socket is closed before executing the provided suspend callback.
     *
     * @param block A suspend lambda function to execute once the socket is confirmed to be closed.
     */
    override fun closeSocket(block: suspend () -> Unit) {
        coroutineHelper.launch {
            // The state is set to closed first, so send calls made after this point return early
            // instead of writing to the socket being closed.
            socketState = SocketState.closed
            socket?.close()
            socket = null
            stopTimers()
            // block runs only after the socket reference is cleared, which lets the doUpdateSocket
            // call in doRestartSocket take the closed branch and open a new socket.
            block()
        }
    }

    override fun sendCurrentContent(currentContentId: String) {
        coroutineHelper.launch {
            delay(1000)
            bQueue.send(MsgData(MsgType.SendCurrentContent, currentContentId))
        }
    }
    override fun sendContentStart(currentContentId: String) = coroutineHelper.launch { bQueue.send(MsgData(MsgType.SendContentStart, currentContentId)) }

    override fun sendContentEnd(currentContentId: String) = coroutineHelper.launch { bQueue.send(MsgData(MsgType.SendContentEnd, currentContentId)) }

    override fun sendConfig(currentConfig: String) = coroutineHelper.launch { bQueue.send(MsgData(MsgType.SendCurrentConfig, currentConfig)) }

    internal suspend fun doUpdateSocket() {
        // Nothing is opened until the state helper is initialized and a device ID is known, since
        // identification needs that ID.
        if (!stateHelper.isInitialized()) return
        val deviceID = repositoryAuthData.deviceID ?: return

        mutex.withLock {
            when (socketState) {
                SocketState.closed -> {
                    // A return inside the inline withLock leaves doUpdateSocket and releases the
                    // lock.
                    if (!nwState) {
                        log("doUpdateSocket(): No network")
                        return
                    }
                    // While the state is still closed, a non-null socket means one was created but
                    // onSocketOpen has not fired yet; creating another would leave two
                    // connections.
                    if (socket != null) {
                        log("doUpdateSocket(): Waiting for opening")
                        return
                    }
                    stopTimers()
                    val socket = CoreSocket(CacheConfig.data.socketUrl, socketListener)
                    socket.open()
                    // If onSocketOpen does not stop this timer within 60 000 ms, the socket is
                    // restarted through closeSocket and a fresh doUpdateSocket.
                    socketOpenTimer.start((60 * 1000).toLong()) {
                        this.log("Socket open timer expired")
                        coroutineHelper.launch { doRestartSocket() }
                    }
                    this.socket = socket
                }
                else -> {
                    if (!nwState) {
                        log("doUpdateSocket(): No network, closing socket")
                        // closeSocket does its work in a launched coroutine, so the state may
                        // still be opened or identified when this returns.
                        closeSocket()
                        return
                    }
                    stopTimers()
                    // Example: after onSocketOpen sets opened and calls doUpdateSocket, this
                    // branch finds the socket and sends the identification; an already identified
                    // socket that reaches here is identified again.
                    if (socket != null) {
                        doMakeIdentification(deviceID)
                    } else {
                        // This restart is called while the lock is held; because closeSocket runs
                        // its block inside coroutineHelper.launch, the nested doUpdateSocket waits
                        // for the lock instead of re-entering it, since Mutex is not reentrant.
                        doRestartSocket()
                    }
                }
            }
        }
    }

    private suspend fun doMakeIdentification(deviceId: String) {
        val jsonObjectString = jsonUtil.toJson(SocketMessageIdentification.serializer(), SocketMessageIdentification(deviceId))
        send(SocketMessageTypeClient.Identification, jsonObjectString)

        // Stopped when the server answers MessageAccepted; otherwise the socket is restarted after
        // 60 000 ms.
        socketIdentificationTimer.start((60 * 1000).toLong()) {
            log("Socket identification timer expired")
            coroutineHelper.launch { doRestartSocket() }
        }
    }

    /**
     * Closes everything, then reruns doUpdateSocket, which finds the state closed and socket null
     * and opens a new connection if network and device ID allow.
     */
    internal suspend fun doRestartSocket() {
        closeSocket {
            doUpdateSocket()
        }
    }

    internal suspend fun doChangeNWState(state: Boolean) {
        // A repeated report still matters: a repeated true while closed retries the connection,
        // for example after doUpdateSocket returned early because state was not initialized or no
        // device ID existed.
        if (nwState == state) {
            if (nwState && socketState == SocketState.closed) {
                doUpdateSocket()
            }
            return
        }

        log("Network state changed: prev $nwState, new $state ")
        nwState = state
        if (nwState) {
            doUpdateSocket()
        } else {
            closeSocket()
        }
    }

    private fun stopTimers() {
        socketOpenTimer.stop()
        socketIdentificationTimer.stop()
    }

    internal suspend fun send(
        messageType: SocketMessageTypeClient,
        data: JsonElement? = null,
    ) {
        // Until the server accepts the identification, only the identification message goes out
        when (socketState) {
            SocketState.closed -> {
                return
            }
            SocketState.opened -> {
                if (messageType != SocketMessageTypeClient.Identification) return
            }
            SocketState.identified -> { }
        }

        // The payload is wrapped in SocketMessage with the type's message string, turned into text
        // and passed through socketFormat; if socket is null the text is dropped.
        val sendText = jsonUtil.toJson(
                SocketMessage.serializer(),
                SocketMessage(type = messageType.message, data = data))
                .toString()
                .socketFormat()

        socket?.sendMsg(sendText)
    }

    internal inner class ListenerSocket : SocketListener {
        override suspend fun onSocketOpen() {
            // Stops the open timer; calling doUpdateSocket in the opened state then sends the
            // identification and starts the identification timer.
            stopTimers()
            socketState = SocketState.opened
            doUpdateSocket()
        }

        /**
         * Any socket error closes and reopens the connection.
         */
        override suspend fun onSocketError() = doRestartSocket()

        override suspend fun onSocketMsg(text: String) {
            if (text.isEmpty()) return

            log(text)
            try {
                // A message whose type matches none of the branches below is ignored.
                val socketMessage: SocketMessage = jsonUtil.parse(SocketMessage.serializer(), text)

                val type = socketMessage.type
                when {
                    type == SocketMessageTypeServer.MessageAccepted.message -> {
                        // Stops the identification timer; from here on send lets every message
                        // type through.
                        stopTimers()
                        socketState = SocketState.identified
                    }
                    type == SocketMessageTypeServer.Command.message -> {
                        val socketMessageCommand = jsonUtil.fromJson(SocketMessageCommand.serializer(), socketMessage.data)

                        if (socketMessageCommand != null) {
                            // A command that parses to null is neither handled nor acknowledged;
                            // otherwise the reply carries the server's commandId.
                            CommandHandler.Parser.parse(CommandRAW(socketMessageCommand.command, socketMessageCommand.commandData))
                                ?.let {
                                    commandHandler.handleCommand(it)
                                    val dataToSend = jsonUtil.toJson(SocketMessageCommandResponseInfo.serializer(), SocketMessageCommandResponseInfo("command", socketMessageCommand.commandId))
                                    send(SocketMessageTypeClient.CommandResponse, dataToSend)
                                }
                        }
                    }
                    type == SocketMessageTypeServer.HeartBeat.message -> {
                        return
                    }
                    type == SocketMessageTypeServer.Error.message -> {
                        // Server errors and server-requested closes both restart the connection.
                        doRestartSocket()
                    }
                    type == SocketMessageTypeServer.ServerCloseConnection.message -> {
                        doRestartSocket()
                    }
                }
            } catch (ex: Exception) {
                // Null-data and serialization failures are logged with the message text, and any
                // other exception is logged as well.
                when (ex) {
                    is NullPointerException -> {
                        log("json error data null: $text")
                    }
                    is SerializationException -> {
                        log("json error:  $text : $ex")
                    }
                    else -> {
                        log("socket message error: $text : $ex")
                    }
                }
            }
        }
    }

    /**
     * All output from this class goes to the Socket log type under the SocketManager tag.
     */
    internal fun log(message: String) {
        Logger.log(LogType.Socket, "SocketManager", message)
    }
}
