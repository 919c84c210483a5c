/*
 * Connects to a "host:port" TCP address and exchanges '|'-terminated text messages with it. open()
 * launches a coroutine that creates the socket, reader and writer, notifies the listener, then
 * starts a receive job and a send job. If connecting fails, those fields stay null and no job
 * starts. The receive job passes each message to the listener, while sendMsg only queues a string
 * for the send job to write and flush. close() drops the listener before cancelling both jobs and
 * closing the socket.
 */
package look.utils.socket

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.Socket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import look.utils.BlockingQueue
import look.utils.CoroutineUtil
import look.utils.LogType
import look.utils.Logger
import look.utils.kodein

import org.kodein.di.erased.instance

class CoreSocket(val url: String, var listener: SocketListener?) {
    private var receiveJob: Job? = null
    private var sendJob: Job? = null
    private val sendQueue = BlockingQueue<String>()
    private val coroutineHelper: CoroutineUtil by kodein.instance<CoroutineUtil>()
    private var socket: Socket? = null
    private var input: BufferedReader? = null
    private var output: OutputStreamWriter? = null
    suspend fun open() {
        coroutineHelper.launch {
            log("connect address: ${url}")
            val parts = url.split(":")
            try {
                val (address, port) = parts
                val s = Socket(address, port.toInt())
                input = BufferedReader(InputStreamReader(s.getInputStream()))
                output = OutputStreamWriter(s.getOutputStream())
                socket = s
            } catch (e: Exception) {
                log("cannot open socket")
                return@launch
            }
            // Called only after a successful connect and before either job starts.
            listener?.onSocketOpen()
            receiveJob = coroutineHelper.launchJob {
                log("start receiving")
                try {
                    withContext(Dispatchers.IO) {
                        while (true) {
                            // When nothing is ready, one character is peeked so that the end of
                            // the stream is noticed; close() ends a read that is waiting.
                            if (input?.ready() == true) {
                                input?.let { i ->
                                    if (i.ready()) {
                                        readStream(i).let {
                                            log("receive msg = $it")
                                            listener?.onSocketMsg(it.cutEnd())
                                        }
                                    }
                                }
                            } else {
                                input?.let { i ->
                                    i.mark(1)
                                    // reset() puts the peeked character back so that the next
                                    // readStream sees it.
                                    if (i.read() == -1) throw IOException("end of stream")
                                    i.reset()
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    log("stop receiving")
                    listener?.onSocketError()
                }
            }
            // Each queued string is written unchanged, so callers must add the '|' terminator; a
            // write failure is reported inside the handler for that one message.
            sendJob = coroutineHelper.launchJob {
                sendQueue.receive {
                    try {
                        withContext(Dispatchers.IO) {
                            output?.write(it)
                            output?.flush()
                        }
                    } catch (e: IOException) {
                        log("stop sending")
                        listener?.onSocketError()
                    }
                }
            }
        }
    }

    // Reads one message up to the '|' (124) terminator, or up to the end of the stream.
    @Throws(IOException::class)
    internal fun readStream(input: BufferedReader): String {
        // Reads character by character: for "ab|cd|" it returns "ab", then "cd" on the next call,
        // and "" if the stream has already ended.
        var i = input.read()
        var s = ""
        while (i != 124 && i != -1) {
            s += i.toChar()
            i = input.read()
        }
        return s
    }

    suspend fun sendMsg(msg: String) {
        log("send msg = $msg")
        sendQueue.send(msg)
    }

    suspend fun close() {
        log("socket closed")
        // Cleared first so that an IOException raised in the receive loop by closing the socket
        // reaches no listener.
        listener = null
        receiveJob?.cancel()
        sendJob?.cancel()
        socket?.close()
    }

    private fun log(message: String) {
        Logger.log(LogType.Socket, "CoreSocket", message)
    }
}
