package app.charset;

import format.error.CodecException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base class for all codec classes.
 */
public abstract class Codec {

  /**
   * Newline and tab are sent as '&' and '=', which are therefore never sent as literal chars.
   */
  private static final Map<String, String> REPLACEMENTS = new HashMap<String, String>() {{
    put("\n", "&");
    put("\t", "=");
    }};
  private final CodecTable table;
  private String charset;

  Codec(CodecTable table) {
    this(table, "ISO-8859-15");
  }

  Codec(CodecTable table, String charset) {
    this.table = table;
    this.charset = charset;
  }

  /**
   * Finds an escaped representation of symbol.
   */
  private static String findEscapeFor(Map<Byte, String> map, String val) {
    if (map == null) {
      return null;
    }

    String res = null;

    if (map.containsValue(val)) {
      Set<Byte> keys = map.keySet();
      for(Byte key : keys) {
        // The key is a signed byte, so the formatted value matches the unsigned byte, e.g. (byte)
        // 0x80 gives "80".
        String hexKey = String.format("%02X", key);
        String s = map.get(key);
        if (val.equals(s)) {
          res = "%" + hexKey;

          break;
        }
      }
    }

    return res;
  }

  /**
   * Finds a characters that matches the value in REPLACEMENTS.
   */
  private static String findReplacementKey(String val) {
    String res = null;

    Set<String> keys = REPLACEMENTS.keySet();
    for(String key : keys) {
      String s = REPLACEMENTS.get(key);
      if (val.equals(s)) {
        res = key;

        break;
      }
    }

    return res;
  }

  /**
   * Encodes the source string to char set.
   */
  public final String encode(String src) throws CodecException {
    if (src == null) {
      src = "";
    }

    StringBuilder sb = new StringBuilder(src.length());
    try {
      for (int i = 0; i < src.length(); i++) {
        char ch = src.charAt(i);
        String val = String.valueOf(ch);

        // Is char in the base alphabet?
        if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ ".contains(val)) {
          // Doing nothing.
        } else if (REPLACEMENTS.containsKey(val)) {
          val = REPLACEMENTS.get(val);
        } else {
          // Finds escape representation in the primary map.
          String escaped = findEscapeFor(table.getPrimaryMap(), val);
          if (escaped == null) {

            // And now finds escape representation in the secondary map.
            escaped = findEscapeFor(table.getSecondaryMap(), val);
            if (escaped == null) {

              // Unless range check is off, the char MUST be from 0 to 255.
              if ((!this.checkRange()) || (ch <= 0xFF)) {

                // Checks whether there is a symbol in reserved positions.
                if (!table.getReservedBytes().contains((byte) ch)) {

                  // Falls back to the charset byte, unless the primary map uses it.
                  byte[] data = val.getBytes(charset);
                  // A primary-map key would decode to the map's symbol, not to this char, so such
                  // a char is rejected.
                  if (!table.getPrimaryMap().containsKey(data[0])) {
                    val =  "%" + CharsetUtil.toHex(data);
                  } else {
                    throw new CodecException(-4861);
                  }
                } else {
                  throw new CodecException(-4861);
                }
              } else {
                throw new CodecException(-4861);
              }
            } else {
              val = escaped;
            }
          } else {
            val = escaped;
          }
        }
        sb.append(val);
      }

      return sb.toString();
    } catch (CodecException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new CodecException(-4800, ex);
    }
  }

  /**
   * Checks whether chars above 0xFF are rejected.
   */
  boolean checkRange() {
    return true;
  }

  /**
   * Decodes charset to plain text.
   */
  public final String decode(String src) throws CodecException {

    try {
      // A null src throws NullPointerException, which becomes the -4800 error.
      StringBuilder sb = new StringBuilder(src.length());
      for (int i = 0; i < src.length(); i++) {
        String val = String.valueOf(src.charAt(i));
        if ("%".equals(val)) {
          int posEnd = i + 3;
          // A '%' needs two more chars after it; "%4" at the end is an error.
          if ((i + 3) > src.length()) {
            throw new CodecException(-4841);
          }

          String s  = src.substring(i + 1, posEnd);

          if (!CharsetUtil.isHex(s)) {
            throw new CodecException(-4841);
          }

          byte chatCode = (byte) Integer.parseInt(s, 16);
          if (table.getReservedBytes().contains((byte) chatCode)) {
            throw new CodecException(-4841);
          }

          val = null;
          Map<Byte, String> escapedPrimary = table.getPrimaryMap();
          // The primary map wins over the charset; the secondary map is never used when decoding.
          if (escapedPrimary.containsKey((byte) chatCode)) {
            val = escapedPrimary.get((byte) chatCode);
          } else {
            byte[] data = new byte[] { (byte) chatCode };
            val = new String(data, charset);
          }

          // Skips the two hex digits already used.
          i += 2;
        } else {
          // If val is a value of replacements then replace
          // it by key.
          if (REPLACEMENTS.containsValue(val)) {
            val = findReplacementKey(val);
          }
        }
        sb.append(val);
      }

      return sb.toString();
    } catch (CodecException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new CodecException(-4800, ex);
    }
  }
}
