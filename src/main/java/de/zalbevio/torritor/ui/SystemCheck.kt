/*
 * Abstract system check: a subclass evaluates a condition into a CheckState, describes it as text
 * and resolves it from an Activity, and its state starts as Pending.
 */
package de.zalbevio.torritor.ui

import android.app.Activity
import android.content.Context

// ── System Checks ─────────────────────────────────────────────────────────────

abstract class SystemCheck {
  var state: CheckState = CheckState.Pending
  abstract fun check(context: Context): CheckState
  abstract fun describe(context: Context): String
  abstract fun resolve(activity: Activity)

  enum class CheckState {
    Ok, Failed, Pending
  }
}
