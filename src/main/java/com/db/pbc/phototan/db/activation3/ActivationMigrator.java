/*
 * Moves activations from the legacy store into the framework's Digipass storage. migrateAll opens
 * ActivationStorage and, for each stored index, builds an ActivationMigrator through
 * createActivation, which runs the framework's activate with fixed parameters. activateMigrated
 * then loads that index's static and dynamic vectors into the inherited digipass, stores it and
 * completes the activation. The legacy store is cleared only after every index has gone through. A
 * storage or framework exception stops the loop and is reported and logged, but it is not
 * rethrown.
 */
package com.db.pbc.phototan.db.activation3;

import android.content.Context;

import com.db.pbc.phototan.db.config.SaltConstants;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import app.securestore.BindingException;
import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.activation.ActivationMethod;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;
import timber.log.Timber;

/**
 * Migrates activation data from the legacy storage into the DIGIPASS storage.
 */
public class ActivationMigrator extends ActivationMethod {

    /**
     * Activates DigiPass with stored (migrated) activation data.
     *
     * @param staticVector static vector of old activation
     * @param dynamicVector dynamic vector of old activation
     */
    private void activateMigrated(byte[] staticVector, byte[] dynamicVector) throws DPAPPSFrameworkException {
        // The holder comes from the framework's process-wide context singleton, so the digipass is
        // stored where the rest of the framework reads it.
        final DPApplicationContext context = DPApplicationContext.getInstance();
        final DigipassHolder holder = context.getDigipassHolder();

        // The legacy static vector becomes the secret key and the dynamic vector becomes the
        // state. An index whose vector key is missing passes an empty array here.
        digipass.setSecretKey(staticVector);
        digipass.setState(dynamicVector);
        digipass.setStatus(Digipass.InstanceStatus.PREACTIVATED);
        // The digipass is stored as PREACTIVATED before completion, so completeActivation works on
        // the persisted instance.
        holder.storeDigipass(digipass);

        // The instance id falls back to the digipass label only when activate left it null or
        // empty.
        if(this.getInstanceId() == null || this.getInstanceId().length() == 0){
            this.setInstanceId(digipass.getDigipassProp().getLabel());
        }

        // Completion must come before finalization; passing true to finalizeActivation closes this
        // migrated activation.
        this.completeActivation();
        this.finalizeActivation(true);
    }

    /**
     * Migrates all activations found in the legacy storage and clears it afterwards.
     *
     * @param context Activity context for storage loading
     */
    public static void migrateAll(Context context) {

        // Activations migrated before a failure stay in the framework, while the legacy store
        // keeps all of its entries because clearStorage is never reached.
        try {
            ActivationStorage storage = new ActivationStorage(context);
            // getCount is read again on every pass. A missing count gives 0, which skips the loop,
            // and the store is still cleared.
            for (int index = 0; index < storage.getCount(); index += 1) {

                // Instances with a stored activation version use 1, others 0
                final String version = storage.getActivationVersion(index);

                final int digipasscount = version.isEmpty() ? 0 : 1;
                // Each index gets its own migrator instance, and its instance count is derived
                // from whether a version string was stored.
                final ActivationMigrator item = createActivation(index, digipasscount);
                item.activateMigrated(storage.getStaticVector(index), storage.getDynamicVector(index));

                // One event is logged per migrated activation, so the event count equals the
                // number of indices that succeeded.
                AnalyticsEvents.logEvent("MigratedPhototanActivations");
            }
            storage.clearStorage();
        } catch (BindingException ex) {
            // Both failure branches log the same analytics event and report the exception, so they
            // differ only in the debug log text.
            AnalyticsEvents.logEvent("MigratedPhototanActivationsError");
            ExceptionReporter.reportException(ex);
            Timber.d("Storage Exception occurred during migration. %s", ex.getErrorCode());
        } catch (DPAPPSFrameworkException ex) {
            AnalyticsEvents.logEvent("MigratedPhototanActivationsError");
            ExceptionReporter.reportException(ex);
            Timber.d("DPAPPSFramework Exception occured during migration. %s", ex.getErrorCode());
        }
    }

    /**
     * Sets the instance count before activate, because activate reads the migrator's state. The
     * version is set to 1 only afterwards. The legacy index is passed as its decimal string, for
     * example 2 becomes "2".
     */
    private static ActivationMigrator createActivation(int index, int digipasscount) throws DPAPPSFrameworkException {

        ActivationMigrator migrator = new ActivationMigrator();
        migrator.setInstanceCount(digipasscount);

        migrator.activate(
            "db_phototan_3_0_0_activation",
            "YOUR_PROVISIONING_KEY_IV",
            "YOUR_ACTIVATION_CODE_ID",
            355,
            Integer.toString(index),
            "YOUR_PROVISIONING_CODE",
            SaltConstants.ACTIVATION_DIGIPASS_SALT_IV
        );

        migrator.setVersion(1);

        return migrator;
    }
}
