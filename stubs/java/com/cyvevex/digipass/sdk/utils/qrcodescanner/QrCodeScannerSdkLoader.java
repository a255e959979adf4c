/*
 * Stand-in for the QR code scanner SDK's native-library loader (a vendor device library that
 * cannot run here): load() loads no native library and only returns.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

public final class QrCodeScannerSdkLoader {

    private QrCodeScannerSdkLoader() {
    }

    public static void load() {
    }
}
