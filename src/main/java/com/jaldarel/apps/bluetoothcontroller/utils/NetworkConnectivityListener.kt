package com.jaldarel.apps.bluetoothcontroller.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

/**
 * Holds process-wide state, so the callback is registered at most once until
 * unregisterNetworkCallback runs.
 */
object NetworkConnectivityListener {
    private lateinit var connectivityManager: ConnectivityManager
    private var isConnected = false
    private var connectivityChangeListener: ((Boolean) -> Unit)? = null
    private var isInitialized = false

    // Callback for network events
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Each event re-reads the active network instead of using the network passed in, so the
        // listener always receives the overall status. It can fire several times in a row with the
        // same value.
        override fun onAvailable(network: Network) {
            updateConnectivityStatus()
            connectivityChangeListener?.invoke(isConnected)
        }

        override fun onLost(network: Network) {
            updateConnectivityStatus()
            // The active network read here can still be the one that was lost.
            if (connectivityManager.activeNetwork == network) isConnected = false
            connectivityChangeListener?.invoke(isConnected)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            updateConnectivityStatus()
            connectivityChangeListener?.invoke(isConnected)
        }
    }

    /**
     * Initializes the NetworkConnectivityListener with the application context.
     * This should be called before using other methods.
     */
    fun initialize(context: Context) {
        if (!isInitialized) {
            // Repeated calls are ignored, so only the first context is used. isInitialized is set
            // last, so the other public methods keep throwing until setup has finished.
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            registerNetworkCallback()
            updateConnectivityStatus()
            isInitialized = true
        }
    }

    /**
     * Registers the network callback.
     */
    private fun registerNetworkCallback() {
        // From API 24 the callback follows the system default network. Older versions get events
        // for any network that has the internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        }
    }

    /**
     * Updates the connectivity status.
     */
    private fun updateConnectivityStatus() {
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // A null active network or null capabilities gives false. Transports other than Wi-Fi,
        // cellular and Ethernet also count as not connected.
        isConnected = capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                )
    }

    /**
     * Checks if the network is connected.
     * @return true if connected, false otherwise.
     * @throws IllegalStateException if not initialized.
     */
    fun isNetworkConnected(): Boolean {
        checkInitialization()
        return isConnected
    }

    /**
     * Sets a listener for connectivity changes.
     * @param listener A function to be called when the connectivity status changes.
     * @throws IllegalStateException if not initialized.
     */
    fun setOnConnectivityChangeListener(listener: (Boolean) -> Unit) {
        checkInitialization()
        // Only one listener is held, and setting a new one replaces the previous one.
        connectivityChangeListener = listener
    }

    /**
     * Unregisters the network callback.
     * Call this when the listener is no longer needed.
     */
    fun unregisterNetworkCallback() {
        // Does nothing when not initialized. Afterwards, initialize can register the callback
        // again. The listener stays set.
        if (isInitialized) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            isInitialized = false
        }
    }

    /**
     * Checks if the NetworkConnectivityListener is initialized.
     * @throws IllegalStateException if not initialized.
     */
    private fun checkInitialization() {
        if (!isInitialized) {
            throw IllegalStateException("NetworkConnectivityListener is not initialized. Call initialize(context) first.")
        }
    }
}
