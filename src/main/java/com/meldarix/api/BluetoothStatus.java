/*
 * Values the BLE manager passes with each status change; GshBLEDeviceManager acts only on
 * CONNECTED, DISCONNECTED and BLE_ERROR.
 */
package com.meldarix.api;

/**
 * Connection state that BLEManager reports through bleManagerCallback.onUpdateStatus.
 */
public enum BluetoothStatus {
    BLE_STATUS_IDLE,
    BLE_STATUS_SCANNING,
    BLE_STATUS_CONNECTING,
    BLE_STATUS_CONNECTED,
    BLE_STATUS_DISCONNECTING,
    BLE_STATUS_DISCONNECTED,
    BLE_ERROR
}
