/*
 * Holds the generated R string ID named pro_unlocked_toast.
 */
package helper

import de.zalbevio.torritor.R

object ToastStrings {
    val PRO_UNLOCKED_TOAST = R.string.pro_unlocked_toast
}
