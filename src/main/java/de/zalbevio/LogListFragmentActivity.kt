/*
 * Shows a LogViewerDialog fragment as the whole screen and adds a menu action that deletes the log
 * file through FileLogger. A toast appears only when deleteLogFile reports success.
 */
package de.zalbevio

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.torritor.FileLogger
import app.torritor.LogViewerDialog

class LogListFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so replacing again would build a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, LogViewerDialog()).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, 0, 0, "Delete Log").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Id 0 is the id given to the delete item in onCreateOptionsMenu.
        if (item.itemId == 0) {
            if (FileLogger.deleteLogFile()) {
                Toast.makeText(this, "Log file deleted", Toast.LENGTH_SHORT).show()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
