/*
 * Shows the home menu and forwards each button press to the host activity. onCreateView inflates
 * the layout, then setupViews gives the two top items (scan, pending transactions) and the four
 * footer items their click handler, label and icon, and wires the logout button. Every click
 * handler makes exactly one call on the HomeListener that onAttach takes from the host. The
 * listener is held from attach to detach, and the view binding from onCreateView to onDestroyView.
 */
package com.db.pbc.phototan.db.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.FooterButtonsBinding;
import com.db.pbc.phototan.db.binding.FragmentHomeBinding;
import com.db.pbc.phototan.db.binding.HomeBottomButtonBinding;
import com.db.pbc.phototan.db.binding.HomeTopButtonBinding;

import dispatch.callbacks.view.listeners.ViewListeners;

public class HomeFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so the click handlers only work while the fragment is
     * attached.
     */
    private HomeListener listener;
    /**
     * Only valid between onCreateView and onDestroyView; onDestroyView sets it to null.
     */
    private FragmentHomeBinding binding;

    /**
     * Each on...Click handler is passed as a method reference by a bind method and does one thing:
     * it makes the matching HomeListener call. It relies on listener still being set when the
     * click arrives.
     */
    private void onScanClick(View view) {
        listener.onScanRequested();
    }

    private void onSettingsClick(View view) {
        listener.onSettingsRequested();
    }

    private void onPendingTransactionsClick(View view) {
        listener.onPendingTransactionsRequested();
    }

    /**
     * Takes no arguments, so the fragment needs no Bundle and its state is only its listener and
     * binding.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Each bind method fills one included item the same way: a click handler on its root, a label
     * string and an icon drawable. Footer items use HomeBottomButtonBinding and the two top items
     * use HomeTopButtonBinding.
     */
    private void bindDataPrivacyItem(HomeBottomButtonBinding item) {
        ViewListeners.setOnClickListener(item.getRoot(), this::onDataPrivacyClick);
        item.tvLabel.setText(R.string.general_data_privacy);
        item.ivIcon.setImageResource(R.drawable.ic_privacy);
    }

    private void bindHelpItem(HomeBottomButtonBinding item) {
        ViewListeners.setOnClickListener(item.getRoot(), this::onHelpClick);
        item.tvLabel.setText(R.string.general_help);
        item.ivIcon.setImageResource(R.drawable.ic_help);
    }

    private void bindImprintItem(HomeBottomButtonBinding item) {
        ViewListeners.setOnClickListener(item.getRoot(), this::onImprintClick);
        item.tvLabel.setText(R.string.general_imprint);
        item.ivIcon.setImageResource(R.drawable.ic_imprint);
    }

    private void bindScanItem(HomeTopButtonBinding item) {
        ViewListeners.setOnClickListener(item.getRoot(), this::onScanClick);
        item.tvLabel.setText(R.string.general_scan);
        item.ivIcon.setImageResource(R.drawable.ic_scan);
    }

    private void bindSettingsItem(HomeBottomButtonBinding item) {
        ViewListeners.setOnClickListener(item.getRoot(), this::onSettingsClick);
        item.tvLabel.setText(R.string.general_settings_activations);
        item.ivIcon.setImageResource(R.drawable.ic_settings);
    }

    private void bindPendingTransactionsItem(HomeTopButtonBinding item) {
        ViewListeners.setOnClickListener(item.getRoot(), this::onPendingTransactionsClick);
        item.tvLabel.setText(R.string.general_push_pending_transactions);
        item.ivIcon.setImageResource(R.drawable.ic_activated);
    }

    /**
     * Reads binding, so it must run after the layout is inflated; onCreateView calls it right
     * after inflate and before returning the root.
     */
    private void setupViews() {
        bindScanItem(binding.incScanButton);

        bindPendingTransactionsItem(binding.incTransactionsButton);

        // The four footer items share one included layout, reached through its own nested binding.
        FooterButtonsBinding footer = binding.incHomeBottomButtons;
        bindSettingsItem(footer.settingsButton);
        bindHelpItem(footer.helpButton);
        bindImprintItem(footer.imprintButton);
        bindDataPrivacyItem(footer.dataPrivacyButton);

        ViewListeners.setOnClickListener(binding.btLogout, this::onLogoutClick);
    }

    private void onLogoutClick(View view) {
        listener.onLogoutRequested();
    }

    private void onDataPrivacyClick(View view) {
        listener.onDataPrivacyRequested();
    }

    private void onHelpClick(View view) {
        listener.onHelpRequested();
    }

    private void onImprintClick(View view) {
        listener.onImprintRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails during attach, before any view exists, so a host that does not implement
        // HomeListener is caught at once rather than on the first click.
        if (!(context instanceof HomeListener)) {
            throw new IllegalStateException("Activity must implement OnHomeInteractionListener");
        }
        listener = (HomeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value returned by super is ignored; the view returned is the root of this fragment's
        // own inflated binding.
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentHomeBinding.inflate(inflater);

        setupViews();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so dropping the binding here stops it from keeping
        // references to destroyed views.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Has one callback per button on the home screen; the host activity implements it and decides
     * what each request opens.
     */
    public interface HomeListener {
        void onSettingsRequested();

        void onDataPrivacyRequested();

        void onLogoutRequested();

        void onHelpRequested();

        void onImprintRequested();

        void onScanRequested();

        void onPendingTransactionsRequested();
    }
}
