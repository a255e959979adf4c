package app.charset;

/**
 * Codec registered under id 4, which is not among the actual ids.
 */
public final class TertiaryCodec extends Codec {

  /**
   * Not reachable through getCodec, since 4 is missing from IDS.
   */
  public TertiaryCodec() {
    super(new TertiaryTable());
  }
}
