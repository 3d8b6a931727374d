/*
 * Keeps one Bluetooth connection open for a screen and passes text both ways between the user
 * interface and the remote device. onCreate takes the device from MyBluetoothManager and picks a
 * path from its type. LE-only devices use a GATT client, whose callback records writable
 * characteristics and turns on notifications. Classic and dual-mode devices use an RFCOMM socket:
 * ConnectionThread connects it, then hands it to ConnectedThread, which reads lines. Subclasses
 * override the protected hooks to react to events and call writeToRemoteDevice to send data.
 * onDestroy closes whichever path is open.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.BaseActivity
import com.jaldarel.apps.bluetoothcontroller.activities.ProgressDialog
import com.jaldarel.apps.bluetoothcontroller.corebt.MyBluetoothManager
import com.jaldarel.apps.bluetoothcontroller.utils.AdMobHelper
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.UUID

open class BaseConnectedDeviceActivity : BaseActivity() {
    /**
     * onCreateOptionsMenu returns this value, so the inflated configuration menu is only displayed
     * when a subclass sets it to true.
     */
    open var hasConfigurationMenu = false
    
    protected var device: BluetoothDevice? = null
    private var connectionThread: ConnectionThread? = null
    private var connectedThread: ConnectedThread? = null
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Discovery keeps only the first characteristic found of each write type, across all services.
     * writeToRemoteDevice uses the no-response one before the with-response one.
     */
    private var writableWithResponseCharacteristic: BluetoothGattCharacteristic? = null
    private var writableNoResponseCharacteristic: BluetoothGattCharacteristic? = null
    
    private lateinit var bleConnectionProgress: Dialog
    
    private val serialUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private val clientConfigurationUUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
    
    /**
     * One receiver for three actions: adapter power changes, and ACL disconnects (requested or
     * done) of the connected device.
     */
    private val bluetoothStateChangedBroadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent
            ) {
                val action = intent.action
                if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        -1
                    )
                    // Any other state (for example STATE_TURNING_OFF, or -1 when the extra is
                    // missing) is ignored, so the hook runs only once the adapter is fully off.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        onBluetoothStateOff()
                    }
                } else if ((BluetoothDevice.ACTION_ACL_DISCONNECTED == action ||
                           BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED == action) &&
                           intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) == device) {
                    onBluetoothRemoteDeviceDisconnected()
                }
            }
        }
    
    /**
     * These callbacks run on a thread the Bluetooth stack picks, not the main thread. That is why
     * UI work is posted to the main looper and received strings are passed on without a thread
     * switch.
     */
    private val bluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(
            gatt: BluetoothGatt?,
            status: Int,
            newState: Int
        ) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Log.d(TAG, "BluetoothProfile.STATE_CONNECTED - successfully connected to the GATT Server")
                    // Service discovery starts only after the link reports connected. Its result
                    // comes back in onServicesDiscovered.
                    Handler(Looper.getMainLooper()).post { bluetoothGatt?.discoverServices() }
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    Log.d(TAG, "BluetoothProfile.STATE_CONNECTED - disconnected from the GATT Server")
                    // A GATT disconnect closes the client, clears the cached characteristics and
                    // ends the activity. onDestroy then calls resetBLECurrentConnection again, and
                    // this finds bluetoothGatt already null.
                    resetBLECurrentConnection()
                    hideBLEConnectionProgress()
                    finish()
                }
            }
        }
        
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServicesDiscovered received status BluetoothGatt.GATT_SUCCESS")
                // Each characteristic is checked for both notification and write type, so one
                // characteristic can both deliver incoming data and be used for writes.
                bluetoothGatt?.services?.forEach { service ->
                    service.characteristics.forEach { characteristic ->
                        if (characteristic.isIndicatable() || characteristic.isNotifiable()) {
                            val success = bluetoothGatt?.setCharacteristicNotification(characteristic, true)
                            if (success == false) {
                                Log.e("ConnectionManager", "setCharacteristicNotification failed for ${characteristic.uuid}")
                            }
                            // The peripheral sends only once its client configuration descriptor
                            // says so.
                            characteristic.getDescriptor(clientConfigurationUUID)?.let { descriptor ->
                                descriptor.value = if (characteristic.isNotifiable()) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                                   else BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                bluetoothGatt?.writeDescriptor(descriptor)
                            }
                            // The progress dialog is hidden as soon as any usable characteristic
                            // is found. A service list with no matching characteristic leaves it
                            // showing.
                            hideBLEConnectionProgress()
                        }
                        // writeType holds the type the characteristic will use by default, so a
                        // characteristic with some other type is never chosen for writes. A
                        // DEFAULT one must also allow writes, as a read-only one has that type too.
                        if (characteristic.writeType == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT && characteristic.isWritable()) {
                            if(writableWithResponseCharacteristic == null) {
                                Log.d(TAG, "Service ${service.uuid} has WRITE_TYPE_DEFAULT Characteristic ${characteristic.uuid} ")
                                writableWithResponseCharacteristic = characteristic
                                hideBLEConnectionProgress()
                            }
                        } else if (characteristic.writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
                            if(writableNoResponseCharacteristic == null) {
                                Log.d(TAG, "Service ${service.uuid} has WRITE_TYPE_NO_RESPONSE Characteristic ${characteristic.uuid} ")
                                writableNoResponseCharacteristic = characteristic
                                hideBLEConnectionProgress()
                            }
                        }
                    }
                }
            } else {
                // A failed discovery hides the dialog but keeps the GATT connection. With no
                // characteristics cached, BLE writes do nothing.
                Log.d(TAG, "onServicesDiscovered received: $status")
                hideBLEConnectionProgress()
            }
        }
        
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            Log.d(TAG, "Characteristic ${characteristic?.uuid} written")
        }
    
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            Log.d(TAG, "Characteristic ${characteristic?.uuid} read")
        }
    
        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, value, status)
            Log.d(TAG, "Characteristic ${characteristic.uuid} read")
        }
    
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            Log.d(TAG, "Characteristic ${characteristic?.uuid} changed")
            // The whole characteristic value becomes one string. Unlike the classic path, it is
            // not split on line breaks.
            characteristic?.let { onStringReceivedFromRemoteDevice(String(it.value))
            }
        }
        
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            Log.d(TAG, "Characteristic ${characteristic.uuid} changed")
            // Newer stacks pass the value as a parameter; the string is built the same way as in
            // the deprecated overload.
            onStringReceivedFromRemoteDevice(String(value))
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // device may be null here. The title then stays null and connectToDevice returns without
        // connecting.
        device = MyBluetoothManager.currentDevice
        supportActionBar?.let {
            it.title = device?.name
        }

        connectToDevice()
    }
    
    override fun onResume() {
        super.onResume()
        // The same receiver is registered once for each action. The single unregisterReceiver in
        // onPause removes all three filters.
        registerReceiver(bluetoothStateChangedBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        registerReceiver(bluetoothStateChangedBroadcastReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED))
        registerReceiver(bluetoothStateChangedBroadcastReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED))
    }
    
    override fun onPause() {
        unregisterReceiver(bluetoothStateChangedBroadcastReceiver)
        super.onPause()
    }
    
    override fun onDestroy() {
        // Closing the GATT client and sockets here also stops the worker threads, because their
        // blocking connect or readLine calls throw once the socket closes. A hidden dialog is
        // still attached, so it is dismissed here.
        cancelConnection()
        if (::bleConnectionProgress.isInitialized) bleConnectionProgress.dismiss()
        super.onDestroy()
    }
    
    override fun onBackPressed() {
        super.onBackPressed()
        // The back press only records that an interstitial should be shown; it does not show one.
        if (AdMobHelper.isAdvertisingDue()) {
            SharedPreferencesHelper.setShouldShowInterstitialAd()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.configurationconfigure, menu)
        return hasConfigurationMenu
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.configurationconfigure -> {
                this.onConfigurePressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun connectToDevice(){
        if (device == null) return
        
        // Choice of path by device type: LE goes to GATT; CLASSIC or DUAL goes to RFCOMM, because
        // isClassicConnectionDevice accepts both. UNKNOWN matches neither branch, so no connection
        // is made.
        if(!isClassicConnectionDevice() && isBLEConnectionDevice()){
            connectBLEDevice(device!!)
        } else if(isClassicConnectionDevice() && !isBLEConnectionDevice()){
            connectClassicDevice(device!!)
        }
    }

    private fun cancelConnection(){
        resetBLECurrentConnection()
        cancelClassicDeviceConnection()
    }

    private fun isClassicConnectionDevice(): Boolean{
        // DUAL counts as classic, so dual-mode devices always take the socket path.
        return when(device?.type){
            BluetoothDevice.DEVICE_TYPE_CLASSIC -> true
            BluetoothDevice.DEVICE_TYPE_DUAL -> true
            else -> false
        }
    }

    private fun isBLEConnectionDevice(): Boolean{
        return device?.type == BluetoothDevice.DEVICE_TYPE_LE
    }

    private fun showBLEConnectionProgress(){
        // The dialog is created and shown on the main thread. The field is replaced each time, so
        // a hide affects only the most recent dialog.
        Handler(Looper.getMainLooper()).post {
            bleConnectionProgress = ProgressDialog.progressDialog(this, getString(R.string.connecting_ble))
            bleConnectionProgress.show()
        }
    }

    private fun hideBLEConnectionProgress(){
        // Posted to the same main looper as the show, so a hide requested after a show runs after
        // it.
        Handler(Looper.getMainLooper()).post {
            bleConnectionProgress.hide()
        }
    }

    /**
     * Called before each new GATT connection and on teardown, so a stale client or characteristic
     * from an earlier connection is never reused.
     */
    private fun resetBLECurrentConnection(){
        bluetoothGatt?.close()
        bluetoothGatt = null
        writableWithResponseCharacteristic = null
        writableNoResponseCharacteristic = null
    }
    
    private fun connectBLEDevice(device: BluetoothDevice){
        // The whole connect sequence runs in one main-thread post. The dialog show inside it is
        // queued as a second post.
        Handler(Looper.getMainLooper()).post {
            showBLEConnectionProgress()
            resetBLECurrentConnection()
            bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback)
        }
    }

    private fun connectClassicDevice(device: BluetoothDevice) {
        // The same connecting dialog is reused for the classic path. The threads hide it when
        // connection succeeds or fails.
        showBLEConnectionProgress()
        connectionThread = ConnectionThread(device)
        connectionThread?.start()
    }
    
    private fun cancelClassicDeviceConnection() {
        // The reading thread is stopped before the connecting thread. Both references are cleared
        // so writeToRemoteDevice skips the classic branch afterwards.
        if (connectedThread != null) connectedThread?.cancel()
        connectedThread = null
        if (connectionThread != null) connectionThread?.cancel()
        connectionThread = null
    }
    
    /**
     * Runs on ConnectionThread, so the reader thread is started from that worker thread rather
     * than the main thread.
     */
    private fun manageConnectedSocket(socket: BluetoothSocket) {
        Log.d(
            TAG,
            "manageConnectedSocket"
        )
        connectedThread = ConnectedThread(socket)
        connectedThread?.start()
    }
    
    protected open fun onBluetoothRemoteDeviceDisconnected() {
    }
    
    protected open fun onBluetoothStateOff() {
    }
    
    protected open fun onBluetoothSocketConnected() {
    }
    
    protected open fun onBluetoothSocketCreationFailed() {
    }
    
    protected open fun onBluetoothSocketConnectionFailed() {
    }
    
    protected open fun onStringReceivedFromRemoteDevice(receivedString: String) {
        Log.d(
            TAG,
            "received string: '$receivedString'"
        )
    }
    
    /**
     * Routes by the same type test as connectToDevice. Writes are dropped without notice when the
     * chosen path has no characteristic or no connected thread yet.
     */
    protected open fun writeToRemoteDevice(bytes: ByteArray?) {
        if(!isClassicConnectionDevice() && isBLEConnectionDevice()){
            if (writableNoResponseCharacteristic != null) {
                // The value is stored on the characteristic object itself, so writeCharacteristic
                // sends whatever was last assigned.
                writableNoResponseCharacteristic?.value = bytes
                bluetoothGatt?.writeCharacteristic(writableNoResponseCharacteristic)
            } else if (writableWithResponseCharacteristic != null) {
                writableWithResponseCharacteristic?.value = bytes
                bluetoothGatt?.writeCharacteristic(writableWithResponseCharacteristic)
            }
        } else if(isClassicConnectionDevice() && !isBLEConnectionDevice()){
            // The classic write runs on the calling thread, and ConnectedThread.write holds that
            // object's lock during it.
            if (connectedThread != null) {
                connectedThread?.write(bytes)
            }
        }
    }
    
    open fun onConfigurePressed() {
    
    }
    
    /**
     * The socket is created in init, on the thread that builds this object (the main thread, from
     * connectClassicDevice). Only the blocking connect runs on the new thread.
     */
    protected inner class ConnectionThread(device: BluetoothDevice) : Thread() {
        private val mmSocket: BluetoothSocket?
        
        init {
            var tmp: BluetoothSocket? = null
            
            try {
                // If creation throws, mmSocket stays null. run() then returns at once, and no
                // ConnectedThread is started.
                tmp = device.createRfcommSocketToServiceRecord(serialUUID)
                Log.d(
                    TAG,
                    "RFCOMM bluetooth socket successfully created"
                )
            } catch (e: IOException) {
                Log.w(
                    TAG,
                    "RFCOMM bluetooth socket was not created"
                )
                Log.w(TAG, e.toString())
                // Failure hooks are posted to the UI thread so that subclasses can touch views.
                runOnUiThread {
                    onBluetoothSocketCreationFailed()
                }
                hideBLEConnectionProgress()
            }
            mmSocket = tmp
        }
    
        override fun run() {
            try {
                // connect() blocks until the link is made or fails. cancel() can close the socket
                // from another thread to end the wait with an IOException.
                (mmSocket ?: return).connect()
                Log.d(
                    TAG,
                    "RFCOMM bluetooth socket successfully connected"
                )
            } catch (connectException: IOException) {
                Log.w(
                    TAG,
                    "RFCOMM bluetooth socket failed to connect"
                )
                // The socket is closed before the failure is reported, so a failed attempt leaves
                // no socket open.
                try {
                    mmSocket?.close()
                } catch (closeException: IOException) {
                    Log.w(
                        TAG,
                        "RFCOMM bluetooth socket failed to connect"
                    )
                    Log.w(TAG, closeException.toString())
                }
                runOnUiThread {
                    onBluetoothSocketConnectionFailed()
                }
                hideBLEConnectionProgress()
                return
            }
            // The success hook is queued for the UI thread while this thread goes on to start the
            // reader.
            runOnUiThread {
                onBluetoothSocketConnected()
            }
            if (mmSocket != null) {
                manageConnectedSocket(mmSocket)
            }
            hideBLEConnectionProgress()
        }
        
        /**
         * Called from cancelClassicDeviceConnection on the main thread. Closing the socket makes a
         * pending connect() throw.
         */
        fun cancel() {
            try {
                mmSocket?.close()
            } catch (e: IOException) {
                Log.w(
                    TAG,
                    "ConnectionThread.cancel() - $e"
                )
            }
        }
    }
    
    /**
     * Owns the connected socket's streams. run() reads newline-terminated text, and write() sends
     * raw bytes.
     */
    private inner class ConnectedThread(private val socket: BluetoothSocket) : Thread() {
        private val mmSocket: BluetoothSocket? = socket
        /**
         * If getting the streams throws, both stay null. run() then fails at once on the non-null
         * assertion and the thread ends.
         */
        private val mmInStream: InputStream?
        private val mmOutStream: OutputStream?
        
        init {
            var tmpIn: InputStream? = null
            var tmpOut: OutputStream? = null
            
            try {
                tmpIn = socket.inputStream
                tmpOut = socket.outputStream
            } catch (e: IOException) {
                Log.w(TAG, e.toString())
            }
            
            mmInStream = tmpIn
            mmOutStream = tmpOut
        }
        
        override fun run() {
            try {
                // readLine strips the line terminator, so the device must end each message with
                // one. For example, bytes "ON\n" arrive as the string "ON".
                val streamReader = BufferedReader(InputStreamReader(mmInStream!!))
                while (true) {
                    // end of stream throws and ends the thread
                    val nextString: String = streamReader.readLine()!!
                    runOnUiThread {
                        onStringReceivedFromRemoteDevice(nextString)
                    }
                }
            } catch (e: Exception) {/*swallow*/
            }
        }
        
        /**
         * Synchronized so that writes from different threads on this object do not interleave
         * their bytes.
         */
        @Synchronized
        fun write(bytes: ByteArray?) {
            try {
                mmOutStream?.write(bytes)
            } catch (e: IOException) {
                Log.w(TAG, "write failed")
                Log.w(TAG, e.toString())
            }
        }
        
        /**
         * Closing the streams and socket unblocks readLine in run(). The exception that follows is
         * caught and ends the thread.
         */
        fun cancel() {
            try {
                mmInStream?.close()
                mmOutStream?.close()
                mmSocket?.close()
            } catch (e: IOException) {
                Log.w(TAG, "ConnectedThread.cancel() - $e")
            }
        }
    }
}

fun BluetoothGattCharacteristic.isReadable(): Boolean =
        containsProperty(BluetoothGattCharacteristic.PROPERTY_READ)

fun BluetoothGattCharacteristic.isWritable(): Boolean =
        containsProperty(BluetoothGattCharacteristic.PROPERTY_WRITE)

fun BluetoothGattCharacteristic.isWritableWithoutResponse(): Boolean =
        containsProperty(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)

fun BluetoothGattCharacteristic.isIndicatable(): Boolean =
        containsProperty(BluetoothGattCharacteristic.PROPERTY_INDICATE)

fun BluetoothGattCharacteristic.isNotifiable(): Boolean =
        containsProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY)

/**
 * True when any bit of the given mask is set in properties; Kotlin's infix "and" binds tighter
 * than "!=" here, so this tests (properties and property) != 0. A mask combining several flags
 * matches if just one is present.
 */
fun BluetoothGattCharacteristic.containsProperty(property: Int): Boolean {
    return properties and property != 0
}
