package app.charset;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An abstract class of charset provider, each instance of codec should have a
 * descendant of this class.
 */
public abstract class CodecTable {

  private Map<Byte, String> primaryMap;

  private Map<Byte, String> secondaryMap;

  private List<Byte> reservedBytes;

  /**
   * The create methods are called from the constructor, before subclass fields are set, so
   * overrides must not rely on instance state.
   */
  protected CodecTable() {
    primaryMap = createMap();
    secondaryMap = createSecondaryMap();
    reservedBytes = createReservedBytes();
  }

  /**
   * Creates the primary map.
   */
  protected abstract Map<Byte, String> createMap();

  /**
   * Init for reserved bytes.
   */
  protected List<Byte> createReservedBytes() {

    // An unmodifiable empty list by default, which means no bytes are reserved.
    return Collections.emptyList();
  }

  /**
   * Init for secondary map.
   */
  protected Map<Byte, String> createSecondaryMap() {

    return new HashMap<Byte, String>();
  }

  /**
   * Gets primary map of symbols.
   */
  public final Map<Byte, String> getPrimaryMap() {

    // The live map is returned, so changes made by callers affect every codec that uses this
    // table.
    return primaryMap;
  }

  /**
   * Gets list of reserved bytes.
   */
  public final List<Byte> getReservedBytes() {

    return reservedBytes;
  }

  /**
   * Gets secondary map of symbols.
   */
  public final Map<Byte, String> getSecondaryMap() {

    return secondaryMap;
  }
}
