/*
 * Converts between text and hex digits, unpacks Base40 strings in which each group of 4 hex digits
 * holds three letters, builds strings from UTF-8 bytes and splits strings on a separator. Codec
 * relies on isHex and toHex for its %XX escapes, and Latin9Table builds its maps through
 * toUtf8String.
 */
package app.charset;

import format.error.CodecException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CharsetUtil {

  /**
   * Returns the numeric value of a hex digit char.
   */
  private static byte hexValue(char ch) {
    int res;

    // Digits sort below uppercase and uppercase below lowercase, so two comparisons pick the
    // range; e.g. 'c' gives 12 and '7' gives 7. The input is not validated, so a non-hex char
    // gives an arbitrary value.
    if (ch < 'a') {
      if (ch < 'A') {
        res = ch - '0';
      } else {
        res = ch - 'A' + 10;
      }
    } else {
      res = ch - 'a' + 10;
    }

    return (byte) res;
  }

  /**
   * Converts string packed by Base40 to unpacked string (length of returned
   * string is multiple of 3).
   */
  public static String unpackBase40(String s) throws CodecException {
    final String DICT = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%";

    // Each group of 4 hex digits packs three dictionary letters, so the length must be a multiple
    // of 4.
    int len = s.length();
    if (len % 4 != 0) {
      throw new CodecException(-4841);
    }

    int count = len / 4;
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < count; i++) {
      String item = s.substring(4*i, 4*(i+1));
      int num = Integer.parseInt(item, 16);
      char[] letters = new char[3];

      // Base-40 digits are taken from the low end into letters[2], then letters[1], then
      // letters[0]; e.g. "0001" is 1, which gives "001".
      int remainder = num % 40;
      num = (num - remainder) / 40;
      letters[2] = DICT.charAt(remainder);

      remainder = num % 40;
      num = (num - remainder) / 40;
      letters[1] = DICT.charAt(remainder);

      // remainder is always below 40, so only the top digit can fail here: "FFFF" is 65535, which
      // leaves num at 40 after two divisions and is rejected.
      if (remainder >= DICT.length() || num >= DICT.length()) {
        throw new CodecException(-4841);
      }

      letters[0] = DICT.charAt(num);

      sb.append(letters);
    }

    String res = sb.toString();

    return res;
  }

  /**
   * Returns string created from bytes (using UTF-8).
   */
  public static String toUtf8String(byte... data) throws UnsupportedEncodingException {

    String res = new String(data, "UTF-8");

    return res;
  }

  /**
   * Splits the source string by a separator.
   */
  public static String[] splitString(String src, String separator) {
    String[] res = null;

    if (src == null) {
      return res;
    }

    int index = src.indexOf(separator);
    if (index == -1) {
      res = new String[] { src };

      return res;
    }

    List<String> chunks = new ArrayList<String>();
    String piece = null;
    while(true) {
      piece = src.substring(0, index);
      chunks.add(piece);

      // Cutting at index + 1 skips one char, so a longer separator leaves its remaining chars at
      // the start of the next piece.
      if (src.length() > index + 1) {
        src = src.substring(index + 1);
      } else {
        src = "";
      }

      index = src.indexOf(separator);
      if (index == -1) {
        break;
      }
    }

    // An empty tail is not added, so "a,b," gives [a, b] while "a,,b" keeps the empty middle
    // piece.
    if (!CharsetUtil.isEmpty(src)) {
      chunks.add(src);
    }

    res = new String[chunks.size()];
    chunks.toArray(res);

    return res;
  }

  /**
   * Returns the hex representation of the byte array.
   */
  public static String toHex(byte[] data) {
    if (data == null) {
      return null;
    }

    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < data.length; i++) {
      // Masking with 0xFF maps a negative byte into 0..255, e.g. -1 becomes "ff"; single digits
      // are zero-padded and the whole result is uppercased.
      String digit = Integer.toHexString(data[i] & 0xFF);

      if (digit.length() == 1) {
        sb.append('0');
      }

      sb.append(digit);
    }

    String res = sb.toString().toUpperCase();

    return res;
  }

  /**
   * Checks whether a string is null or empty.
   */
  public static boolean isEmpty(String s) {
    boolean res = ((s == null) || (s.length() == 0));

    return res;
  }

  /**
   * Checks whether a string consists of hex digits only (an empty string counts
   * as hex).
   */
  public static boolean isHex(String s) {
    boolean res = true;

    if (!isEmpty(s)) {
      for (int i = 0; i < s.length(); i++) {
        char ch = s.charAt(i);

        if (((ch < '0') || (ch > '9')) && ((ch < 'A') || (ch > 'F')) && ((ch < 'a') || (ch > 'f'))) {
          res = false;

          break;
        }
      }
    }

    return res;
  }

  /**
   * Converts hex string to byte array.
   */
  public static byte[] fromHex(String data) {
    if (data == null) {
      return null;
    }

    // An odd trailing char is ignored because len is length / 2; each pair is read as high nibble
    // then low nibble, e.g. "1F" gives 0x1F.
    byte[] res = new byte[data.length() / 2];
    int len = data.length() / 2;

    for (int i = 0; i < len; i++) {
      int posShl = i << 1;

      byte val = (byte) ((hexValue(data.charAt(posShl)) << 4) + hexValue(data.charAt(posShl + 1)));
      res[i] = val;
    }

    return res;
  }
}
