/*
 * Aliases for the licence dialog's generated layout, view and string IDs, grouped by resource
 * kind.
 */
package license

import de.zalbevio.torritor.R

object LayoutIds {
    val licenseDialog = R.layout.license_dialog
}

object ViewIds {
    val pager = R.id.pager
    val declineButton = R.id.decline_button
    /** One child per page: Next on page 0, Continue and Agree on page 1. */
    val buttonFlipper = R.id.button_flipper
    val nextButton = R.id.next_button
    val continueButton = R.id.continue_button
    val agreeButton = R.id.agree_button
}

object StringIds {
    /**
     * StartActivityTest expects this text as a toast when Agree is clicked, with lic_acc still
     * unset.
     */
    val agreeHint = R.string.agree_hint
    val licenseTitle = R.string.license_title
    val privacyPolicyTitle = R.string.privacy_policy_title
    /**
     * ThirdPageFragment shows this string as its only text.
     */
    val thirdPageTitle = R.string.third_page_title
}
