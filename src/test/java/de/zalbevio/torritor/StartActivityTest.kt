/*
 * Robolectric tests of StartActivity's first-run licence flow: paging and the button flipper,
 * accepting, declining, and skipping the dialog once the licence is accepted. Billing is set to
 * Pending before each test, so the main screen can open only after billing reports another state.
 */
package de.zalbevio.torritor

import android.widget.Button
import android.widget.ViewFlipper
import androidx.viewpager.widget.ViewPager
import app.billing.ui.LicensingState
import de.zalbevio.torritor.ui.TorritorActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    @Before
    fun pending() = billingState(LicensingState.Pending)

    @Test
    fun acceptingTheLicenceStoresItAndOpensTheMainScreenOnceBillingAnswers() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // The licence UI is a fragment tagged lic, and its root view holds the pager and all the
        // buttons.
        val root = activity.supportFragmentManager.findFragmentByTag("lic")!!.requireView()
        val pager = root.findViewById<ViewPager>(R.id.pager)
        val flipper = root.findViewById<ViewFlipper>(R.id.button_flipper)
        // Page 0 shows only Next in the flipper.
        assertEquals(0, flipper.displayedChild)
        root.findViewById<Button>(R.id.next_button).performClick()
        // Next moves the pager and the flipper together to index 1.
        assertEquals(1, pager.currentItem)
        assertEquals(1, flipper.displayedChild)
        // Agree alone only hints; Continue accepts.
        root.findViewById<Button>(R.id.agree_button).performClick()
        assertEquals(app.getString(R.string.agree_hint), ShadowToast.getTextOfLatestToast())
        assertFalse(prefs().getBoolean("lic_acc", false))
        root.findViewById<Button>(R.id.continue_button).performClick()
        // Idling lets posted work run, including billing's answer.
        idle()

        assertTrue(prefs().getBoolean("lic_acc", false))
        // Accepting also writes default settings, such as np_end_hour 21.
        assertEquals(21, prefs().getInt("np_end_hour", 0))
        // The licence fragment is removed once the licence is accepted.
        assertNull(activity.supportFragmentManager.findFragmentByTag("lic"))
        // No store here: billing reports Error, and every state but Pending opens the main screen.
        assertEquals(LicensingState.Error, (app as TorritorBaseApp).createClock())
        assertEquals(TorritorActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun decliningFinishes() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        activity.supportFragmentManager.findFragmentByTag("lic")!!.requireView()
            .findViewById<Button>(R.id.decline_button).performClick()
        // Declining only finishes the activity: nothing is started and lic_acc stays unset.
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(prefs().getBoolean("lic_acc", false))
    }

    @Test
    fun anAcceptedLicenceIsNotAskedAgain() {
        // With lic_acc already stored, setup goes straight to the main screen without adding the
        // lic fragment.
        prefs().edit().putBoolean("lic_acc", true).commit()
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertNull(activity.supportFragmentManager.findFragmentByTag("lic"))
        assertEquals(TorritorActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
