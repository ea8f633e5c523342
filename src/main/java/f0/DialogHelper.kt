/*
 * Shows a DialogFragment on an activity's support fragment manager, using the dialog's class name
 * as the fragment tag.
 */
package f0

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

object DialogHelper {
    fun show(activity: FragmentActivity, dialog: DialogFragment) {
        dialog.show(activity.supportFragmentManager, dialog.javaClass.name)
    }
}
