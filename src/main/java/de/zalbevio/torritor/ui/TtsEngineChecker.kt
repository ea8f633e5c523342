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
     * Returns an empty list below TIRAMISU, so collectVoices then reports two empty collections.
     */
    fun engines(): List<SystemCheck> {
        val engines = ArrayList<SystemCheck>()

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            engines += NotificationPermission()
        }

        return engines
    }

    fun collectVoices(ctx: Context, cb: (Collection<SystemCheck>, Collection<SystemCheck>)->Unit) {
        // Each call starts a new scope that is never cancelled, and the callback runs on a Default
        // dispatcher thread, not the caller's thread.
        CoroutineScope(Dispatchers.Default).launch {
            val failed = mutableListOf<SystemCheck>()
            val ok = mutableListOf<SystemCheck>()

            withContext(Dispatchers.IO) {
                for (engine in engines()) {
                    when (engine.check(ctx)) {
                        SystemCheck.CheckState.Failed -> failed += engine
                        SystemCheck.CheckState.Ok -> ok += engine
                        else -> {
                            // other states are not collected
                        }
                    }
                }
            }

            // An engine in any other state appears in neither list.
            cb(failed, ok)
        }
    }

}
