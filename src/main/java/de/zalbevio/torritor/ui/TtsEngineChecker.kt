package de.zalbevio.torritor.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.billing.ui.SynchronizedLazy

class TtsEngineChecker private constructor(context: Context) {
    // Hands out checkers built with the private constructor
    companion object : SynchronizedLazy<TtsEngineChecker, Context>(::TtsEngineChecker)

    /**
     * Returns an empty list below TIRAMISU, so runChecks then reports two empty collections.
     */
    fun checks(): List<SystemCheck> {
        val checks = ArrayList<SystemCheck>()

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            checks += NotificationPermission()
        }

        return checks
    }

    fun runChecks(ctx: Context, cb: (Collection<SystemCheck>, Collection<SystemCheck>)->Unit) {
        // Each call starts a new scope that is never cancelled, and the callback runs on a Default
        // dispatcher thread, not the caller's thread.
        CoroutineScope(Dispatchers.Default).launch {
            val failed = mutableListOf<SystemCheck>()
            val ok = mutableListOf<SystemCheck>()

            withContext(Dispatchers.IO) {
                for (systemCheck in checks()) {
                    when (systemCheck.check(ctx)) {
                        SystemCheck.CheckState.Failed -> failed += systemCheck
                        SystemCheck.CheckState.Ok -> ok += systemCheck
                        else -> {
                            // other states are not collected
                        }
                    }
                }
            }

            // A check in any other state appears in neither list.
            cb(failed, ok)
        }
    }

}
