/*
 * Aliases for generated string and dimension resource IDs that several packages read.
 */
package common

import de.zalbevio.torritor.R

object StringRes {
    val unknown = R.string.unknown
}

object Dimens {
    val padding = R.dimen.padding
    val shadowRadius = R.dimen.shadow_radius
    val spacing = R.dimen.spacing
}
