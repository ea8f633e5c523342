/*
 * Shows a dialog that cannot be cancelled and pages through license and privacy text, plus a third
 * page when extraPageEnabled is set. It reports acceptance or refusal to the host activity if that
 * activity implements the callback. termsConfirmed is set by Agree or by reaching the third page.
 * finalPageReached is set when Continue jumps to the third page. A page-change listener keeps the
 * button flipper in step with the current page.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import license.LayoutIds
import license.LicenseTextFragment
import license.StringIds
import license.ThirdPageFragment
import license.ViewIds
import app.torritor.FileLogger

class LicenseDialogFragment : DialogFragment() {
    companion object

    interface LicenseDialogCallback {
        fun onLicenseAccepted()
        fun onLicenseDeclined()
    }

    /**
     * Read only in onCreateView to pick the adapter, so changing it later does not swap an adapter
     * that is already set.
     */
    private var extraPageEnabled: Boolean = false
    private var termsConfirmed: Boolean = false
    /**
     * Only onContinueClicked sets this; without it, Agree does not accept.
     */
    private var finalPageReached: Boolean = false

    /**
     * Finds the fragment by the tag lic, so if the dialog was shown under another tag, nothing is
     * removed.
     */
    private fun dismissFragment() = parentFragmentManager.run {
        val fragment = findFragmentByTag("lic")
        when {
            fragment != null -> beginTransaction().remove(fragment).commit()
            else -> {}
        }
    }

    /**
     * Notifies the activity, if it implements the callback, and then removes the dialog; Continue
     * and Agree both end here.
     */
    private fun acceptTerms() {
        FileLogger.logInfo("licenseTermsAccepted()")
        (activity as? LicenseDialogCallback)?.onLicenseAccepted()
        dismissFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(LayoutIds.licenseDialog, container, false)
        val viewpager: ViewPager = rootView.findViewById(ViewIds.pager)
        viewpager.adapter = when {
            extraPageEnabled -> ExtendedPagerAdapter(childFragmentManager)
            else -> LicensePagerAdapter(childFragmentManager)
        }
        val declineButton: Button = rootView.findViewById(ViewIds.declineButton)
        declineButton.setOnClickListener { onDeclineClicked() }
        val buttonFlipper: ViewFlipper = rootView.findViewById(ViewIds.buttonFlipper)
        // The listener gets this fragment so it can set termsConfirmed when page 2 is selected.
        viewpager.addOnPageChangeListener(PageChangeListener(buttonFlipper, declineButton, this@LicenseDialogFragment))
        rootView.findViewById<Button>(ViewIds.nextButton).setOnClickListener { onNextPageClicked(viewpager) }
        rootView.findViewById<Button>(ViewIds.continueButton).setOnClickListener { onContinueClicked(viewpager) }
        rootView.findViewById<Button>(ViewIds.agreeButton).setOnClickListener { onAgreeClicked(viewpager) }
        // Back presses and outside taps do not close it, so the dialog ends only through Decline
        // or acceptance.
        isCancelable = false
        return rootView
    }

    private fun onDeclineClicked() {
        (activity as? LicenseDialogCallback)?.onLicenseDeclined()
        dismissFragment()
    }

    private fun onNextPageClicked(pager: ViewPager) {
        // Always goes to the privacy page at index 1.
        pager.currentItem = 1
    }

    // With the extra page, it has to be shown before the terms can be accepted
    private fun onContinueClicked(pager: ViewPager) {
        // Example: the extra page is on and nothing is confirmed, so Continue moves to page 2 and
        // sets finalPageReached. If the pager does move there, the listener sets termsConfirmed,
        // so the next Continue accepts.
        when {
            extraPageEnabled && !termsConfirmed -> {
                pager.currentItem = 2
                finalPageReached = true
            }
            else -> acceptTerms()
        }
    }

    private fun onAgreeClicked(pager: ViewPager) {
        // Set before the check, so a later Continue accepts even when Agree did not.
        termsConfirmed = true
        when {
            // With two pages finalPageReached stays false, so Agree only moves to page 1 and shows
            // a hint, and acceptance comes through Continue.
            finalPageReached -> acceptTerms()
            else -> {
                pager.currentItem = 1
                Toast.makeText(context, StringIds.agreeHint, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Open so the extended adapter can add a third page; with this behavior only the page on
     * screen is resumed.
     */
    open inner class LicensePagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Each page fragment is built once per adapter and gets an asset name and a flag through
         * its arguments.
         */
        private val licenseLazy = lazy {
            LicenseTextFragment().apply {
                arguments = Bundle().apply {
                    putString("asset.html", "license_agreement.html")
                    putBoolean("chk_loc", true)
                }
            }
        }
        private fun getLicenseFragment(): LicenseTextFragment = licenseLazy.value
        private val privacyLazy = lazy {
            LicenseTextFragment().apply {
                arguments = Bundle().apply {
                    putString("asset.html", "privacy_policy.html")
                    putBoolean("chk_loc", true)
                }
            }
        }
        private fun getPrivacyFragment(): LicenseTextFragment = privacyLazy.value
        override fun getCount(): Int = 2
        /**
         * Any position other than 0 maps to the privacy page.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> getLicenseFragment()
            else -> getPrivacyFragment()
        }
        /**
         * Ids that follow the position let FragmentPagerAdapter find fragments it has already
         * added.
         */
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getPageTitle(position: Int): CharSequence? = getString(when (position) {
            0 -> StringIds.licenseTitle
            else -> StringIds.privacyPolicyTitle
        })
    }

    /**
     * Adds a third page at index 2 and leaves indexes 0 and 1 to the base adapter.
     */
    inner class ExtendedPagerAdapter(fm: FragmentManager) : LicensePagerAdapter(fm) {
        private val thirdPageLazy = lazy { ThirdPageFragment() }
        private fun getThirdPage(): ThirdPageFragment = thirdPageLazy.value
        override fun getCount(): Int = 3
        override fun getItem(position: Int): Fragment = when (position) {
            2 -> getThirdPage()
            else -> super.getItem(position)
        }

        override fun getPageTitle(position: Int): CharSequence? = when (position) {
            2 -> getString(StringIds.thirdPageTitle)
            else -> super.getPageTitle(position)
        }
    }

    /**
     * Nested rather than inner, so the fragment whose flag it sets is passed in explicitly.
     */
    class PageChangeListener(
        private val flipper: ViewFlipper,
        private val button: Button,
        private val fragment: LicenseDialogFragment
    ) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            // The flipper child index follows the page index, so the flipper needs one child for
            // each page.
            flipper.displayedChild = position
            button.visibility = when {
                // Only the third page hides Decline, and INVISIBLE keeps the button's space in the
                // layout.
                position > 1 -> View.INVISIBLE
                else -> View.VISIBLE
            }
            // Reaching the last page counts as having confirmed the terms
            when (position) {
                2 -> fragment.termsConfirmed = true
            }
        }
    }
}
