package settings

import android.os.IInterface

/**
 * A listener the service keeps in a RemoteCallbackList.
 */
interface ServiceCallback : IInterface
