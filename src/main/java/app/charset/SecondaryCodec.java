/*
 * Binds Codec's escaping rules to an ExtendedSymbolTable and ISO-8859-15.
 */
package app.charset;

/**
 * Secondary codec (id 1).
 */
public final class SecondaryCodec extends Codec {

  public SecondaryCodec() {
    super(new ExtendedSymbolTable());
  }
}
