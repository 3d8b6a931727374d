@file:JvmName("ArduinoSampleCodeActivityKt")

package com.jaldarel.apps.bluetoothcontroller.activities

/**
 * Arduino sketch shown and shared as plain text. It reads the Bluetooth serial at 9600 baud and
 * echoes each message back once 500 ms pass with no new character. For example, sending "hi"
 * returns "Ack: hi". No trimIndent is applied, so the leading newline and indentation are kept.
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
