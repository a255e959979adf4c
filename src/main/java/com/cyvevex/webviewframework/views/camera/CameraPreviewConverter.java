package com.cyvevex.webviewframework.views.camera;

/**
 * Converts NV21 frames to packed 24-bit pixels for decoders that can't read YUV.
 */
public class CameraPreviewConverter {

  /**
   * Gets an image from an NV21 format byte array.
   * 
   * @param yuv
   *          input image data in NV21 format
   * @param rgb
   *          output data, three bytes per pixel in B, G, R order
   * @param width
   *          input frame width
   * @param height
   *          input frame height
   */
  public static void convertNv21ToRgb(final byte[] yuv, final byte[] rgb, final int width, final int height) {
    int frameSize = width * height;
    for (int j = 0, yp = 0; j < height; j++) {
      // One interleaved VU row follows the Y plane for every two pixel rows, so rows 2k and 2k+1
      // share chroma row k.
      int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
      for (int i = 0; i < width; i++, yp++) {
        int y = yuv[yp];
        if (y < 0) {
          y += 255;
        }
        // U and V are read only on even columns and reused on the next odd column, so each pair is
        // shared by a 2x2 block.
        if ((i & 1) != 1) {
          int offset = uvp + ((i >> 1) << 1);
          {
            u = yuv[offset + 1];
            // NV21 has a plane of Y and interleaved planes of VU each
            // sampled by a factor of 2
            // meaning for every 4 Y pixels there are 1 V and 1 U. Note
            // the sampling is every other
            // pixel AND every other scanline.
            if (u < 0) {
              u += 127;
            } else {
              u -= 128;
            }
          }
          {
            v = yuv[offset];
            if (v < 0) {
              v += 127;
            } else {
              v -= 128;
            }
          }
        }
        // Shift sums approximate the fixed-point colour weights, e.g. v+v/4+v/8+v/32 ≈ 1.41v for
        // red. Each result is clamped to 0..255.
        int r = y + v + (v >> 2) + (v >> 3) + (v >> 5);
        r = r < 0 ? 0 : (r > 0xFF ? 0xFF : r);
        int g = y - (u >> 2) - (u >> 4) - (u >> 5) - (v >> 1) - (v >> 3) - (v >> 4) - (v >> 5);
        g = g < 0 ? 0 : (g > 0xFF ? 0xFF : g);
        int b = y + u + (u >> 1) + (u >> 2) + (u >> 6);
        b = b < 0 ? 0 : (b > 0xFF ? 0xFF : b);
        // Writes bytes in B, G, R order; the output must hold 3*width*height bytes.
        rgb[0 + 3 * yp] = (byte) (b & 0xFF);
        rgb[1 + 3 * yp] = (byte) (g & 0xFF);
        rgb[2 + 3 * yp] = (byte) (r & 0xFF);
      }
    }
  }

}
