/*
 * Drives Bluetooth device listing, discovery and connection for the activities that extend it.
 * initBluetoothAdapter starts a chain: it checks for an adapter, then asks for runtime
 * permissions, then asks to enable Bluetooth, and then lists bonded devices while running classic
 * discovery alongside a timed BLE scan. Broadcast receivers and a ScanCallback fill two shared
 * lists, pairedDevices and availableDevices, and notify the two RecyclerViews, which subclasses
 * must assign before these callbacks fire. Bond-state broadcasts move devices from one list to the
 * other. connectBLEDevice opens a GATT client whose callback discovers services and keeps one
 * writable characteristic per write type, and subclasses react through empty open hooks.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.corebt.MyBluetoothManager

import java.util.Timer
import java.util.TimerTask

open class BaseConnectActivity : BaseActivity() {
    /**
     * Set only by initBluetoothAdapter, and only when the system reports an adapter. Every
     * receiver and check that reads it assumes that call came first, because reading a lateinit
     * before assignment throws.
     */
    protected lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Stays uninitialised when MyBluetoothManager.isBLESupported is false or the adapter has no LE
     * scanner. scanLeDevice checks isInitialized before using it.
     */
    protected lateinit var bluetoothLeScanner: BluetoothLeScanner
    /**
     * True from startScan until the delayed stop runs. A second retrieveDevices inside that window
     * therefore neither starts an overlapping BLE scan nor schedules a second stop.
     */
    private var scanning: Boolean = false
    private val BLE_SCAN_PERIOD: Long = 10000 // Stops scanning after 10 seconds, in milliseconds.
    private val REQUEST_GRANT_BLUETOOTH_SCAN_PERMISSION = 69
    private val REQUEST_GRANT_BLUETOOTH_CONNECT_PERMISSION = 6969
    private val REQUEST_GRANT_LOCATION_PERMISSION = 469
    /**
     * Shares its value with the location request code. They cannot clash, because this one comes
     * back in onActivityResult and the other in onRequestPermissionsResult.
     */
    private val REQUEST_ENABLE_BLUETOOTH = REQUEST_GRANT_LOCATION_PERMISSION
    /**
     * Devices bonded to this adapter, filled from bondedDevices and from bond-state broadcasts.
     * Contains checks keep duplicates out, and the list is emptied when Bluetooth turns off.
     */
    protected var pairedDevices = mutableListOf<BluetoothDevice>()
    /**
     * Unbonded devices seen by classic discovery or the BLE scan. A device is added only if it is
     * absent from both lists, and a new bond removes it here, so the two lists stay disjoint.
     */
    protected var availableDevices = mutableListOf<BluetoothDevice>()

    /**
     * Some code reaches their adapters with ?. and the bond receiver uses !!, so an adapter must
     * be attached before any bond change arrives.
     */
    protected lateinit var pairedDevicesRecyclerView: RecyclerView
    protected lateinit var availableDevicesRecyclerView: RecyclerView

    /**
     * The current GATT client. connectBLEDevice replaces it after closing the previous one, and it
     * is null until a connection is started.
     */
    var bluetoothGatt: BluetoothGatt? = null
    /**
     * onServicesDiscovered assigns each of these only while it is still null, so the first match
     * is kept until resetBLECurrentConnection clears it.
     */
    var writableNoResponseCharacteristic: BluetoothGattCharacteristic? = null
    var writableWithResponseCharacteristic: BluetoothGattCharacteristic? = null
    var readableCharacteristic: BluetoothGattCharacteristic? = null

    override fun onResume() {
        super.onResume()
        // Discovery and adapter-state receivers live only between onResume and onPause, so devices
        // found while paused are never added.
        registerReceivers()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceivers()
    }

    override fun onStart() {
        super.onStart()
        // The bond receiver has the wider onStart/onStop span, so bond changes that arrive while
        // the activity is paused but not stopped still update the lists.
        this.registerReceiver(
            bluetoothBondStateChangedBroadcastReceiver,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        )
    }

    override fun onStop() {
        super.onStop()
        // Must mirror onStart, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        this.unregisterReceiver(bluetoothBondStateChangedBroadcastReceiver)
    }

    override fun onDestroy() {
        // Closes the GATT client, and the reset makes the write timers cancel themselves.
        resetBLECurrentConnection()
        super.onDestroy()
    }

    private fun registerReceivers() {
        registerReceiver(
            deviceFoundReceiver,
            IntentFilter(BluetoothDevice.ACTION_FOUND)
        )

        registerReceiver(
            discoveryStartedReceiver,
            IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        )

        registerReceiver(
            discoveryFinishedReceiver,
            IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        )

        registerReceiver(
            bluetoothStateChangedBroadcastReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    private fun unregisterReceivers() {
        // Keep this set identical to the one in registerReceivers, or unregistering a receiver
        // that is missing from it throws.
        unregisterReceiver(deviceFoundReceiver)
        unregisterReceiver(discoveryStartedReceiver)
        unregisterReceiver(discoveryFinishedReceiver)
        unregisterReceiver(bluetoothStateChangedBroadcastReceiver)
    }

    // CALLBACKS

    private val deviceFoundReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                val device: BluetoothDevice =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ?: return
                // The early return above drops broadcasts that lack EXTRA_DEVICE.
                Log.d(TAG, "${getString(R.string.available_device_found)}: ${device.name}, ${device.address}")
                // Skips devices already listed or already bonded. The insert position is the new
                // last index: after the list grows to 3 items, position 2 is notified.
                if (!availableDevices.contains(device) && !pairedDevices.contains(device)) {
                    availableDevices.add(device)
                    availableDevicesRecyclerView.adapter?.notifyItemInserted(availableDevices.size - 1)
                }
            }
        }
    }

    private val discoveryStartedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED == intent.action) {
                Log.d(TAG, "discovery started")
                // Only classic discovery broadcasts reach this point. Starting the BLE scan never
                // triggers onScanStarted.
                onScanStarted()
            }
        }
    }

    /**
     * Empty hook for subclasses, called when the system reports that classic discovery has begun.
     */
    open fun onScanStarted() {

    }

    private val discoveryFinishedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == intent.action) {
                Log.d(TAG, "discovery finished")
                onScanFinished()
            }
        }
    }

    /**
     * Empty hook called when classic discovery ends. The BLE scan stops on its own 10-second timer
     * and does not call it.
     */
    open fun onScanFinished() {

    }

    private val bluetoothStateChangedBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                // EXTRA_STATE defaults to -1, which matches neither branch. Intermediate states
                // such as turning on or turning off are therefore ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) ==
                    BluetoothAdapter.STATE_OFF
                ) {
                    Log.d(TAG, "bluetooth state OFF")
                    bluetoothAdapter.cancelDiscovery()
                    // The subclass hook runs before the lists are cleared, so an override can
                    // still read them.
                    onBluetoothStateTurnedOFF()
                    // Both lists are dropped whole. Bonded devices are read again by
                    // queryPairedDevices once the state returns to ON.
                    availableDevices.clear()
                    availableDevicesRecyclerView.adapter?.notifyDataSetChanged()
                    pairedDevices.clear()
                    pairedDevicesRecyclerView.adapter?.notifyDataSetChanged()

                } else if (intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        -1
                    ) == BluetoothAdapter.STATE_ON
                ) {
                    Log.d(TAG, "bluetooth state ON")
                    // Turning Bluetooth on refreshes only the bonded list and does not restart
                    // discovery.
                    queryPairedDevices()
                }
            }
        }
    }

    open fun showPairedDevices() {
        // used for UI management
    }

    open fun showEmptyPairedDevices() {
        // used for UI management
    }

    open fun onBluetoothStateTurnedOFF() {
        // used by subclasses implementations
    }

    private val bluetoothBondStateChangedBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(TAG, "bluetoothBondStateChangedBroadcastReceiver action: $action")
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                val device: BluetoothDevice? =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // Int.MIN_VALUE is the default for a missing extra, and it matches none of the
                // transitions below.
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Int.MIN_VALUE)
                val previousBondState =
                    intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Int.MIN_VALUE)

                // Only a BONDING to BONDED transition counts as a new pairing. Other ways of
                // reaching BONDED are ignored.
                if (bondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG, "Paired")
                    onDevicePaired()

                    if (!pairedDevices.contains(device)) {
                        // The device moves from availableDevices to pairedDevices. Both adapters
                        // get notifyDataSetChanged because positions in the available list shift.
                        pairedDevices.add(device!!)
                    }
                    // warn the adapter paired device list has changed
                    pairedDevicesRecyclerView.adapter!!.notifyDataSetChanged()
                    showPairedDevices()

                    // Removal is by equality, so nothing happens if the device was never in the
                    // available list.
                    availableDevices.remove(device)
                    // warn the adapter available device list has changed
                    availableDevicesRecyclerView.adapter!!.notifyDataSetChanged()

                } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "Unpaired")
                    onDeviceUnpaired()
                    // A BONDED to NONE transition drops the device from the bonded list. The
                    // remaining count then picks the filled or empty view.
                    pairedDevices.remove(device)

                    pairedDevicesRecyclerView.adapter!!.notifyDataSetChanged()
                    if (pairedDevices.size > 0) {
                        showPairedDevices()
                    } else {
                        showEmptyPairedDevices()
                    }
                    // Restarts discovery so that the now unbonded device can show up again in
                    // availableDevices.
                    retrieveDevices()
                } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDING) {
                    // A BONDING to NONE transition means the pairing attempt did not complete, and
                    // the lists are left untouched.
                    Log.d(TAG, "Pairing canceled")
                    onDevicePairingCanceled()
                }
            }
        }
    }

    open fun onDevicePaired() {
        // used by subclasses implementations
    }

    open fun onDeviceUnpaired() {
        // used by subclasses implementations
    }

    open fun onDevicePairingCanceled() {
        // used by subclasses implementations
    }

    /**
     * Entry point of the setup chain. A null adapter shows a dialog that cannot be dismissed and
     * finishes the activity on OK; otherwise the permission chain starts and ends in
     * checkForBluetoothState.
     */
    protected fun initBluetoothAdapter() {
        val bluetoothManager: BluetoothManager =
            getSystemService(BluetoothManager::class.java)
        if (bluetoothManager.adapter == null) {
            bluetoothNotSupported()
        } else {
            bluetoothAdapter = bluetoothManager.adapter
            // The LE scanner is kept only when both the MyBluetoothManager flag and the adapter
            // allow it.
            if (MyBluetoothManager.isBLESupported() && bluetoothAdapter.bluetoothLeScanner != null) {
                bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner
            }
            askForUserPermissions()
        }
    }

    protected fun askForUserPermissions() {
        // Below Android 12 (S), discovery is gated on fine location. From S on, BLUETOOTH_SCAN and
        // then BLUETOOTH_CONNECT are requested one after the other.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            checkForLocationPermissionGrant()
        } else {
            checkForScanPermissionGrant()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This handles the answer to the system enable-Bluetooth request sent by
        // checkForBluetoothState. Any result other than RESULT_CANCELED counts as enabled.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_CANCELED) {
                bluetoothDisabled()
            } else {
                Log.d(TAG, "Bluetooth is enabled")
                retrieveDevices()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each request asks for a single permission, so only grantResults[0] is checked. An empty
        // array counts as denied.
        if (requestCode == REQUEST_GRANT_LOCATION_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)
            ) {
                Log.d(TAG, "LOCATION Permission has been granted by user")
                checkForBluetoothState()
            } else {
                locationGrantDenied()
            }
        }

        // A scan grant only moves on to the connect check, so both grants are needed before the
        // Bluetooth state is checked.
        if (requestCode == REQUEST_GRANT_BLUETOOTH_SCAN_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)
            ) {
                Log.d(TAG, "BLUETOOTH_SCAN Permission has been granted by user")
                checkForConnectPermissionGrant()

            } else {
                bluetoothGrantDenied()
            }
        }

        if (requestCode == REQUEST_GRANT_BLUETOOTH_CONNECT_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)
            ) {
                Log.d(TAG, "BLUETOOTH_CONNECT Permission has been granted by user")
                checkForBluetoothState()
            } else {
                bluetoothGrantDenied()
            }
        }
    }

    private fun checkForScanPermissionGrant() {
        // When the permission is already held, the chain goes straight on without showing a
        // prompt. When it is not, the chain resumes in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.BLUETOOTH_SCAN),
                REQUEST_GRANT_BLUETOOTH_SCAN_PERMISSION
            )
        } else {
            Log.d(TAG, "BLUETOOTH_SCAN Permission has been granted by user")
            checkForConnectPermissionGrant()
        }
    }

    private fun checkForConnectPermissionGrant() {
        if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                REQUEST_GRANT_BLUETOOTH_CONNECT_PERMISSION
            )
        } else {
            Log.d(TAG, "BLUETOOTH_CONNECT Permission has been granted by user")
            checkForBluetoothState()
        }
    }

    private fun checkForLocationPermissionGrant() {
        // This is the pre-S path; once the permission is granted, it joins the same
        // checkForBluetoothState step as the S path.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_GRANT_LOCATION_PERMISSION
            )
        } else {
            Log.d(TAG, "ACCESS_COARSE_LOCATION Permission has been granted by user")
            checkForBluetoothState()
        }
    }

    private fun checkForBluetoothState() {
        // A disabled adapter launches the system enable request, whose answer arrives in
        // onActivityResult. An enabled adapter goes straight to listing and discovery.
        if (!bluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)

        } else {
            queryPairedDevices()
            retrieveDevices()
        }
    }

    private fun queryPairedDevices() {
        // Each bonded device that is not yet listed is appended with one insertion notice. An
        // empty set shows the empty view instead.
        val bPairedDevices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
        if (bPairedDevices.size > 0) {
            // There are paired devices. Get the name and address of each paired device.
            for (device in bPairedDevices) {
                Log.d(TAG, "paired device: ${device.name}, ${device.address}")
                if (!pairedDevices.contains(device)) {
                    pairedDevices.add(device)
                    // warn the adapter the device list has changed
                    pairedDevicesRecyclerView.adapter?.notifyItemInserted(pairedDevices.size - 1)

                }
                showPairedDevices()
            }
        } else {
            showEmptyPairedDevices()
        }
    }

    protected fun pairClassicDevice(device: BluetoothDevice) {
        bluetoothAdapter.cancelDiscovery() // must stop discovery BEFORE bonding
        Log.d(TAG, "going to pair with '${device.address}'")
        // createBond returns at once. The outcome reaches
        // bluetoothBondStateChangedBroadcastReceiver later as bond-state broadcasts.
        device.createBond()
    }

    private fun retrieveDevices() {
        // Classic discovery is asynchronous, so the receivers above will run once a device is discovered
        if (bluetoothAdapter.isDiscovering) {
            // Cancelling a running discovery before startDiscovery makes every call restart
            // classic discovery from the beginning.
            bluetoothAdapter.cancelDiscovery()
        }
        bluetoothAdapter.startDiscovery()
        // The BLE scan runs next to classic discovery, and it is skipped when no LE scanner was
        // set up.
        scanLeDevice()
    }

    //=========================== SCAN =============================

    private val leScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            val device = result.device
            Log.d(TAG, "${getString(R.string.available_device_found)}: ${device.name}, ${device.address}")
            // Uses the same rule as the classic receiver, so a device reported by both scans
            // appears once.
            if (!availableDevices.contains(device) && !pairedDevices.contains(device)) {
                availableDevices.add(device)
                availableDevicesRecyclerView.adapter?.notifyItemInserted(availableDevices.size - 1)
            }
        }
    }
    private fun scanLeDevice() {
        if (!::bluetoothLeScanner.isInitialized) {
            Log.d(TAG, "BLE scanner is null")
            return
        }
        if (!scanning) { // Stops scanning after a pre-defined scan period.
            // The stop is posted to the main looper before the scan starts, so every started scan
            // has exactly one pending stop after BLE_SCAN_PERIOD.
            Handler(Looper.getMainLooper()).postDelayed({
                Log.d(TAG, "stop BLE scanning")
                scanning = false
                bluetoothLeScanner.stopScan(leScanCallback)
            }, BLE_SCAN_PERIOD)

            Log.d(TAG, "start BLE scanning")
            scanning = true
            bluetoothLeScanner.startScan(leScanCallback)
        }
    }

    //functional interfaces in Kotlin are FUN <or> SAM (Single Abstract Method)
    private fun bluetoothNotSupported() {
        // The dialog cannot be dismissed, and OK finishes the activity, so the user cannot stay on
        // a device without Bluetooth.
        showAlertDialog(getString(R.string.bluetooth_unsupported), false,
            { this.finish() })
    }

    private fun bluetoothDisabled() {
        // These dialogs can be dismissed and pass no OK action, so the activity stays open.
        showAlertDialog(getString(R.string.bluetooth_disabled), true, null)
    }

    private fun bluetoothGrantDenied() {
        showAlertDialog(getString(R.string.bluetooth_grant_denied), true, null)
    }

    private fun locationGrantDenied() {
        showAlertDialog(getString(R.string.location_grant_denied), true, null)
    }

    private fun showAlertDialog(
        message: String,
        isCancelable: Boolean,
        okBlock: Runnable?
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setCancelable(isCancelable)

        // The positive button runs okBlock when it is given. With null, OK only closes the dialog.
        builder.setPositiveButton(
            "OK"
        ) { _, _ ->
            okBlock?.run()
        }
        builder.create().show()
    }

    //=========================== CONNECTION =============================

    private fun resetBLECurrentConnection() {
        // close the current GATT client
        bluetoothGatt?.close()
        // Clearing the reference and both writable characteristics lets onServicesDiscovered pick
        // fresh ones for the next connection, since it assigns only null fields.
        this.bluetoothGatt = null
        writableWithResponseCharacteristic = null
        writableNoResponseCharacteristic = null
    }

    private val bluetoothGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Log.d(TAG, "BluetoothProfile.STATE_CONNECTED - successfully connected to the GATT Server")

                    // discoverServices is posted to the main looper rather than called inside the
                    // callback. It runs on the bluetoothGatt field, not the gatt parameter.
                    Handler(Looper.getMainLooper()).post {
                        bluetoothGatt?.discoverServices()
                    }
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // A disconnect is only logged. The GATT client stays open until the next
                    // connectBLEDevice or onDestroy resets it.
                    Log.d(TAG, "BluetoothProfile.STATE_CONNECTED - disconnected from the GATT Server")
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServicesDiscovered received status BluetoothGatt.GATT_SUCCESS")
                // Walks every service and classifies characteristics by writeType alone. Across
                // all services, the first DEFAULT one and the first NO_RESPONSE one are kept.
                bluetoothGatt?.services?.forEach { btService: BluetoothGattService ->
                    btService.characteristics!!.forEach { btCharacteristic: BluetoothGattCharacteristic ->
                        if (btCharacteristic.writeType == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) {
                            if (writableWithResponseCharacteristic == null) {
                                Log.d(TAG, "Service ${btService.uuid} has " +
                                        "WRITE_TYPE_DEFAULT Characteristic ${btCharacteristic.uuid} ")
                                writableWithResponseCharacteristic = btCharacteristic
                                // Each characteristic that is picked gets its own Timer, which
                                // writes a fixed string at once and then every 1000 ms on the
                                // Timer's thread. Each tick reads the field once, and once a reset
                                // has replaced this characteristic the Timer cancels itself.
                                val timer = Timer()
                                timer.scheduleAtFixedRate(object : TimerTask() {
                                    override fun run() {
                                        val characteristic = writableWithResponseCharacteristic
                                        if (characteristic === btCharacteristic) {
                                            characteristic.setValue("CIAO")
                                            bluetoothGatt?.writeCharacteristic(characteristic)
                                        } else timer.cancel()
                                    }
                                }, 0L, 1000L)
                            }
                        }
                        else if (btCharacteristic.writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
                            if (writableNoResponseCharacteristic == null) {
                                Log.d(TAG, "Service ${btService.uuid} has " +
                                        "WRITE_TYPE_NO_RESPONSE Characteristic ${btCharacteristic.uuid} ")
                                writableNoResponseCharacteristic = btCharacteristic
                                // This mirrors the DEFAULT branch for the NO_RESPONSE
                                // characteristic, with its own Timer and its own string.
                                val timer = Timer()
                                timer.scheduleAtFixedRate(object : TimerTask() {
                                    override fun run() {
                                        val characteristic = writableNoResponseCharacteristic
                                        if (characteristic === btCharacteristic) {
                                            characteristic.setValue("CIAO CIAO")
                                            bluetoothGatt?.writeCharacteristic(characteristic)
                                        } else timer.cancel()
                                    }
                                }, 0L, 1000L)
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "onServicesDiscovered received: $status")
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            // Only logs the write, and the status value is not checked.
            Log.d(TAG, "Characteristic ${characteristic?.uuid} written")
        }
    }

    protected fun connectBLEDevice(device: BluetoothDevice) {
        // Posted to the main looper, so closing the old client and calling connectGatt happen in
        // order there. autoConnect is false, which makes a direct connection attempt whose
        // progress arrives in bluetoothGattCallback.
        Handler(Looper.getMainLooper()).post {
            resetBLECurrentConnection()
            bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback)
        }
    }

}
