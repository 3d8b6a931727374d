/*
 * Screen that shows a fixed Arduino sketch as text, offers the same text through the system share
 * sheet from a toolbar action, and may show a banner ad. One string feeds both the displayed and
 * the shared text, so editing it changes both. Leaving with Back marks that an interstitial ad
 * should be shown next.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class ArduinoSampleCodeActivity : BaseActivity() {
    private lateinit var arduinoSketch: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arduino_sample_code)
        initResources()
        title = getString(R.string.arduino_sample_code)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Only the Back path sets this flag; the toolbar up button handled in BaseActivity
        // finishes without it.
        SharedPreferencesHelper.setShouldShowInterstitialAd()
    }

    fun initResources() {
        arduinoSketch = findViewById(R.id.arduinoSketch)
        arduinoSketch.text = sketch
        // Loads the banner only when ads are due, otherwise hides its container.
        initADBanner(R.id.adBannerContainer_arduinoSketch, R.id.banner_ad_view_arduino)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.arduino_sketch, menu)
        if (menu != null) {
            // Tints the first menu item's icon; mutate() gives this drawable its own state so the
            // tint does not reach other users of the same drawable.
            val icon = menu.getItem(0).icon
            if (icon != null) {
                icon.mutate()
                icon.setTint(resources.getColor(R.color.white, null))
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.sketchAction) {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, sketch)
                type = "text/plain"
            }
            // The chooser asks for a receiving app each time instead of using a stored default.
            val shareIntent = Intent.createChooser(sendIntent, resources.getText(R.string.share))
            startActivity(shareIntent)
            true
        } else super.onOptionsItemSelected(item)
    }
}

/**
 * Sketch shown and shared by this screen: it echoes each byte received over the Bluetooth serial
 * link to the debug serial port. Once more than 500 ms pass with no new byte and the buffer is not
 * empty, it replies over Bluetooth with "Ack: " plus the buffered text, then clears the buffer.
 * Both links run at 9600 baud.
 */
internal val sketch = """
#include <SoftwareSerial.h>

// Define RX and TX pins for SoftwareSerial
const int bluetoothRx = 2;
const int bluetoothTx = 3;

// Create a SoftwareSerial object
SoftwareSerial bluetooth(bluetoothRx, bluetoothTx);

// Variables to store the received data and timing
String receivedData = "";
unsigned long lastReceiveTime = 0;
const unsigned long timeout = 500; // Timeout period in milliseconds

void setup() {
  // Start the hardware serial for debugging
  Serial.begin(9600);

  // Start the software serial for Bluetooth communication
  bluetooth.begin(9600);

  // Print a startup message
  Serial.println("Bluetooth serial communication ready.");
}

void loop() {
  // Check if a character is available from the Bluetooth module
  while (bluetooth.available()) {
    // Read the incoming character
    char receivedChar = bluetooth.read();

    // Append the character to the received data string
    receivedData += receivedChar;

    // Update the last receive time
    lastReceiveTime = millis();

    // Print the received character to the serial monitor
    Serial.print(receivedChar);
  }

  // Check if the timeout period has elapsed since the last character was received
  if (millis() - lastReceiveTime > timeout && receivedData.length() > 0) {
    // Send an acknowledgment back over Bluetooth
    String acknowledgment = "Ack: " + receivedData;
    bluetooth.println(acknowledgment);

    // Print the acknowledgment to the serial monitor
    Serial.print("\nSent: ");
    Serial.println(acknowledgment);

    // Clear the received data string
    receivedData = "";
  }
}    
    """
