/*
 * Writes error and info lines both to Logcat and to a log file in the app's internal storage. The
 * file is resolved lazily once init has stored the application context, so calls made before init
 * reach only Logcat. Each file line holds time, level and message separated by tabs, and
 * LogViewerDialog splits it back into a LogEntry.
 */
package app.torritor

import android.content.Context
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DateFormat
import java.util.Date

/**
 * Adds log lines to a file in the app's internal file system, which can be displayed by
 * [LogViewerDialog].
 */
object FileLogger {
  private val dateFormat =
      DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

  private var appContext: Context? = null
  private var logFile: File? = null

  private fun formatTime(millis: Long): String {
    return dateFormat.format(Date(millis))
  }

  /**
   * Returns true when a file existed and delete was attempted, whatever delete returned; clearing
   * logFile makes the next getLogFile build the path again.
   */
  fun deleteLogFile(): Boolean {
    logFile?.let {
      if (it.exists()) {
        it.delete()
        logFile = null
        return true
      }
    }

    return false
  }

  fun getLogFile(): File? {
    if (logFile == null && appContext != null) {
      logFile = File(appContext!!.filesDir, "torritor.log")
    }

    return logFile
  }

  fun init(ctx: Context) {
    appContext = ctx.applicationContext
  }

  fun logError(errMsg: String) {
    Log.e("com.example", errMsg)
    getLogFile()?.let {
      try {
        // The file is opened in append mode and closed after each line, so every line is flushed
        // as soon as it is written.
        BufferedWriter(FileWriter(it, true)).use { logOut ->
          logOut.append(formatTime(System.currentTimeMillis()))
          logOut.append("\tError\t")
          logOut.append(errMsg)
          logOut.newLine()
        }
      } catch (e: IOException) {
        Log.e("com.example", e.message, e)
      }
    }
  }

  fun logThrowable(t: Throwable) {
    // Falls back to an empty message when the throwable carries none.
    val err = t.localizedMessage ?: t.message ?: ""
    logError(err)
  }

  fun logInfo(msg: String) {
    Log.i("com.example", msg)
    getLogFile()?.let {
      try {
        BufferedWriter(FileWriter(it, true)).use { logOut ->
          logOut.append(formatTime(System.currentTimeMillis()))
          logOut.append("\tInfo\t")
          logOut.append(msg)
          logOut.newLine()
        }
      } catch (e: IOException) {
        Log.e("com.example", e.message, e)
      }
    }
  }

  class LogEntry(val dateString: String, val type: String, val msg: String)
}
