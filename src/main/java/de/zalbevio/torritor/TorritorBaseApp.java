/*
 * Abstract application base that extends PrefsApplication with licensing hooks and holds no state
 * or logic of its own, so a concrete subclass supplies binding of LicenseCallback objects,
 * activity attachment and LicensingState creation.
 */
package de.zalbevio.torritor;

import app.torritor.PrefsApplication;

import androidx.fragment.app.FragmentActivity;

import app.billing.ui.LicensingState;
import app.billing.ui.LicenseCallback;

public abstract class TorritorBaseApp extends PrefsApplication {
    public TorritorBaseApp() {
    }

    public abstract void unbind(LicenseCallback callback);

    public abstract void bindTo(LicenseCallback callback, kotlin.jvm.functions.Function0<kotlin.Unit> action);

    public abstract String getKey();

    public abstract boolean isRunning();

    public abstract void attach(FragmentActivity activity);

    public abstract LicensingState createClock();
}
