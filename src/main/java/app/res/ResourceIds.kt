/*
 * Aliases for the generated R layout and view IDs of the log dialog and its entries.
 */
package app.res

import de.zalbevio.torritor.R

object LayoutIds {
    val log_dialog = R.layout.log_dialog
    val log_entry = R.layout.log_entry
}

object ViewIds {
    val log_date = R.id.log_date
    val log_type = R.id.log_type
    val log_message = R.id.log_message
}
