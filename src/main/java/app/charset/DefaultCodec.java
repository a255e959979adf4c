package app.charset;

/**
 * Codec with id 2, using the default charset.
 */
public final class DefaultCodec extends Codec {

  /**
   * Uses the ISO-8859-15 charset from the base constructor.
   */
  public DefaultCodec() {
    super(new Latin9Table());
  }
}
