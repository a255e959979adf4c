/*
 * Operations the presenter calls on the activity: show a transaction or an error, close, migrate
 * activation, or send one of four responses (cancelled, declined, error, approved) built from the
 * request.
 */
package com.db.pbc.phototan.db.activities.apptoapp;

import com.db.pbc.phototan.db.auth.settings.AuthView;
import com.db.pbc.phototan.db.request.AppToAppRequest;
import com.db.pbc.phototan.db.error.codes.ErrorBase;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;

public interface AppToAppView extends AuthView {

    void showTransaction(ApprovalPayload transaction);

    void showError(ErrorBase error);

    void sendCancelled(AppToAppRequest appToAppBundle);

    void sendDeclined(AppToAppRequest appToAppBundle);

    void sendError(AppToAppRequest appToAppBundle);

    void sendApproved(AppToAppRequest appToAppBundle);

    void closeActivity();

    void migrateActivation();

}
