package com.jaldarel.apps.bluetoothcontroller

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Drives the app as Android and a user do under Robolectric: starts activities from the intents
 * the app sends, answers permission requests, makes Bluetooth devices and sends the system's
 * Bluetooth broadcasts, and saves screenshots under target/screens.
 */
object AppDriver {
    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java).adapter

    fun device(address: String, name: String, type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC): BluetoothDevice =
        ShadowBluetoothDevice.newInstance(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setType(type)
        }

    fun idle() = ShadowLooper.idleMainLooper()

    /** Lets the main looper run until the condition holds, for work that other threads hand on. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting: $what")
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * Reports a purchase to the billing listener of PurchasesManager, as the store would after a
     * user bought the product. Only tests do this: the billing stand-in never sells anything.
     */
    fun reportPurchase(productId: String) {
        val field = PurchasesManager::class.java.getDeclaredField("purchasesUpdatedListener")
        field.isAccessible = true
        val listener = field.get(PurchasesManager) as PurchasesUpdatedListener
        val ok = BillingResult::class.java.getDeclaredConstructor(Int::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(BillingClient.BillingResponseCode.OK, "")
        val json = "{\"productIds\":[\"$productId\"],\"purchaseToken\":\"token-$productId\",\"purchaseState\":1}"
        listener.onPurchasesUpdated(ok, mutableListOf(Purchase(json, "")))
    }

    /** Sends a broadcast as the system does and lets the main looper deliver it. */
    fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        idle()
    }

    fun bondChanged(device: BluetoothDevice, previous: Int, state: Int) = broadcast(
        Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
    )

    /** Answers each permission request of the activity as a user who grants it. */
    fun grantPermissions(activity: Activity) {
        var answered: Any? = null
        while (true) {
            val request = shadowOf(activity).lastRequestedPermission
            if (request == null || request === answered) return
            answered = request
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            idle()
        }
    }

    /** The text of the snackbar the activity shows, if any. */
    fun snackbarText(activity: Activity): String? {
        idle()
        return activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    fun tapSnackbarAction(activity: Activity) {
        idle()
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
    }

    fun grantBluetoothUpFront() = shadowOf(app).grantPermissions(
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    /** Starts the activity that the given one asked to start last, as Android does. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started no activity")
        check(intent.component?.className == type.name) { "started ${intent.component}, not $type" }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Draws the view (an activity's or a dialog's window) into target/screens/NAME.png. */
    fun screenshot(root: View, name: String): File {
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0)
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun screenshot(activity: Activity, name: String) = screenshot(activity.window.decorView, name)
}
