/*
 * Contract between the camera preview and its owner, covering frame decoding and camera and scan
 * events.
 */
package com.cyvevex.webviewframework.views.camera;

public interface CameraPreviewCallback {
  public Object decodeFrame(byte[] frame, int width, int height);

  public void onCodeScanned(Object result);

  public void onCameraReady();

  public void onCameraError();
}
