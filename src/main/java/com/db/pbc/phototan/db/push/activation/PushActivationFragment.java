/*
 * Hosts the push-notification activation step: the allow button asks the presenter to show a
 * notification dialog, and the dialog's granted or declined answer goes back to the presenter. The
 * presenter then calls back through the view methods, either to open the app's page in system
 * settings or to finish. Finishing is passed on to the hosting activity through
 * PushActivationListener. The activity must implement that listener, and the fragment holds it
 * only between attach and detach. The presenter is started in onViewCreated, once the view exists.
 */
package com.db.pbc.phototan.db.push.activation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.db.pbc.phototan.db.binding.PushActivationFragmentBinding;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.factory.challenge.LoaderFactory;
import com.db.pbc.phototan.db.core.components.ComponentFactory;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.activation.ui.HeaderFragment;
import com.db.pbc.phototan.db.notification.PushNotificationDialog;

import dispatch.callbacks.view.listeners.ViewListeners;

public class PushActivationFragment extends HeaderFragment<PushActivationPresenter>
        implements PushActivationView, PushNotificationDialog.PushNotificationListener {

    private static final String DIALOG_NOTIFICATION = "dialog_notification";
    /**
     * Request code for startActivityForResult, so that onActivityResult can tell the return from
     * the settings screen apart from other results.
     */
    private static final int NOTIFICATION_SETTINGS_REQUEST_CODE = 1;
    /**
     * URI scheme that, combined with the package name, targets this app's details screen in system
     * settings.
     */
    private static final String NOTIFICATION_SETTINGS_SCHEME = "package";

    @Nullable
    private PushActivationListener listener;

    public interface PushActivationListener {
        void onActivationComplete();
    }

    /**
     * The subtitle travels in the arguments bundle built by HeaderFragment.subtitleArgs rather
     * than in a constructor, because fragments are recreated through the no-argument constructor.
     */
    public static PushActivationFragment newInstance(String subtitle) {
        PushActivationFragment fragment = new PushActivationFragment();
        Bundle args = HeaderFragment.subtitleArgs(subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throwing here makes a host that lacks the listener fail at attach time rather than
        // later, when activation completes.
        if (context instanceof PushActivationListener) {
            listener = (PushActivationListener) context;
        } else {
            throw new IllegalStateException("Activity must implement PushActivationListener");
        }
    }

    @Override
    public void onPushGranted() {
        presenter.activateNotifications();
    }

    @Override
    public void onPushDeclined() {
        // Declining still starts registration, then sends the user to the system settings page;
        // activation finishes only when onActivityResult sees the settings request code.
        presenter.activateNotificationsOrOpenSettings();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        PushActivationFragmentBinding binding = PushActivationFragmentBinding.inflate(inflater);
        bindSubtitle(binding.headerPushActivation.tvActivationStep);
        ViewListeners.setOnClickListener(binding.btPushActivationAllow, this::onAllowButtonClicked);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment keeps no reference to the detached activity.
        listener = null;
    }

    @Override
    public void onActivationComplete() {
        listener.onActivationComplete();
    }

    @Override
    public void showNotificationDialog() {
        // Shown in the child fragment manager under a fixed tag; the user's answer comes back
        // through onPushGranted or onPushDeclined.
        PushNotificationDialog.newInstance().show(getChildFragmentManager(), DIALOG_NOTIFICATION);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the view exists; the presenter uses it to record that the push question was
        // asked.
        presenter.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from the settings screen with this request
        // code completes activation.
        if (requestCode == NOTIFICATION_SETTINGS_REQUEST_CODE) {
            presenter.onSettingsReturned();
        }
    }

    @Override
    public void openNotificationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts(NOTIFICATION_SETTINGS_SCHEME, requireActivity().getPackageName(), null));
        // Started for a result, so the return from settings reaches onActivityResult with
        // NOTIFICATION_SETTINGS_REQUEST_CODE.
        startActivityForResult(intent, NOTIFICATION_SETTINGS_REQUEST_CODE);
    }

    @Override
    protected PushActivationPresenter createPresenter() {
        // All three dependencies are built from the same context object returned by requireContext().
        LoaderFactory.Loader notificationIdProvider = LoaderFactory.create(requireContext());
        ChallengeServiceFactory.ChallengeService notificationService = ChallengeServiceFactory.create(requireContext());
        PushPreferences pushPreferences = new ComponentFactory(requireContext()).createPushPreferences();
        // The fragment itself serves as the presenter's view.
        return new PushActivationPresenterImpl(
                this,
                notificationIdProvider,
                notificationService,
                pushPreferences
        );
    }

    private void onAllowButtonClicked(View view) {
        presenter.onAllowClicked();
    }
}
