/*
 * Runs the app's main screen: it fills the paired and discovered device lists, pairs and unpairs
 * devices, and opens the screen for the connection mode the user picks for a paired device.
 * onCreate wires the views and list adapters first, then registers the connectivity listener, sets
 * up the Bluetooth adapter in the base class and starts gathering ad consent. Scanning, pairing
 * and the device collections belong to BaseScanningActivity, which calls back into the overrides
 * here for progress, list headers and pairing results. Picking a paired device stores it in
 * MyBluetoothManager.currentDevice just before its screen starts, since the device screens read it
 * from there. onResume may load and show an interstitial, and the options menu opens an about
 * sheet.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.ump.FormError
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.DimmerActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.FullyCustomActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.GamepadActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.RGBControllerActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.SwitchActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.TerminalActivity
import com.jaldarel.apps.bluetoothcontroller.adapters.AvailableDevicesAdapter
import com.jaldarel.apps.bluetoothcontroller.adapters.PairedDevicesAdapter
import com.jaldarel.apps.bluetoothcontroller.corebt.MyBluetoothManager
import com.jaldarel.apps.bluetoothcontroller.fragments.ConnectionModeDialogFragment
import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnAvailableDeviceSelected
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnConnectionModeSelected
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnDeviceUnpairSelected
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnPairedDeviceLongSelected
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnPairedDeviceSelected
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesChecker
import com.jaldarel.apps.bluetoothcontroller.utils.AdMobHelper
import com.jaldarel.apps.bluetoothcontroller.utils.NetworkConnectivityListener
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

/**
 * Lists paired and discovered devices, pairs and unpairs them, and opens the screen of the
 * connection mode chosen for a paired device.
 */
class MainActivity : BaseScanningActivity(), IOnPairedDeviceSelected, IOnPairedDeviceLongSelected,
    IOnAvailableDeviceSelected, IOnDeviceUnpairSelected {

    /**
     * Ad unit passed to InterstitialAd.load in onResume.
     */
    private val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"

    /**
     * The three lateinit views are assigned in initResources; touching one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pairedDevicesTextView: TextView
    private lateinit var devicesScanProgress: ProgressBar
    /**
     * Every snackbar on this screen is anchored to this button, including the one from the
     * connectivity callback.
     */
    private lateinit var btScanFab: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Must run before the listener and initBluetoothAdapter below, so the views and adapters
        // they may touch already exist.
        initResources()

        // The callback is not assumed to arrive on the main thread, so the snackbar is posted with
        // runOnUiThread; only a loss of connectivity is reported, and a reconnection shows
        // nothing.
        NetworkConnectivityListener.setOnConnectivityChangeListener { isConnected ->
            if (!isConnected) runOnUiThread {
                showSimpleSnackbar(btScanFab, getString(R.string.network_connection_missing))
            }
        }

        initBluetoothAdapter()

        // The outcome is only logged; nothing on this screen waits for consent to finish.
        AdMobHelper.gatherConsent(this, object : AdMobHelper.OnConsentGatheringCompleteListener {
            override fun consentGatheringComplete(error: FormError?) {
                Log.d(TAG, "consent gathering complete, error: ${error?.message}")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // A screen left since the last visit asked for an interstitial; the flag is read once.
        if (SharedPreferencesHelper.shouldShowInterstitialAd() && AdMobHelper.isAdvertisingDue()) {
            // shouldShowInterstitialAd is evaluated first, so the flag is used up even when
            // advertising is not due. The ad is shown as soon as it loads; no failure callback is
            // overridden, so a failed load shows nothing.
            InterstitialAd.load(this, INTERSTITIAL_AD_UNIT_ID, AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        interstitialAd.show(this@MainActivity)
                    }
                })
        }
    }

    /**
     * Builds both lists over the base class's pairedDevices and availableDevices collections, with
     * this activity registered as the adapters' tap listener; the adapters show whatever those
     * collections hold.
     */
    private fun initResources() {
        pairedDevicesTextView = findViewById(R.id.pairedDevicesTextView)
        devicesScanProgress = findViewById(R.id.devicesScanProgress)

        pairedDevicesRecyclerView = findViewById(R.id.pairedDevicesRecyclerView)
        pairedDevicesRecyclerView.layoutManager = LinearLayoutManager(this)
        pairedDevicesRecyclerView.adapter = PairedDevicesAdapter(pairedDevices).apply {
            setOnPairedDeviceSelected(this@MainActivity)
            setOnPairedDeviceLongSelected(this@MainActivity)
        }

        availableDevicesRecyclerView = findViewById(R.id.availableDevicesRecyclerView)
        availableDevicesRecyclerView.layoutManager = LinearLayoutManager(this)
        availableDevicesRecyclerView.adapter = AvailableDevicesAdapter(availableDevices).apply {
            setOnAvailableDeviceSelected(this@MainActivity)
        }

        btScanFab = findViewById(R.id.bt_scan_fab)
        // Each tap empties the discovered list first, so a new scan never appends to the previous
        // results; the scan itself is entered through askForUserPermissions in the base class.
        btScanFab.setOnClickListener {
            emptyAvailableDevicesList()
            askForUserPermissions()
        }
    }

    /**
     * The progress bar is visible only between the base class's scan-started and scan-finished
     * callbacks.
     */
    override fun onScanStarted() {
        devicesScanProgress.visibility = View.VISIBLE
    }

    override fun onScanFinished() {
        devicesScanProgress.visibility = View.GONE
    }

    /**
     * Only the header text changes between the list title and the empty message; the list itself
     * is left to the adapter.
     */
    override fun showPairedDevices() {
        pairedDevicesTextView.setText(R.string.paired_devices)
    }

    override fun showEmptyPairedDevices() {
        pairedDevicesTextView.setText(R.string.no_paired_devices)
    }

    /**
     * Starts pairing and reports it at once. A device that reports no name is shown by its
     * address, so the message is the pairing text, a space, then that address.
     */
    override fun onAvailableDeviceSelected(device: BluetoothDevice) {
        pairClassicDevice(device)
        showSimpleSnackbar(btScanFab, getString(R.string.pairing) + " " + (device.name ?: device.address))
    }

    /**
     * The name, or the address when the name is null, fills the argument of the device_paired
     * format string.
     */
    override fun onDevicePaired(device: BluetoothDevice) {
        showSimpleSnackbar(btScanFab, getString(R.string.device_paired, device.name ?: device.address))
    }

    override fun onDevicePairingCanceled() {
        showSimpleSnackbar(btScanFab, getString(R.string.pairing_canceled))
    }

    /**
     * A long press opens a bottom sheet whose only action is unpairing. The sheet is dismissed
     * before unpairing starts, and a layout without the unpair view just shows a sheet with no
     * action.
     */
    override fun onPairedDeviceLongSelected(device: BluetoothDevice) {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.dialog_unpair_device)
        dialog.findViewById<View>(R.id.unpair)?.setOnClickListener {
            dialog.dismiss()
            onDeviceUnpairSelected(device)
        }
        dialog.show()
    }

    /**
     * Reached from the sheet above and, through IOnDeviceUnpairSelected, from any other caller;
     * unpairing itself is done by the base class.
     */
    override fun onDeviceUnpairSelected(device: BluetoothDevice) {
        unpairClassicDevice(device)
    }

    /**
     * Opens the mode picker. An allowed mode sets currentDevice and starts that mode's screen; a
     * mode not allowed by the purchases check opens the product list, and currentDevice is left
     * untouched.
     */
    override fun onPairedDeviceSelected(device: BluetoothDevice) {
        val dialog = ConnectionModeDialogFragment()
        dialog.setOnConnectionModeSelected(object : IOnConnectionModeSelected {
            override fun onConnectionModeSelected(mode: ConnectionMode) {
                if (PurchasesChecker.isConnectionModeAllowed(mode)) {
                    MyBluetoothManager.currentDevice = device
                    startActivity(Intent(this@MainActivity, activityForMode(mode)))
                } else {
                    startActivity(Intent(this@MainActivity, InAppPurchaseProductsListActivity::class.java))
                }
            }
        })
        dialog.show(supportFragmentManager, "connectionMode")
    }

    /**
     * The when has no else branch, so it compiles only while it covers every ConnectionMode value;
     * a new mode must be mapped here.
     */
    private fun activityForMode(mode: ConnectionMode): Class<*> = when (mode) {
        ConnectionMode.simpleSwitch -> SwitchActivity::class.java
        ConnectionMode.simpleDimmer -> DimmerActivity::class.java
        ConnectionMode.terminal -> TerminalActivity::class.java
        ConnectionMode.gamepad -> GamepadActivity::class.java
        ConnectionMode.rgbController -> RGBControllerActivity::class.java
        ConnectionMode.custom -> FullyCustomActivity::class.java
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Only the about item is handled here; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.about) {
            showAboutSheet()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Each row of the about sheet starts its own activity or intent. Store and share use this
     * app's package name, and the sheet shows the installed version name. A row missing from the
     * layout is skipped by the safe calls.
     */
    private fun showAboutSheet() {
        val sheet = BottomSheetDialog(this)
        sheet.setContentView(R.layout.bottom_sheets_main)
        // Opens the store entry through the market scheme, whereas the share text below carries a
        // web link.
        val storeUri = Uri.parse("market://details?id=$packageName")
        sheet.findViewById<View>(R.id.tutorial_item)?.setOnClickListener {
            startActivity(Intent(this, TutorialActivity::class.java))
        }
        sheet.findViewById<View>(R.id.arduinoSampleCode_item)?.setOnClickListener {
            startActivity(Intent(this, ArduinoSampleCodeActivity::class.java))
        }
        sheet.findViewById<View>(R.id.developerTip_item)?.setOnClickListener {
            startActivity(Intent(this, DeveloperTipActivity::class.java))
        }
        sheet.findViewById<View>(R.id.google_play_item)?.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, storeUri))
        }
        sheet.findViewById<View>(R.id.share_item)?.setOnClickListener {
            // Sent as plain text through a chooser, so the user picks the app that shares it.
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
                type = "text/plain"
            }
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
        }
        // The privacy row and its separator are made visible only when AdMobHelper says the
        // privacy form is required; otherwise they keep the layout's visibility.
        if (AdMobHelper.isPrivacyOptionsRequired()) {
            sheet.findViewById<View>(R.id.ads_privacy_item_separator)?.visibility = View.VISIBLE
            sheet.findViewById<View>(R.id.ads_privacy_item)?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    AdMobHelper.showPrivacyOptionsForm(this@MainActivity) { error ->
                        Log.d(TAG, "privacy options form dismissed, error: ${error?.message}")
                    }
                }
            }
        }
        // getPackageInfo with flags 0 is enough to read versionName.
        sheet.findViewById<TextView>(R.id.build_version_subtitle)?.text =
            packageManager.getPackageInfo(packageName, 0).versionName
        sheet.show()
    }
}
