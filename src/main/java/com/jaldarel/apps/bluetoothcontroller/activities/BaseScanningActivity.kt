/*
 * Runs Bluetooth device discovery for subclass screens. initBluetoothAdapter gets the adapter and
 * starts a permission chain: fine location below Android 12, or scan then connect from Android 12
 * on. The chain ends in checkForBluetoothState, which either asks the user to turn Bluetooth on,
 * or loads bonded devices and starts both classic discovery and a timed BLE scan. Devices found by
 * either scan go into availableDevices, and bonded ones go into pairedDevices; subclasses must set
 * both RecyclerViews with adapters over these lists. Broadcast receivers for adapter state and
 * bond changes keep the lists in step and call open no-op hooks that subclasses override.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.corebt.MyBluetoothManager

/**
 * Lint's MissingPermission check is turned off for the whole class; the permissions are instead
 * requested at runtime by the chain that askForUserPermissions starts.
 */
@SuppressLint("MissingPermission")
open class BaseScanningActivity: BaseActivity() {

    /**
     * Length of the BLE scan in milliseconds: 10000 ms is 10 s, after which the delayed task
     * posted in scanLeDevice may stop the LE scan.
     */
    private val BLE_SCAN_PERIOD: Long = 10000

    /**
     * Request codes sent with requestPermissions; onRequestPermissionsResult compares against them
     * to tell which permission's answer has arrived.
     */
    private val REQUEST_GRANT_BLUETOOTH_SCAN_PERMISSION = 69
    private val REQUEST_GRANT_BLUETOOTH_CONNECT_PERMISSION = 6969
    private val REQUEST_GRANT_LOCATION_PERMISSION = 469

    /**
     * Request code for the system dialog that asks to enable Bluetooth; onActivityResult matches
     * it.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 469

    /**
     * Assigned only in initBluetoothAdapter, so any receiver or method that reads it before that
     * call throws UninitializedPropertyAccessException.
     */
    protected lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Stays uninitialized when BLE is unsupported or the adapter gives no LE scanner; scanLeDevice
     * checks isInitialized before using it.
     */
    protected lateinit var bluetoothLeScanner: BluetoothLeScanner

    /**
     * The subclass must assign both views before any receiver or query runs, because those methods
     * dereference them and refresh their adapters.
     */
    protected lateinit var pairedDevicesRecyclerView: RecyclerView
    protected lateinit var availableDevicesRecyclerView: RecyclerView

    /**
     * Backing lists shared by both scan paths and the bond receiver; each discovery path adds a
     * device to availableDevices only if it is in neither list.
     */
    protected var pairedDevices: MutableList<BluetoothDevice> = mutableListOf()
    protected var availableDevices: MutableList<BluetoothDevice> = mutableListOf()

    /**
     * Set when scanLeDevice starts an LE scan; while it is true, later calls start no second scan
     * with the same callback.
     */
    private var scanning = false

    /**
     * Discovery and adapter-state receivers are live only while the activity is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        registerReceivers()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceivers()
    }

    /**
     * The bond receiver is registered from onStart to onStop, so it still gets bond results while
     * the activity is paused but still started.
     */
    override fun onStart() {
        super.onStart()
        this.registerReceiver(bluetoothBondStateChangedBroadcastReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }

    override fun onStop() {
        super.onStop()
        this.unregisterReceiver(bluetoothBondStateChangedBroadcastReceiver)
    }

    private fun registerReceivers() {
        this.registerReceiver(this.deviceFoundReceiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        this.registerReceiver(this.discoveryStartedReceiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        this.registerReceiver(this.discoveryFinishedReceiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        this.registerReceiver(this.bluetoothStateChangedBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    private fun unregisterReceivers() {
        this.unregisterReceiver(this.deviceFoundReceiver)
        this.unregisterReceiver(this.discoveryStartedReceiver)
        this.unregisterReceiver(this.discoveryFinishedReceiver)
        this.unregisterReceiver(this.bluetoothStateChangedBroadcastReceiver)
    }

    /**
     * Collects devices from classic discovery started by retrieveDevices.
     */
    private val deviceFoundReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                // We need to get the BluetoothDevice object out of the ACTION_FOUND Intent
                val scannedDevice: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ?: return

                Log.d(TAG, getString(R.string.available_device_found) + ": " + scannedDevice.name + ", " + scannedDevice.address)

                // A device reported again during the same discovery, or one already bonded, is not
                // added a second time.
                if ((!availableDevices.contains(scannedDevice)) && (!pairedDevices.contains(scannedDevice))) {
                    // If it's already paired, skip it, because it's been listed already
                    availableDevices.add(scannedDevice)

                    availableDevicesRecyclerView.adapter?.notifyItemInserted(availableDevices.size - 1)
                }
            }
        }
    }

    private val discoveryStartedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED == action) {
                Log.d(TAG, "discovery started")
                onScanStarted()
            }
        }
    }

    private val discoveryFinishedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                Log.d(TAG, "discovery finished")
                onScanFinished()
            }
        }
    }

    /**
     * These hooks are no-ops here: the discovery receivers call the scan hooks, and
     * queryPairedDevices and the bond receiver call the paired-list hooks.
     */
    open fun onScanStarted() {}

    open fun onScanFinished() {}

    open fun showPairedDevices() {}

    open fun showEmptyPairedDevices() {}

    /**
     * Starting point that subclasses call. If the device has no Bluetooth adapter, it shows a
     * dialog that closes the activity, and nothing else runs.
     */
    protected fun initBluetoothAdapter() {
        val bluetoothManager = this.getSystemService(BluetoothManager::class.java)

        // Checks if Bluetooth is supported on the device.
        if (bluetoothManager.adapter == null) {
            bluetoothNotSupported()
            return
        }

        this.bluetoothAdapter = bluetoothManager.adapter

        // The LE scanner is kept only when MyBluetoothManager reports BLE support and the adapter
        // returns a scanner; otherwise only classic discovery runs.
        if (MyBluetoothManager.isBLESupported() && (this.bluetoothAdapter.bluetoothLeScanner != null)) this.bluetoothLeScanner = this.bluetoothAdapter.bluetoothLeScanner

        askForUserPermissions()
    }

    /**
     * From Android 12 (API S), discovery needs the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime
     * permissions; older versions need location permission to receive scan results.
     */
    protected fun askForUserPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            checkForLocationPermissionGrant()
        }
        else {
            checkForScanPermissionGrant()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_CANCELED) {
                bluetoothDisabled()
            }
            else {
                Log.d(TAG, "Bluetooth is enabled")

                // The state-ON broadcast came while this activity was paused behind the system
                // dialog, so the bonded list is loaded here.
                queryPairedDevices()
                retrieveDevices()
            }
        }
    }

    /**
     * Each branch moves the chain on: a location or connect grant leads to checkForBluetoothState,
     * and a scan grant leads to the connect request. An empty grantResults counts as a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_GRANT_LOCATION_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "LOCATION Permission has been granted by user")
                checkForBluetoothState()
            }
            else {
                locationGrantDenied()
            }
        }

        if (requestCode == REQUEST_GRANT_BLUETOOTH_SCAN_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "BLUETOOTH_SCAN Permission has been granted by user")
                checkForConnectPermissionGrant()
            }
            else {
                bluetoothGrantDenied()
            }
        }

        if (requestCode == REQUEST_GRANT_BLUETOOTH_CONNECT_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "BLUETOOTH_CONNECT Permission has been granted by user")
                checkForBluetoothState()
            }
            else {
                bluetoothGrantDenied()
            }
        }
    }

    /**
     * Keeps the lists in step when the user turns Bluetooth off or on while the activity is in the
     * foreground.
     */
    private val bluetoothStateChangedBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {

                // The state change has happened because of Bluetooth turning off
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Log.d(TAG, "bluetooth state OFF")

                    // On OFF, discovery is cancelled, the subclass hook runs, and then both lists
                    // are cleared and their views refreshed.
                    bluetoothAdapter.cancelDiscovery()
                    onBluetoothStateTurnedOFF()

                    emptyDevicesList()
                }

                // The state change has happened because of Bluetooth turning ON
                else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    Log.d(TAG, "bluetooth state ON")

                    // On ON, only the bonded list is reloaded; discovery is not restarted here.
                    queryPairedDevices()
                }
            }
        }
    }

    open fun onBluetoothStateTurnedOFF() {}

    private fun emptyDevicesList() {
        emptyAvailableDevicesList()
        emptyPairedDevicesList()
    }

    private fun emptyPairedDevicesList() {
        pairedDevices.clear()
        (pairedDevicesRecyclerView.adapter)?.notifyDataSetChanged()
    }

    protected fun emptyAvailableDevicesList() {
        availableDevices.clear()
        (availableDevicesRecyclerView.adapter)?.notifyDataSetChanged()
    }

    /**
     * If the permission is already held, the chain goes on at once; if not, it goes on later from
     * onRequestPermissionsResult.
     */
    private fun checkForScanPermissionGrant() {
        val permission = Manifest.permission.BLUETOOTH_SCAN
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_GRANT_BLUETOOTH_SCAN_PERMISSION)
        }
        else {
            Log.d(TAG, "BLUETOOTH_SCAN Permission has been granted by user")
            checkForConnectPermissionGrant()
        }
    }

    private fun checkForConnectPermissionGrant() {
        val permission = Manifest.permission.BLUETOOTH_CONNECT
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_GRANT_BLUETOOTH_CONNECT_PERMISSION)
        }
        else {
            Log.d(TAG, "BLUETOOTH_CONNECT Permission has been granted by user")
            checkForBluetoothState()
        }
    }

    private fun checkForLocationPermissionGrant() {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_GRANT_LOCATION_PERMISSION)
        }
        else {
            Log.d(TAG, "ACCESS_COARSE_LOCATION Permission has been granted by user")
            checkForBluetoothState()
        }
    }

    /**
     * Last step of the permission chain. Every path that ends in a grant comes through here.
     */
    private fun checkForBluetoothState() {

        if (! this.bluetoothAdapter.isEnabled) {
            // Bluetooth is not enabled: ask the user to turn it on
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BLUETOOTH.
            startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH)
        }
        else {
            queryPairedDevices()
            retrieveDevices()
        }
    }

    open fun onDevicePaired(device: BluetoothDevice) {}

    open fun onDevicePairingCanceled() {}

    open fun onDeviceUnpaired() {}

    /**
     * Adds bonded devices that are not yet listed. showPairedDevices runs once per bonded device
     * inside the loop, so with 3 bonded devices it runs 3 times; an empty set calls
     * showEmptyPairedDevices instead.
     */
    private fun queryPairedDevices() {
        this.bluetoothAdapter.bondedDevices.also { thePairedDevices ->

            if (thePairedDevices.size > 0) {

                for (paired in thePairedDevices) {
                    Log.d(TAG, "paired device: " + paired.name + ", " + paired.address)

                    if  (! pairedDevices.contains(paired)) {

                        pairedDevices.add(paired)
                        (pairedDevicesRecyclerView.adapter)?.notifyItemInserted(pairedDevices.size - 1)
                    }

                    showPairedDevices()
                }
            }
            else {
                showEmptyPairedDevices()
            }
        }
    }

    /**
     * The result comes later as an ACTION_BOND_STATE_CHANGED broadcast, which
     * bluetoothBondStateChangedBroadcastReceiver handles.
     */
    protected fun pairClassicDevice(device: BluetoothDevice) {

        // Cancel discovery before pairing
        this.bluetoothAdapter.cancelDiscovery()

        Log.d(TAG, "going to pair with '" + device.address + "'")

        device.createBond()
    }

    protected fun unpairClassicDevice(device: BluetoothDevice) {

        // Cancel discovery before unpairing
        this.bluetoothAdapter.cancelDiscovery()

        Log.d(TAG, "going to unpair with '" + device.address + "'")

        // removeBond is not public API, so it is invoked through reflection
        try {
            // Any exception from finding or invoking the method is caught and only printed, so the
            // lists stay unchanged. On success, the bond receiver sees BONDED→NONE and updates the
            // lists.
            val m = device.javaClass.getMethod("removeBond")
            m.invoke(device)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts classic discovery over again by cancelling any discovery still running, then starts
     * the BLE scan.
     */
    private fun retrieveDevices() {

        if(bluetoothAdapter.isDiscovering){
            bluetoothAdapter.cancelDiscovery()
        }
        bluetoothAdapter.startDiscovery()

        scanLeDevice()
    }

    /**
     * Without an LE scanner, only classic discovery produces results.
     */
    private fun scanLeDevice() {

        if (!this::bluetoothLeScanner.isInitialized) {
            Log.d(TAG, "BLE scanner is null")
            return
        }

        if (!scanning) { // Stops scanning after a predefined scan period.
            // After BLE_SCAN_PERIOD, this task on the main looper stops the LE scan and clears
            // scanning, whether or not classic discovery is still running.
            Handler(Looper.getMainLooper()).postDelayed({
                if (bluetoothAdapter != null && scanning) {
                    Log.d(TAG, "stop BLE scanning")
                    scanning = false
                    bluetoothLeScanner.stopScan(leScanCallback)
                }
            }, BLE_SCAN_PERIOD)

            Log.d(TAG, "start BLE scanning")
            scanning = true
            bluetoothLeScanner.startScan(leScanCallback)
        }
    }

    /**
     * BLE results feed the same availableDevices list with the same rule as deviceFoundReceiver: a
     * device is skipped if it is already available or paired.
     */
    private val leScanCallback: ScanCallback = object : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            val device = result.device

            Log.d(TAG, getString(R.string.available_device_found) + ": " + device.name + ", " + device.address)

            if ((!availableDevices.contains(device)) && (!pairedDevices.contains(device))) {
                availableDevices.add(device)

                availableDevicesRecyclerView.adapter?.notifyItemInserted(availableDevices.size - 1)
            }
        }
    }

    private fun bluetoothNotSupported() {
        val msg = getString(R.string.bluetooth_unsupported)
        // Not cancelable, so the user must press OK, which finishes the activity.
        showAlertDialog(msg, false, Runnable { finish() }) // Close the activity
    }

    private fun bluetoothDisabled() {
        val msg = getString(R.string.bluetooth_disabled)
        // Cancelable, with no action on OK; the screen stays open without discovery.
        showAlertDialog(msg, true, null)
    }

    private fun bluetoothGrantDenied() {
        val msg = getString(R.string.bluetooth_grant_denied)
        showAlertDialog(msg, true, null)
    }

    private fun locationGrantDenied() {
        val msg = getString(R.string.location_grant_denied)
        showAlertDialog(msg, true, null)
    }

    /**
     * A null okBlock makes OK just close the dialog. isCancelable decides whether back or a touch
     * outside can close it.
     */
    private fun showAlertDialog(message: String, isCancelable: Boolean, okBlock: Runnable?) {

        val builder = AlertDialog.Builder(this)

        builder.setMessage(message)
        builder.setCancelable(isCancelable)
        builder.setPositiveButton("OK") { dialog: DialogInterface?, which: Int -> okBlock?.run() }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Acts only on three bond transitions; any other, such as NONE→BONDING, is only logged.
     */
    private val bluetoothBondStateChangedBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action
            Log.d(TAG, "bluetoothBondStateChangedBroadcastReceiver action: $action")

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {

                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)

                // BONDING→BONDED is a finished pairing: the hook runs, the device moves from
                // availableDevices to pairedDevices, and both views are fully refreshed.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {

                    Log.d(TAG, "Paired")

                    device?.let { onDevicePaired(it) }

                    if (! pairedDevices.contains(device)) {
                        pairedDevices.add(device!!)
                    }
                    pairedDevicesRecyclerView.adapter!!.notifyDataSetChanged()

                    showPairedDevices()

                    availableDevices.remove(device)
                    availableDevicesRecyclerView.adapter!!.notifyDataSetChanged()
                }
                else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {

                    Log.d(TAG, "Unpaired")
                    onDeviceUnpaired()

                    pairedDevices.remove(device)
                    pairedDevicesRecyclerView.adapter!!.notifyDataSetChanged()

                    if (pairedDevices.size > 0) showPairedDevices() else showEmptyPairedDevices()

                    retrieveDevices()
                }
                else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {

                    Log.d(TAG, "Pairing canceled")
                    onDevicePairingCanceled()
                }
            }
        }
    }
}
