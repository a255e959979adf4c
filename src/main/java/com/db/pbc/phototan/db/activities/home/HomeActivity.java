/*
 * Hosts the home screen: it adds the home fragment, builds the home presenter from factories and
 * helpers, and listens to the fragment and to the update, data privacy and rate dialogs. Each
 * listener callback is forwarded to one presenter method. The presenter calls back through
 * HomeView to show dialogs or start other screens. Most screens open with a slide-in transition,
 * transaction review is started with a request code, and the Play Store link goes through an
 * intent bound to the store's package.
 */
package com.db.pbc.phototan.db.activities.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.dataprivacy.DataPrivacyActivity;
import com.db.pbc.phototan.db.activities.help.HelpActivity;
import com.db.pbc.phototan.db.activities.imprint.ImprintActivity;
import com.db.pbc.phototan.db.activities.pendingtransactions.PendingTransactionsActivity;
import com.db.pbc.phototan.db.activities.scan.ScanActivity;
import com.db.pbc.phototan.db.activities.settings.SettingsActivity;
import com.db.pbc.phototan.db.activities.transactionreview.TransactionReviewActivity;
import com.db.pbc.phototan.db.base.BaseActivity;
import com.db.pbc.phototan.db.auth.settings.BaseAuthActivity;
import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.binding.HomeActivityBinding;
import com.db.pbc.phototan.db.ui.dialog.DataPrivacyDialog;
import com.db.pbc.phototan.db.home.HomeFragment;
import com.db.pbc.phototan.db.ratepopup2.RatePopupFragment;
import com.db.pbc.phototan.db.update.UpdateDialogFragment;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.factory.challenge.LoaderFactory;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.core.components.ComponentFactory;
import com.db.pbc.phototan.db.utils.AppVersionChecker;
import com.db.pbc.phototan.db.utils.NotificationCanceller;

public class HomeActivity extends BaseAuthActivity<HomePresenter> implements HomeView,
    HomeFragment.HomeListener,
    UpdateDialogFragment.UpdateDialogListener,
    DataPrivacyDialog.DataPrivacyListener,
    RatePopupFragment.RatePopupListener {

  /**
   * Fragment manager tags for the dialogs, one tag per dialog type.
   */
  private static final String DIALOG_DATA_PRIVACY = "dialog_data_privacy";
  private static final String DIALOG_UPDATE_APP = "dialog_update_app";
  private static final String DIALOG_RATE_APP = "dialog_rate_app";
  /**
   * Boolean extra read from this activity's intent; when it is true on first creation, the
   * presenter may show the rate popup.
   */
  public static final String TRANSACTION_APPROVED = "transaction_approved";
  /**
   * Request code passed when transaction review is launched.
   */
  private static final int TRANSACTION_REVIEW_REQUEST_CODE = 99;

  /**
   * Package of the Play Store app, used by openPlayStore.
   */
  private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

  @Override
  protected androidx.viewbinding.ViewBinding createViewBinding() {
    return HomeActivityBinding.inflate(getLayoutInflater());
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only a first creation adds the fragment and starts the presenter flow. After recreation the
    // fragment manager restores the existing fragment, and push registration, the rate check and
    // the version check do not run again.
    if (savedInstanceState == null) {
      showMainFragment();
      presenter.onViewCreated(hasTransactionApprovedExtra());
    }
  }

  private boolean hasTransactionApprovedExtra() {
    // Gives false when the intent has no extras or lacks the key, because Bundle.getBoolean
    // defaults to false.
    return getIntent().getExtras() != null && getIntent().getExtras().getBoolean(TRANSACTION_APPROVED);
  }

  private void showMainFragment() {
    getSupportFragmentManager().beginTransaction()
        .add(R.id.fragment_container, HomeFragment.newInstance())
        .commit();
  }

  @Override protected HomePresenter createPresenter() {
    // The loaded Single from LoaderFactory supplies the notification id used for push
    // registration, and sessionMonitor is handed over as the PIN logout timer.
    return new HomePresenterImpl(this,
        ChallengeServiceFactory.create(this),
        RestApiFactory.create(this),
        LoaderFactory.create(this).load(),
        AppVersionChecker.getInstance(),
        new BiometricAuthHelper(this),
        sessionMonitor,
        new NotificationCanceller(this),
        new ComponentFactory(this));
  }

  @Override public void onLogoutRequested() {
    presenter.onLogoutClicked();
  }

  @Override public void onSettingsRequested() {
    presenter.onSettingsClicked();
  }

  @Override public void onPendingTransactionsRequested() {
    presenter.onPendingApprovalsFetchClicked();
  }

  @Override public void onDataPrivacyRequested() {
    presenter.onDataPrivacyClicked();
  }

  @Override public void onImprintRequested() {
    presenter.onImprintClicked();
  }

  @Override public void onHelpRequested() {
    presenter.onHelpWithActivationsClicked();
  }

  /**
   * From the data privacy dialog, choosing check opens the privacy screen, while later loads
   * pending transactions instead.
   */
  @Override public void onCheckSelected() {
    presenter.onDataPrivacyPopupRead();
  }

  @Override public void onLaterSelected() {
    presenter.onDataPrivacyPopupIgnored();
  }

  /**
   * The update dialog's accept action reaches the Play Store through the presenter.
   */
  @Override public void onUpdate() {
    presenter.onPlayStoreClicked();
  }

  @Override public void showDataPrivacyDialog() {
    DataPrivacyDialog.newInstance().show(getSupportFragmentManager(), DIALOG_DATA_PRIVACY);
  }

  @Override public void showUpdateAppDialog() {
    UpdateDialogFragment.newInstance().show(getSupportFragmentManager(), DIALOG_UPDATE_APP);
  }

  @Override public void showRateAppDialog() {
    RatePopupFragment.newInstance().show(getSupportFragmentManager(), DIALOG_RATE_APP);
  }

  /**
   * Declining the rate popup resumes the presenter's version-check flow; accepting opens the
   * store.
   */
  @Override public void onRateDeclined() {
    presenter.onRatePopupIgnored();
  }

  @Override public void onRateAccepted() {
    presenter.onRatePopupRedirected();
  }

  /**
   * Receives the first pending transaction, and the flag tells the review screen whether it is the
   * only one.
   */
  @Override public void openTransactionReview(Transaction pushTransaction, boolean hasSingleTransaction) {
    Intent intent = TransactionReviewActivity.createIntent(this, pushTransaction, hasSingleTransaction);
    startWithTransition(intent, TRANSACTION_REVIEW_REQUEST_CODE, BaseActivity.TransitionType.SLIDE_IN, true, false);
  }

  @Override public void openPlayStore() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(getString(R.string.google_play_link)));
    // Setting the package makes only the Play Store app eligible to handle the link.
    intent.setPackage(GOOGLE_PLAY_PACKAGE);
    startActivity(intent);
  }

  @Override public void openSettings() {
    startWithSlideIn(new Intent(this, SettingsActivity.class), BaseActivity.TransitionType.SLIDE_IN);
  }

  @Override public void openPendingTransactions() {
    startWithSlideIn(new Intent(this, PendingTransactionsActivity.class), BaseActivity.TransitionType.SLIDE_IN);
  }

  @Override public void openHelp() {
    startWithSlideIn(new Intent(this, HelpActivity.class), BaseActivity.TransitionType.SLIDE_IN);
  }

  @Override public void openDataPrivacy() {
    startWithSlideIn(new Intent(this, DataPrivacyActivity.class), BaseActivity.TransitionType.SLIDE_IN);
  }

  @Override public void onScanRequested() {
    presenter.onScanClicked();
  }

  @Override public void openScan() {
    startWithSlideIn(new Intent(this, ScanActivity.class), BaseActivity.TransitionType.SLIDE_IN);
  }

  @Override public void openImprint() {
    startWithSlideIn(new Intent(this, ImprintActivity.class), BaseActivity.TransitionType.SLIDE_IN);
  }
}
