package app.charset;

/**
 * Codec with id 0 -- no range check.
 */
public final class NoRangeCheckCodec extends Codec {

  public NoRangeCheckCodec() {
    super(new ExtraSymbolTable());
  }

  /**
   * Chars above 0xFF are not rejected outright; they go through the charset fallback instead.
   */
  @Override
  final boolean checkRange() {

    return false;
  }
}
