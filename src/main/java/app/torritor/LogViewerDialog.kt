/*
 * Shows the log file's entries in a dialog list. onCreateView inflates the layout and starts
 * LogLoader, which reads and parses the file off the main thread. The loader then attaches a
 * LogEntryAdapter in onPostExecute. Until that happens, or if no line parses, the list shows its
 * empty view.
 */
package app.torritor

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.res.LayoutIds
import app.res.ViewIds
import java.io.BufferedReader
import java.io.FileReader

class LogViewerDialog : DialogFragment() {
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?,
  ): View {
    val view = inflater.inflate(LayoutIds.log_dialog, container, false)
    val list = view.findViewById<ListView>(android.R.id.list)
    list.emptyView = view.findViewById(android.R.id.empty)
    // The list has no adapter until the loader finishes, so the empty view shows in the meantime.
    LogLoader(list, this).execute()
    return view
  }

  class LogEntryAdapter(
      ctx: Context,
      data: ArrayList<FileLogger.LogEntry>,
      private val inflater: LayoutInflater,
  ) : ArrayAdapter<FileLogger.LogEntry>(ctx, -1, data) {

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
      // A fresh row is inflated on every call, and convertView is not reused.
      val view = inflater.inflate(LayoutIds.log_entry, parent, false)
      val date = view.findViewById<TextView>(ViewIds.log_date)
      val type = view.findViewById<TextView>(ViewIds.log_type)
      val msg = view.findViewById<TextView>(ViewIds.log_message)

      getItem(position)?.let {
        date.text = it.dateString
        type.text = it.type
        msg.text = it.msg
      }

      return view
    }
  }

  class LogLoader(
      private val listView: ListView,
      private val dialog: LogViewerDialog,
  ) : AsyncTask<Void?, Void?, ArrayList<FileLogger.LogEntry>>() {
    override fun doInBackground(vararg params: Void?): ArrayList<FileLogger.LogEntry> {
      val entries = ArrayList<FileLogger.LogEntry>()
      val logFile = FileLogger.getLogFile()
      // A missing file, or one that is not yet resolved because init has not run, yields an empty
      // list.
      if (logFile?.exists() == true) {
        BufferedReader(FileReader(logFile)).use { reader ->
          for (line in reader.lineSequence()) {
            // A line of time, "Error" and "boom" separated by tabs gives three parts. Lines with
            // fewer than three fields are skipped, and any text after a third tab is dropped.
            val parts = line.split('\t')
            if (parts.size > 2) {
              entries.add(FileLogger.LogEntry(parts[0], parts[1], parts[2]))
            }
          }
        }
      }
      return entries
    }

    override fun onPostExecute(result: ArrayList<FileLogger.LogEntry>) {
      super.onPostExecute(result)
      // Runs on the main thread; a dialog detached by then has no context and gets no adapter.
      if (!dialog.isAdded) return
      // Takes the dialog's context and its activity's inflater, both present while the dialog is
      // added.
      listView.adapter = LogEntryAdapter(
          dialog.context!!,
          result,
          dialog.activity!!.layoutInflater,
      )
    }
  }
}
