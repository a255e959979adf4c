/*
 * Gives callers holding a Context an instance-based entry point that runs the static legacy
 * activation migration.
 */
package com.db.pbc.phototan.db.activation3;

import android.content.Context;

public class ActivationMigrationTrigger {

    private final Context context;

    public ActivationMigrationTrigger(Context context) {
        this.context = context;
    }

    public void migrate() {
        ActivationMigrator.migrateAll(context);
    }
}
