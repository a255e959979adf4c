/*
 * Hosts the pending-approvals screen: it builds a presenter wired with the logout timer, biometric
 * helper, REST client, connectivity checker and push preferences, starts it in onCreate and
 * releases it in onDestroy. The presenter answers through the PendingTransactionsView methods,
 * which either swap an error or info fragment into fragment_container or launch the review screen
 * for one transaction. Footer cancel, back, error acknowledgement and approval all route through
 * onBackPressed, which starts the home screen. Launches whose intent type carries the notification
 * tag are logged as push opens, both on create and on new intents.
 */
package com.db.pbc.phototan.db.activities.pendingtransactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.transactionreview.TransactionReviewActivity;
import com.db.pbc.phototan.db.base.BaseActivity.TransitionType;
import com.db.pbc.phototan.db.auth.settings.BaseAuthActivity;
import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.binding.PendingTransactionsBinding;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.transaction.error.TransactionErrorFragment;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;
import com.db.pbc.phototan.db.views.Footer;

public class PendingTransactionsActivity extends BaseAuthActivity<PendingTransactionsPresenter>
    implements PendingTransactionsView, TransactionErrorFragment.TransactionErrorListener {

  /**
   * Matched with contains, not equality, so any intent type that includes this text counts as a
   * notification launch.
   */
  public static final String NOTIFICATION_ACTIVITY_TAG = "NOTIFICATION_ACTIVITY";
  /**
   * Request code handed to startWithTransition when the review screen is opened.
   */
  private static final int TRANSACTION_REVIEW_REQUEST_CODE = 99;
  /**
   * Assigned in createViewBinding and read by setupFooter, so createViewBinding must already have
   * run when onCreate reaches setupFooter.
   */
  private PendingTransactionsBinding binding;

  @Override
  protected androidx.viewbinding.ViewBinding createViewBinding() {
    binding = PendingTransactionsBinding.inflate(getLayoutInflater());
    return binding;
  }

  /**
   * Every collaborator is constructed fresh for this activity except the logout timer, which comes
   * from getInstance.
   */
  @Override protected PendingTransactionsPresenter createPresenter() {
    return new PendingTransactionsPresenterImpl(this,
        PinLogoutTimer.getInstance(),
        new BiometricAuthHelper(this),
        RestApiFactory.create(this),
        new NetworkConnectionChecker(this),
        new PushPreferences(this));
  }

  /**
   * A null intent or a null type yields false; a type such as "x/NOTIFICATION_ACTIVITY" yields
   * true.
   */
  private boolean isNotificationIntent(Intent intent) {
    return intent != null
        && intent.getType() != null
        && intent.getType().contains(NOTIFICATION_ACTIVITY_TAG);
  }

  private void onFooterCancelClicked(View view){
    onBackPressed();
  }

  private void setupFooter(){
    Footer footer = binding.pendingTransactionsFooter;
    footer.setRightActionText(R.string.general_cancel);
    footer.setRightAction(this::onFooterCancelClicked);
  }

  /**
   * The push-open event is logged before the presenter starts, and the footer is wired only after
   * presenter.onViewCreated returns.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isNotificationIntent(getIntent())) {
      AnalyticsEvents.logEvent("PushNotificationOpen");
    }
    presenter.onViewCreated();
    setupFooter();
  }

  /**
   * The presenter is released before super.onDestroy, so its teardown runs while the activity is
   * still alive.
   */
  @Override protected void onDestroy() {
    presenter.onViewDestroyed();
    super.onDestroy();
  }

  /**
   * Handles a notification arriving while this activity already exists: the event is logged, but
   * the presenter is not restarted and getIntent is not replaced.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (isNotificationIntent(intent)) {
      AnalyticsEvents.logEvent("PushNotificationOpen");
    }
  }

  private void showError(String title, String message) {
    showFragment(TransactionErrorFragment.newInstance(title, message,
        TransactionErrorFragment.TransactionErrorType.ERROR));
  }

  /**
   * replace removes whatever fragment_container held before, so only the latest error or info
   * message stays visible.
   */
  private void showFragment(TransactionErrorFragment fragment) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, fragment)
        .commit();
  }

  @Override public void showUnregisteredError() {
    showError(
        getString(R.string.error_header_important_notice),
        getString(R.string.pending_error_unregistered_message));
  }

  @Override public void showNoInternetDialog() {
    showError(
        getString(R.string.error_header_important_notice),
        getString(R.string.pending_error_offline_message));
  }

  @Override public void showServerError() {
    showError(
        getString(R.string.error_header_important_notice),
        getString(R.string.error_server));
  }

  /**
   * Uses the generic title with the caller's text, which can be null when the throwable carried no
   * message.
   */
  @Override public void showGenericError(String errorMessage) {
    showError(getString(R.string.general_error), errorMessage);
  }

  @Override public void showNoTransactions() {
    showFragment(TransactionErrorFragment.newInstance(
        getString(R.string.pending_info_title),
        getString(R.string.pending_no_transactions),
        TransactionErrorFragment.TransactionErrorType.INFO));
  }

  /**
   * Shows the same title and text as showServerError.
   */
  @Override public void showNetworkError(){
    showError(
        getString(R.string.error_header_important_notice),
        getString(R.string.error_server));
  }

  /**
   * isLast is passed unchanged into the review intent, with a slide-in transition.
   */
  @Override public void showTransactionReview(Transaction transaction, boolean isLast) {
    startWithTransition(
        TransactionReviewActivity.createIntent(this, transaction, isLast),
        TRANSACTION_REVIEW_REQUEST_CODE,
        TransitionType.SLIDE_IN,
        true,
        false);
  }

  /**
   * An acknowledged error leaves for the home screen, like every other exit.
   */
  @Override public void onErrorAcknowledged() {
    onBackPressed();
  }

  @Override public void onTransactionApproved() {
    onBackPressed();
  }

  /**
   * Replaces the default back behaviour: the home screen is started with a slide-out transition
   * instead of this activity being popped.
   */
  @Override public void onBackPressed() {
    startScreen(new Intent(this, HomeActivity.class), TransitionType.SLIDE_OUT, true);
  }
}
