/*
 * Loads the stored activation tokens and deletes them one at a time for a TokenView. start queries
 * the device repository on an io thread and hands the list to the view. deleteToken checks
 * connectivity, has the challenge service verify the token's serial pair, and only then removes
 * the token from the local store, showing the deleting overlay meanwhile. Failures are sorted
 * through UiUtils into session, retry, delete-failed or generic error paths, and onPause drops all
 * running work.
 */
package com.db.pbc.phototan.db.tokenlist;

import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.error.RemoveTokenErrorInfo;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory.ChallengeService;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.provider.device.DigipassStoreProvider;
import com.db.pbc.phototan.db.device.ActivationToken;
import com.db.pbc.phototan.db.device.SerialSequence;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.ExceptionReporter;
import com.db.pbc.phototan.db.utils.UiUtils;

import auth.token.TokenException;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;

import scheduler.android.AndroidSchedulers;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

import timber.log.Timber;

public class TokenPresenterImpl extends BasePresenter<TokenView> implements TokenPresenter {

    private final static String TOKEN_ID_DELIMITER = "-";

    private final NetworkConnectionChecker networkConnectionChecker;
    private final DeviceRepositoryProvider.DeviceRepository digipassFinder = DeviceRepositoryProvider.create();
    private final ChallengeService notificationService;
    /**
     * Kept apart from disposables so onPause can tell whether a deletion is still running.
     */
    private Disposable deleteTokenDisposable;
    private final DigipassStoreProvider.DigipassStore digipassDeleter = DigipassStoreProvider.create();

    TokenPresenterImpl(TokenView view,
                              ChallengeService notificationService,
                              NetworkConnectionChecker networkConnectionChecker) {
        super(view);
        this.notificationService = notificationService;
        this.networkConnectionChecker = networkConnectionChecker;
    }

    private void startTokenDeletion(int position, ActivationToken activationToken) {
        // Server verification runs first and the local removal is chained with andThen, so the
        // device entry is removed only if verification completes. A failure in either step reaches
        // onDeleteError on the main thread.
        deleteTokenDisposable = notificationService
                .verifyChallenges(Collections.singletonList(toDeleteRequest(activationToken)))
                .andThen(deleteTokenCompletable(activationToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onDeleteStarted)
                .subscribe(() -> onDeleteSuccess(position), this::onDeleteError);

        disposables.add(deleteTokenDisposable);
    }

    private SerialSequence toDeleteRequest(ActivationToken activationToken) {
        // Splits the token id on the delimiter and uses the first two parts. For example, "12-34"
        // gives ("12", "34") and "1-2-3" drops "3". An id without a delimiter makes chunks[1]
        // throw ArrayIndexOutOfBoundsException before the chain is subscribed.
        String tokenId = activationToken.getTokenId();
        String[] chunks = tokenId.split(TOKEN_ID_DELIMITER);
        return new SerialSequence(chunks[0], chunks[1]);
    }

    private Completable deleteTokenCompletable(ActivationToken activationToken) {
        // fromAction defers removeDevice until it is subscribed, and andThen subscribes it only
        // after verification has completed.
        return Completable.fromAction(() -> deleteDigipass(activationToken));
    }

    private boolean isNetworkError(Throwable e) {
        return UiUtils.isTokenDeletionError(e);
    }

    private void onDeleteStarted(Disposable disposable) throws Throwable {
        view.showDeleting();
    }

    private void onDeleteSuccess(int position) throws Throwable {
        AnalyticsEvents.logEvent("SettingsActivationDeleteOne");
        view.hideDeleting();
        view.removeToken(position);
    }

    private void onDeleteError(Throwable e) throws Throwable {
        // Only token and framework exceptions are reported. Every error is then mapped to a view
        // call and logged.
        if (e instanceof TokenException || e instanceof DPAPPSFrameworkException) {
            ExceptionReporter.reportException(e);
        }
        handleDeleteError(e);
        Timber.e(e, "Error during delete single token");
    }

    private void deleteDigipass(ActivationToken activationToken) throws Throwable {
        digipassDeleter.removeDevice(activationToken.getTokenId());
    }

    private void onQueryStarted(Disposable disposable) throws Throwable {
        // Runs on subscribe, and the loader is hidden again when the query completes, whether it
        // succeeded or failed.
        view.showLoader();
    }

    private void queryTokens() {
        // getDevices runs on an io thread. An error is only logged, so the view keeps its current
        // list, and doFinally hides the loader on success, error or disposal.
        Disposable disposable = Single
                .fromCallable(digipassFinder::getDevices)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onQueryStarted)
                .doFinally(view::hideLoader)
                .subscribe(view::showTokens, e1 -> Timber.e(e1, "Error during querying tokens"));

        disposables.add(disposable);
    }

    private void handleDeleteError(Throwable e) {

        // Unauthorized errors take the network path; every other error goes through the generic
        // mapping.
        if (UiUtils.isUnauthorizedError(e)) {
            handleNetworkError(e);
        } else {
            handleGenericError(e);
        }
    }

    private void handleGenericError(Throwable e) {
        view.hideDeleting();

        // Checked in this order: a server error leads to the session-expired screen, a not-found
        // error to the retry path, and anything else to a generic RemoveTokenErrorInfo.
        if (UiUtils.isServerError(e)) {
            view.showSessionExpired();
        } else if (UiUtils.isNotFoundError(e)) {
            view.showConnectionError();
        } else {
            view.showError(new RemoveTokenErrorInfo());
        }
    }

    private void handleNetworkError(Throwable e) {
        // The loader is hidden here as well before the error is shown.
        view.hideDeleting();
        // Token-deletion errors show RemoveTokenErrorInfo; any other unauthorized error goes to
        // showDeleteFailed.
        if (isNetworkError(e)) {
            view.showError(new RemoveTokenErrorInfo());
        } else {
            view.showDeleteFailed();
        }
    }

    @Override
    public void onPause() {
        // If a deletion is still in flight, the overlay is hidden now. Clearing below disposes the
        // chain, so neither onDeleteSuccess nor onDeleteError will run to hide it.
        if (deleteTokenDisposable != null && !deleteTokenDisposable.isDisposed()) {
            view.hideDeleting();
        }
        disposables.clear();
    }

    @Override
    public void deleteToken(int position, ActivationToken activationToken) {
        // Offline, no request is made and the view's showNoTokens is called instead.
        if (networkConnectionChecker.isConnected()) {
            startTokenDeletion(position, activationToken);
        } else {
            view.showNoTokens();
        }
    }

    @Override
    public void start() {
        // Called from the fragment's onStart, so each start triggers a fresh query.
        queryTokens();
    }

}
