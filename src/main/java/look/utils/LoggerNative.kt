/*
 * Writes log lines to rotating text files in one folder through a single queue consumer, and
 * prints console lines to standard out. Before init, or after stop, file messages are held in an
 * in-memory list, and init flushes that list as one message. The consumer opens a new timestamped
 * file whenever the current writer reports its limit exceeded, then trims the folder once it grows
 * past its size cap.
 */
package look.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.kodein.di.erased.instance

internal object LoggerNative {
    private const val dateFormat = "yyyy_MM_dd_HH_mm_ss"
    private var inited: AtomicBoolean = AtomicBoolean(false)
    private val consumerStarted = AtomicBoolean(false)
    private const val FOLDER_SIZE_LIMIT = 50L * 1024 * 1024//50MB
    /**
     * Once the folder exceeds 50MB, the oldest files are deleted until at least this many bytes
     * are gone.
     */
    private const val CLEAR_SIZE_LIMIT = (FOLDER_SIZE_LIMIT / 2).toLong()//25MB
    private const val LOG_FILE_LIMIT = (FOLDER_SIZE_LIMIT / 10).toLong()//5MB
    private lateinit var logFolder: String
    internal var sendQueue = BlockingQueue<String>()
    private var fileWriter: FileWriter? = null
    private val mPostponedMsgs = ArrayList<String>()
    private val coroutineHelper by kodein.instance<CoroutineUtil>()

    fun getThreadName(): String = Thread.currentThread().name
    fun init(logFolderPath: String) {
        logFolder = logFolderPath
        fileWriter = getFileWriter()
        validateLogFolderSpace()
        // compareAndSet lets only the first init launch the consumer, so a later init replaces the
        // folder and writer but reuses the same loop.
        if (consumerStarted.compareAndSet(false, true)) coroutineHelper.launch {
            sendQueue.receive { msg ->
                withContext(Dispatchers.IO) {
                    fileWriter?.writeToFile(msg.toByteArray())
                    if (fileWriter?.isLimitExceed() == true) {
                        fileWriter = getFileWriter()
                        validateLogFolderSpace()
                    }
                }
            }
        }
        // The flag is set under the same lock that logFile checks, so no message can be buffered
        // after the flush and left behind.
        synchronized(mPostponedMsgs) {
            inited.set(true)
            if (mPostponedMsgs.size > 0) {
                logFile(mPostponedMsgs.joinToString(""))
            }
            mPostponedMsgs.clear()
        }
    }

    fun stop() {
        inited.set(false)
        // Queued messages that reach the consumer while the writer is null are skipped by the safe
        // call.
        fileWriter = null
    }

    fun logFile(message: String) {
        synchronized(mPostponedMsgs) {
            if (!inited.get()) {
                mPostponedMsgs.add(message)
                return
            }
        }
        coroutineHelper.launch {
            sendQueue.send(message)
        }
    }

    fun logConsole(tag: String, log: String) {
        val message = "$tag: $log"
        java.lang.System.out.print(message)
    }

    internal fun getFileWriter(): FileWriter {
        val fileName = "$logFolder${File.separator}log_${getDateString()}.txt"
        return FileWriter(fileName, LOG_FILE_LIMIT)
    }

    internal fun validateLogFolderSpace() {
        val logsFolderFile = File(logFolder)
        val folderSize = getFolderSize(logsFolderFile)
        if (folderSize > FOLDER_SIZE_LIMIT) removeOldFiles(logsFolderFile)
    }

    private fun getDateString(): String {
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        return sdf.format(Date())
    }

    private fun getFolderSize(directory: File): Long {
        // Sums file lengths through subfolders recursively; a directory whose listing returns null
        // counts as 0.
        return directory.listFiles()?.sumOf { file ->
            if (file.isFile) {
                file.length()
            } else {
                getFolderSize(file)
            }
        } ?: 0
    }

    private fun removeOldFiles(directory: File) {
        var removedFilesSize: Long = 0
        directory.listFiles()?.let { files ->

            if (files.size > 1) files.sortBy { it.lastModified() }

            for (file in files) {
                if (file.isFile) {
                    removedFilesSize += file.length()
                    file.delete()
                }

                if (removedFilesSize >= CLEAR_SIZE_LIMIT) break
            }
        }
    }

}
