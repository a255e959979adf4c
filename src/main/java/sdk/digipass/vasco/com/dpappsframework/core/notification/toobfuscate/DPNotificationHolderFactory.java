/*
 * Builds notification holders from a settings object. create validates the conf, then picks the
 * Legacy or IAS holder by the conf's runtime type. Before construction, prepareConf fills in a
 * default file name and replaces the salt with a derived one, changing the caller's conf. The file
 * name and salt must be final before the holder constructor opens Storage with them.
 */
package sdk.digipass.vasco.com.dpappsframework.core.notification.toobfuscate;

import java.util.Objects;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.notification.configuration.DPNotificationHolderConf;
import sdk.digipass.vasco.com.dpappsframework.core.notification.configuration.DPNotificationHolderIASConf;
import sdk.digipass.vasco.com.dpappsframework.core.notification.configuration.DPNotificationHolderLegacyConf;
import sdk.digipass.vasco.com.dpappsframework.core.utils.TextUtils;

public class DPNotificationHolderFactory {
    /**
     * Writes the derived salt back into conf, so passing the same conf to create again derives a
     * new salt from the already derived one.
     */
    private static void deriveSalt(DPNotificationHolderConf conf) {
        String compoundSalt = combineStrings(conf.getVascoNotificationIdentifier(), conf.getSalt());
        conf.setSalt(compoundSalt);
    }

    private static String combineStrings(String base, String salt) {
        return TextUtils.computeMac(base, salt);
    }

    /**
     * A null holder name, identifier or salt throws NullPointerException from requireValue, and an
     * iteration count of 0 or below throws IllegalArgumentException. Empty strings pass.
     */
    private static void validateConf(DPNotificationHolderConf conf) {
        requireValue(conf.getHolderName());
        requireValue(conf.getVascoNotificationIdentifier());
        requireValue(conf.getSalt());
        requireValue(conf.getHolderName());
        if (conf.getIterationCount() <= 0) {
            throw new IllegalArgumentException(XStrings.getNotificationHolderIterationError());
        }
    }

    /**
     * Require field.
     */
    private static void requireValue(String value) {
        Objects.requireNonNull(value);
    }

    /**
     * Inserts the holder name into the format string from XStrings.
     */
    private static String formatFileName(String holderName) {
        return String.format(XStrings.getNotificationHolderSettingsNameFormat(), holderName);
    }

    protected static DPNotificationHolderIAS createIas(DPNotificationHolderIASConf conf) throws DPAPPSFrameworkException {
        prepareConf(conf);
        return new DPNotificationHolderIAS(conf);
    }

    protected static DPNotificationHolderLegacy createLegacy(DPNotificationHolderLegacyConf conf)
            throws DPAPPSFrameworkException {
        prepareConf(conf);
        return new DPNotificationHolderLegacy(conf);
    }

    /**
     * Creates a DPNotificationHolder, based on the valorization of conf and its derived classes.
     */
    public static DPNotificationHolderAbstract create(DPNotificationHolderConf conf) throws DPAPPSFrameworkException {
        validateConf(conf);
        // Legacy is tested first; a conf of any other subclass passes validation and yields null.
        if (conf instanceof DPNotificationHolderLegacyConf) {
            return createLegacy((DPNotificationHolderLegacyConf) conf);
        }
        if (conf instanceof DPNotificationHolderIASConf) {
            return createIas((DPNotificationHolderIASConf) conf);
        }
        return null;
    }

    private static void prepareConf(DPNotificationHolderConf conf) {
        defaultFileName(conf);
        deriveSalt(conf);
    }

    private static void defaultFileName(DPNotificationHolderConf conf) {
        // Only a null or empty file name is replaced; a file name that was set explicitly is kept.
        if (TextUtils.isNullOrEmpty(conf.getFileName())) {
            conf.setFileName(formatFileName(conf.getHolderName()));
        }
    }
}
