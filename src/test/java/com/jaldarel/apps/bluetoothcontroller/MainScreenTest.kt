/*
 * Robolectric tests drive the main screen and its launch path: splash to tutorial to main, the
 * paired and available device lists, classic discovery and the LE scan, pairing and unpairing,
 * choosing a connection mode, the about sheet and loss of network. Most tests go through
 * startMain, which sets the bonded devices, builds MainActivity through its lifecycle, then grants
 * permissions. Rows are read only after list() lays the RecyclerView out. Tutorial state,
 * MyBluetoothManager.currentDevice and NetworkConnectivityListener live beyond one activity, so
 * some tests reset or set them first.
 */
package com.jaldarel.apps.bluetoothcontroller

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldarel.apps.bluetoothcontroller.AppDriver.app
import com.jaldarel.apps.bluetoothcontroller.activities.InAppPurchaseProductsListActivity
import com.jaldarel.apps.bluetoothcontroller.activities.MainActivity
import com.jaldarel.apps.bluetoothcontroller.activities.SplashActivity
import com.jaldarel.apps.bluetoothcontroller.activities.TutorialActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.SwitchActivity
import com.jaldarel.apps.bluetoothcontroller.corebt.MyBluetoothManager
import com.jaldarel.apps.bluetoothcontroller.fragments.ConnectionModeDialogFragment
import com.jaldarel.apps.bluetoothcontroller.utils.NetworkConnectivityListener
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * The name "HC-06" is what the paired row's title is expected to show, and the address keeps
     * it distinct from the discovered "66:77:…" device.
     */
    private val paired = AppDriver.device("00:11:22:33:44:55", "HC-06")

    /**
     * Every test starts with the adapter on; the system-dialog test turns it off again before
     * building its activity.
     */
    @Before
    fun bluetoothOn() {
        shadowOf(AppDriver.adapter).setEnabled(true)
    }

    /**
     * Bonded devices are set before the activity is built so the screen sees them. Permissions are
     * granted only after setup, so whatever the screen does once it has them, such as the
     * discovery checked in the discovery test, happens inside this call.
     */
    private fun startMain(vararg bonded: BluetoothDevice): MainActivity {
        shadowOf(AppDriver.adapter).setBondedDevices(bonded.toSet())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppDriver.grantPermissions(main)
        return main
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out. A 320×2000 frame
     * leaves room for the rows these tests read with getChildAt.
     */
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id).also { it.measure(0, 0); it.layout(0, 0, 320, 2000) }

    private fun Activity.snackbarText() = AppDriver.snackbarText(this)

    @Test
    fun firstStartShowsTheTutorialAndLaterStartsTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash switches screens from a real timer, not the looper, so this waits in real
        // time.
        StartTheApp.waitForSplashTimer(splash)
        val tutorial = AppDriver.follow(splash, TutorialActivity::class.java).get()
        tutorial.findViewById<View>(R.id.tutorialOkButton).performClick()
        assertTrue(SharedPreferencesHelper.isTutorialSkipped())
        AppDriver.follow(tutorial, MainActivity::class.java)

        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        StartTheApp.waitForSplashTimer(again)
        AppDriver.follow(again, MainActivity::class.java)
    }

    @Test
    fun tutorialSeenAgainOnlyCloses() {
        SharedPreferencesHelper.setTutorialSkipped()
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        tutorial.findViewById<View>(R.id.tutorialOkButton).performClick()
        assertTrue(tutorial.isFinishing)
        assertEquals(null, shadowOf(tutorial).nextStartedActivity)
    }

    @Test
    fun bondedDevicesFillThePairedList() {
        val main = startMain(paired)
        val row = main.list(R.id.pairedDevicesRecyclerView).getChildAt(0)
        assertEquals("HC-06", row.findViewById<TextView>(R.id.pairedDeviceTitle).text)
        // The header text switches between the paired and no-paired strings depending on whether
        // any device is bonded.
        assertEquals(app.getString(R.string.paired_devices), main.findViewById<TextView>(R.id.pairedDevicesTextView).text)
    }

    @Test
    fun noBondedDeviceSaysSo() {
        val main = startMain()
        assertEquals(app.getString(R.string.no_paired_devices), main.findViewById<TextView>(R.id.pairedDevicesTextView).text)
    }

    @Test
    fun discoveryListsAFoundDeviceOnceAndTheFabScansAgain() {
        val main = startMain(paired)
        assertTrue(AppDriver.adapter.isDiscovering)
        val progress = main.findViewById<View>(R.id.devicesScanProgress)
        AppDriver.broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        assertEquals(View.VISIBLE, progress.visibility)
        val found = AppDriver.device("66:77:88:99:AA:BB", "ESP32")
        // The same device is found twice and the bonded one once, which is three broadcasts. Only
        // one row results, so duplicates and already-paired devices are kept out of the available
        // list.
        repeat(2) { AppDriver.broadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found)) }
        AppDriver.broadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, paired))
        val list = main.list(R.id.availableDevicesRecyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("ESP32", list.getChildAt(0).findViewById<TextView>(R.id.availableDeviceTitle).text)
        AppDriver.broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        assertEquals(View.GONE, progress.visibility)

        // Discovery is cancelled first, so isDiscovering turning true again can only come from the
        // FAB. The FAB also empties the list, taking it from 1 item to 0.
        AppDriver.adapter.cancelDiscovery()
        main.findViewById<View>(R.id.bt_scan_fab).performClick()
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(AppDriver.adapter.isDiscovering)
    }

    @Test
    fun eachListIsToldTheRowOfEveryDeviceAdded() {
        // The LE feature flag makes the screen start a BLE scan next to classic discovery;
        // single() then requires exactly one registered scan callback.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(AppDriver.adapter).setBondedDevices(setOf(paired))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val inserted = mutableListOf<String>()
        // The observers are attached before permissions are granted, so they record the paired row
        // filled in after the grant as well as the later finds.
        for ((id, list) in listOf(R.id.pairedDevicesRecyclerView to "paired", R.id.availableDevicesRecyclerView to "available")) {
            main.findViewById<RecyclerView>(id).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += "$list $positionStart" }
            })
        }
        AppDriver.grantPermissions(main)
        AppDriver.broadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, AppDriver.device("66:77:88:99:AA:BB", "ESP32")))
        val le = AppDriver.device("AA:BB:CC:DD:EE:FF", "BLE", BluetoothDevice.DEVICE_TYPE_LE)
        // A ScanResult with no scan record, RSSI 0 and timestamp 0 is enough to carry the LE
        // device.
        shadowOf(AppDriver.adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(0, ScanResult(le, null, 0, 0))
        // Expected order: the bonded device at paired 0, the classic find at available 0, then the
        // LE find appended at available 1.
        assertEquals(listOf("paired 0", "available 0", "available 1"), inserted)
    }

    @Test
    fun theLeScanStopsAfterItsPeriodThoughDiscoveryEndedFirst() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        startMain(paired)
        val scanner = shadowOf(AppDriver.adapter.bluetoothLeScanner)
        assertEquals(1, scanner.scanCallbacks.size)
        AppDriver.adapter.cancelDiscovery()
        AppDriver.broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        // Ten seconds of looper time pass after discovery has already finished. The LE scan must
        // still be stopped by its own timed stop, leaving 0 callbacks instead of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(0, scanner.scanCallbacks.size)
    }

    @Test
    fun bluetoothTurnedOnFromTheSystemDialogListsThePairedDevices() {
        shadowOf(AppDriver.adapter).setEnabled(false)
        shadowOf(AppDriver.adapter).setBondedDevices(setOf(paired))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        AppDriver.grantPermissions(main)
        // With the adapter off, granting permissions must lead to an enable request started for a
        // result.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // The system dialog covers the screen while the user turns Bluetooth on.
        screen.pause()
        // The adapter is switched on before the result arrives, so the screen finds Bluetooth on
        // when it handles RESULT_OK and resumes.
        shadowOf(AppDriver.adapter).setEnabled(true)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        screen.resume()
        assertEquals("HC-06", main.list(R.id.pairedDevicesRecyclerView).getChildAt(0).findViewById<TextView>(R.id.pairedDeviceTitle).text)
    }

    @Test
    fun tappingAnAvailableDevicePairsItAndTellsTheOutcome() {
        val main = startMain()
        val found = AppDriver.device("66:77:88:99:AA:BB", "ESP32")
        // setCreatedBond(true) makes the shadow's createBond succeed, so the tap leaves the device
        // BOND_BONDED.
        shadowOf(found).setCreatedBond(true)
        AppDriver.broadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        main.list(R.id.availableDevicesRecyclerView).getChildAt(0).performClick()
        assertEquals(BluetoothDevice.BOND_BONDED, found.bondState)
        assertFalse(AppDriver.adapter.isDiscovering)
        assertEquals(app.getString(R.string.pairing) + " ESP32", main.snackbarText())

        // A BONDING→BONDED change moves the device across the lists: available goes from 1 to 0
        // and paired from 0 to 1.
        AppDriver.bondChanged(found, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED)
        assertEquals(app.getString(R.string.device_paired, "ESP32"), main.snackbarText())
        assertEquals(0, main.list(R.id.availableDevicesRecyclerView).adapter!!.itemCount)
        assertEquals(1, main.list(R.id.pairedDevicesRecyclerView).adapter!!.itemCount)

        // A change that drops from BONDING back to NONE is reported as a cancelled pairing.
        AppDriver.bondChanged(found, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
        assertEquals(app.getString(R.string.pairing_canceled), main.snackbarText())
    }

    @Test
    fun deleteButtonOpensTheUnpairDialogWhichUnpairs() {
        // The device has to be bonded for unpairing to show, as its state going from BONDED to
        // NONE.
        shadowOf(paired).setCreatedBond(true)
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED)
        val main = startMain(paired)
        main.list(R.id.pairedDevicesRecyclerView).getChildAt(0).findViewById<View>(R.id.deleteImageButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.unpair).performClick()
        assertEquals(BluetoothDevice.BOND_NONE, paired.bondState)

        // The list only updates on the bond-state broadcast, not on the dialog click itself; it
        // then empties and the header falls back to the no-paired text.
        AppDriver.bondChanged(paired, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE)
        assertEquals(0, main.list(R.id.pairedDevicesRecyclerView).adapter!!.itemCount)
        assertEquals(app.getString(R.string.no_paired_devices), main.findViewById<TextView>(R.id.pairedDevicesTextView).text)
    }

    @Test
    fun longPressOpensTheUnpairDialog() {
        val main = startMain(paired)
        main.list(R.id.pairedDevicesRecyclerView).getChildAt(0).performLongClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.unpair))
    }

    /**
     * Tapping the paired row shows ConnectionModeDialogFragment under the tag "connectionMode".
     * The idle step gives the fragment transaction time to run before the dialog is looked up. The
     * mode row is matched by its title string, and first() throws if no row carries that title.
     */
    private fun chooseMode(main: MainActivity, title: Int) {
        main.list(R.id.pairedDevicesRecyclerView).getChildAt(0).performClick()
        AppDriver.idle()
        val dialog = (main.supportFragmentManager.findFragmentByTag("connectionMode") as ConnectionModeDialogFragment).dialog!!
        val modes = dialog.findViewById<RecyclerView>(R.id.connectionModesRecyclerView)
        val row = (0 until modes.childCount).map { modes.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.connectionModeTitle).text == app.getString(title) }
        row.performClick()
    }

    @Test
    fun anAllowedModeOpensItsScreenForTheDevice() {
        val main = startMain(paired)
        chooseMode(main, R.string.connection_mode_switch_title)
        assertEquals(paired, MyBluetoothManager.currentDevice)
        assertEquals(SwitchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLockedModeOpensThePurchases() {
        // currentDevice is a shared static that can carry over from an earlier test. Clearing it
        // first shows that a locked mode never sets it.
        MyBluetoothManager.currentDevice = null
        val main = startMain(paired)
        chooseMode(main, R.string.connection_mode_gamepad_title)
        assertEquals(null, MyBluetoothManager.currentDevice)
        assertEquals(InAppPurchaseProductsListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aboutSheetOpensTheTutorialAndRatesTheApp() {
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.about)
        val sheet = ShadowDialog.getLatestDialog()
        // The subtitle shows the build's version name, which is "1.0" in this test build.
        assertEquals("1.0", sheet.findViewById<TextView>(R.id.build_version_subtitle).text)
        sheet.findViewById<View>(R.id.tutorial_item).performClick()
        assertEquals(TutorialActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        sheet.findViewById<View>(R.id.google_play_item).performClick()
        assertEquals("market://details?id=${app.packageName}", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun aLostNetworkIsTold() {
        // The listener is process-wide: it registers again with this test's connectivity service.
        NetworkConnectivityListener.unregisterNetworkCallback()
        // The listener has to register again after this test's application exists. Otherwise the
        // shadow ConnectivityManager would have no callback to fire.
        NetworkConnectivityListener.initialize(app)
        val main = startMain()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // While the callback runs, the lost network can still be the active one.
        val lost = connectivity.activeNetwork
        // Every registered callback is told the network was lost, and idling lets the snackbar be
        // posted.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(lost!!) }
        AppDriver.idle()
        assertEquals(app.getString(R.string.network_connection_missing), main.snackbarText())
    }
}
