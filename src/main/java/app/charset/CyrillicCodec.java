package app.charset;

/**
 * Codec for Cyrillic charset (id 3).
 */
public final class CyrillicCodec extends Codec {

  /**
   * Encodes with ISO-8859-5 but uses the Greek byte table.
   */
  public CyrillicCodec() {
    super(new CryptoConfig(), "ISO-8859-5");
  }
}
