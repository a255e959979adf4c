/*
 * Callbacks a preview uses to decode frames and report progress.
 */
package com.db.pbc.phototan.db.camera;

public interface PreviewListener {
    String decodeImage(byte[] image, int width, int height);
    void onStarted();
    void onError();
    void onResult(String code);
}
