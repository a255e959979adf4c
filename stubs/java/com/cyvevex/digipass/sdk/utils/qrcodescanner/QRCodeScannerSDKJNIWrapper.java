package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the authenticator vendor's native colour-code decoder, a device library that
 * cannot load here. A test or the start command puts a code's text "before the camera" with
 * {@link #showCode}; the next camera frame decodes to it, once, and frames decode to null while
 * no code is shown.
 */
public final class QRCodeScannerSDKJNIWrapper {

    private static final AtomicReference<String> shownCode = new AtomicReference<>();

    private QRCodeScannerSDKJNIWrapper() {
    }

    public static void showCode(String code) {
        shownCode.set(code);
    }

    /**
     * The frame's pixels are not read.
     */
    public static String DecodeCrontoImage(byte[] rgb, int width, int height) {
        return shownCode.getAndSet(null);
    }
}
