package app.charset;

import format.error.CodecException;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Registry of codec class.
 */
public final class CodecRegistry {

  // Meaning of map is:
  // (int) actual id in param
  // (Codec) class instance of codec
  private static final SortedMap<Integer, Codec> CODECS = new TreeMap<Integer, Codec>() {

    {

      put(0, new NoRangeCheckCodec());
      put(1, new SecondaryCodec());
      put(2, new DefaultCodec());
      put(3, new CyrillicCodec());
      put(4, new TertiaryCodec());
    }
  };

  /**
   * Unused here; it counts codecs, including id 4, which is not in IDS.
   */
  private static final int MAX_INDEX = CODECS.size() - 1;

  // Actual codec ids.
  private static List<Integer> IDS = Arrays.asList(0, 1, 2, 3);

  /**
   * Gets id of default codec.
   */
  public static int getDefaultId() {

    // The default is the first id, 0, not the codec documented as default.
    int res = IDS.get(0);

    return res;
  }

  /**
   * Finds codec by id.
   */
  public static Codec getCodec(int id) throws CodecException {

    if (!IDS.contains(id)) {
      throw new CodecException(-4820);
    }

    Codec res = CODECS.get(id);

    return res;
  }

  private static boolean isOutOfRange(int val, int min, int max) {

    return ((val < min) || (val > max));
  }

  /**
   * Finds id by index in list.
   */
  public static int getId(int index) throws CodecException {

    // The index is a position in IDS, not a codec id.
    if (isOutOfRange(index, 0, IDS.size() - 1)) {
      throw new CodecException(-4820);
    }

    int res = IDS.get(index);

    return res;
  }
}
