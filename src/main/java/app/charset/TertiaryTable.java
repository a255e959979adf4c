package app.charset;

import java.util.HashMap;
import java.util.Map;

/**
 * Character table of the tertiary codec (id 4): it maps no symbols of its own.
 */
public final class TertiaryTable extends CodecTable {

  @Override
  protected Map<Byte, String> createMap() {

    return new HashMap<Byte, String>();
  }
}
