/*
 * Robolectric tests, run with native graphics so the screenshots render, cover the purchases list,
 * the developer tip, how a reported purchase changes allowed connection modes and ads, the Arduino
 * sketch screen, the ads privacy entry and the interstitial shown on return to the main screen.
 * Purchases enter through AppDriver.reportPurchase. The results are read back through
 * PurchasesChecker, SharedPreferencesHelper, AdMobHelper and a local broadcast. Screens that
 * depend on purchase state are built after the report, because the checked views are shown or
 * hidden as the screen is created.
 */
package com.jaldarel.apps.bluetoothcontroller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldarel.apps.bluetoothcontroller.AppDriver.app
import com.jaldarel.apps.bluetoothcontroller.activities.ArduinoSampleCodeActivity
import com.jaldarel.apps.bluetoothcontroller.activities.DeveloperTipActivity
import com.jaldarel.apps.bluetoothcontroller.activities.InAppPurchaseProductsListActivity
import com.jaldarel.apps.bluetoothcontroller.activities.MainActivity
import com.jaldarel.apps.bluetoothcontroller.activities.sketch
import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesChecker
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesManager.InAppPurchase
import com.jaldarel.apps.bluetoothcontroller.utils.AdMobHelper
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PurchasesAndAdsTest {

    /**
     * Bluetooth is turned on and granted before MainActivity is built, so the screen opens without
     * a permission flow. The about menu item then opens the sheet, and the latest dialog is
     * returned with the activity.
     */
    private fun mainWithAboutSheet(): Pair<MainActivity, android.app.Dialog> {
        shadowOf(AppDriver.adapter).setEnabled(true)
        AppDriver.grantBluetoothUpFront()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.about)
        AppDriver.idle()
        return main to ShadowDialog.getLatestDialog()
    }

    /**
     * Only laid-out children exist, so the 2000-pixel height must fit every product row for the
     * count check to pass.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0)
        list.layout(0, 0, 320, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun purchasesListShowsTheProductsWithRemoveAdsLastAndAPurchaseFlowBuysNothing() {
        // The terminal purchase is reported before the screen is built so the list starts from
        // that state.
        AppDriver.reportPurchase(InAppPurchase.terminal.id)
        val screen = Robolectric.buildActivity(InAppPurchaseProductsListActivity::class.java).setup().get()
        AppDriver.idle()
        AppDriver.screenshot(screen, "purchases")
        val rows = rows(screen.findViewById(R.id.inAppPurchasesRecyclerView))
        // One row per InAppPurchase value; the row subtitle shows the product id, and remove-ads
        // must come last.
        assertEquals(InAppPurchase.values().size, rows.size)
        assertEquals(InAppPurchase.removeAds.id, rows.last().findViewById<TextView>(R.id.inAppPurchaseSubtitle).text)
        assertEquals("Unlockeverything", rows[0].findViewById<TextView>(R.id.inAppPurchaseTitle).text)
        val terminalRow = rows.first { it.findViewById<TextView>(R.id.inAppPurchaseSubtitle).text == InAppPurchase.terminal.id }
        assertEquals(View.VISIBLE, terminalRow.findViewById<View>(R.id.inAppPurchaseLockImage).visibility)
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.inAppPurchasePrice).visibility)
        assertEquals("\$0.99", rows[0].findViewById<TextView>(R.id.inAppPurchasePrice).text.toString())

        rows[0].performClick()
        // Clicking a product starts a purchase flow that completes nothing, so unlock-everything
        // stays unpurchased.
        assertFalse(PurchasesChecker.isUnlockEverythingPurchased())
    }

    @Test
    fun developerTipShowsTheCoffeeAndThanksForAPurchase() {
        val (main, sheet) = mainWithAboutSheet()
        sheet.findViewById<View>(R.id.developerTip_item).performClick()
        val tip = AppDriver.follow(main, DeveloperTipActivity::class.java).get()
        AppDriver.idle()
        val button = tip.findViewById<Button>(R.id.developerTip_purchaseButton)
        assertEquals(View.VISIBLE, button.visibility)
        // The button's label carries the product price next to its text.
        assertEquals("Buy a coffee \$0.99", button.text.toString())
        AppDriver.screenshot(tip, "developer-tip")
        button.performClick()

        // The thank-you only appears once the coffee purchase is reported, not on the button
        // click.
        AppDriver.reportPurchase(InAppPurchase.tipCoffee.id)
        AppDriver.idle()
        assertEquals(app.getString(R.string.tip_purchased), AppDriver.snackbarText(tip))
    }

    @Test
    fun theCoffeeIsConsumedAndBroadcastWhileOtherPurchasesAreOnlyRecorded() {
        val heard = mutableListOf<String?>()
        // The receiver records the productId extra of every "productPurchasedIntent" local
        // broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { heard.add(intent.getStringExtra("productId")) }
        }, IntentFilter("productPurchasedIntent"))
        AppDriver.reportPurchase(InAppPurchase.gamepad.id)
        AppDriver.reportPurchase(InAppPurchase.tipCoffee.id)
        AppDriver.idle()
        // Two purchases are reported but only the coffee is heard; the gamepad purchase is only
        // stored as purchased.
        assertEquals(listOf(InAppPurchase.tipCoffee.id), heard)
        assertTrue(SharedPreferencesHelper.isProductPurchased(InAppPurchase.gamepad.id))
    }

    @Test
    fun eachPurchaseOpensItsModeAndStopsTheAds() {
        // With nothing bought, the gamepad mode is locked, the simple switch is free and ads are
        // due.
        assertFalse(PurchasesChecker.isConnectionModeAllowed(ConnectionMode.gamepad))
        assertTrue(PurchasesChecker.isConnectionModeAllowed(ConnectionMode.simpleSwitch))
        assertTrue(AdMobHelper.isAdvertisingDue())
        // One gamepad purchase unlocks only that mode, leaving terminal locked, and also stops
        // ads.
        AppDriver.reportPurchase(InAppPurchase.gamepad.id)
        assertTrue(PurchasesChecker.isConnectionModeAllowed(ConnectionMode.gamepad))
        assertFalse(PurchasesChecker.isConnectionModeAllowed(ConnectionMode.terminal))
        assertFalse(AdMobHelper.isAdvertisingDue())
    }

    @Test
    fun unlockEverythingOpensGamepadAndTerminalButNotCustom() {
        // Unlock-everything opens gamepad and terminal but not custom, and counts as remove-ads.
        AppDriver.reportPurchase(InAppPurchase.unlockEverything.id)
        assertTrue(PurchasesChecker.isConnectionModeAllowed(ConnectionMode.gamepad))
        assertTrue(PurchasesChecker.isConnectionModeAllowed(ConnectionMode.terminal))
        assertFalse(PurchasesChecker.isConnectionModeAllowed(ConnectionMode.custom))
        assertTrue(PurchasesChecker.isRemoveAdsPurchased())
    }

    @Test
    fun sketchIsShownSharedAndItsBannerFollowsTheAds() {
        val (main, sheet) = mainWithAboutSheet()
        sheet.findViewById<View>(R.id.arduinoSampleCode_item).performClick()
        val screen = AppDriver.follow(main, ArduinoSampleCodeActivity::class.java).get()
        assertEquals(sketch, screen.findViewById<TextView>(R.id.arduinoSketch).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.adBannerContainer_arduinoSketch).visibility)
        AppDriver.screenshot(screen, "arduino-sample-code")
        shadowOf(screen).clickMenuItem(R.id.sketchAction)
        // Sharing starts a chooser; the actual send intent is read from its EXTRA_INTENT.
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(sketch, send.getStringExtra(Intent.EXTRA_TEXT))

        AppDriver.reportPurchase(InAppPurchase.removeAds.id)
        // A new activity is built because the banner's visibility follows the ad state when the
        // screen is created.
        val again = Robolectric.buildActivity(ArduinoSampleCodeActivity::class.java).setup().get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.adBannerContainer_arduinoSketch).visibility)
    }

    @Test
    fun aboutSheetOffersTheAdsPrivacyOptionsThatConsentRequires() {
        val (_, sheet) = mainWithAboutSheet()
        // The privacy item is expected visible while ads may be requested.
        assertTrue(AdMobHelper.getCanRequestAds())
        val privacy = sheet.findViewById<View>(R.id.ads_privacy_item)
        assertEquals(View.VISIBLE, privacy.visibility)
        AppDriver.screenshot(sheet.findViewById<View>(R.id.bottom_sheet), "about-sheet")
        privacy.performClick()
    }

    @Test
    fun comingBackAfterADeviceScreenShowsOneInterstitial() {
        shadowOf(AppDriver.adapter).setEnabled(true)
        AppDriver.grantBluetoothUpFront()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The flag is set after setup, so only the following pause and resume can show the
        // interstitial.
        SharedPreferencesHelper.setShouldShowInterstitialAd()
        controller.pause().resume()
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        // The dialog's content view has an AdView as its first child, which marks it as the
        // interstitial.
        assertTrue(ad.window!!.decorView.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) is AdView })
        ad.dismiss()
        // A second return shows nothing, because showing the ad cleared the flag.
        controller.pause().resume()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(SharedPreferencesHelper.shouldShowInterstitialAd())
    }
}
