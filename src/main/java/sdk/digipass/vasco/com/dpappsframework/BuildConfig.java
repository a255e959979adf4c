package sdk.digipass.vasco.com.dpappsframework;

@SuppressWarnings("ALL")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sdk.digipass.vasco.com.dpappsframework";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "extended";
  public static final int VERSION_CODE = 10153;
  public static final String VERSION_NAME = "1.1.53";
}
