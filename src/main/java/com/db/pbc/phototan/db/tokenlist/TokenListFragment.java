/*
 * Lists the device's activation tokens and lets the user delete them one at a time, working with
 * TokenPresenterImpl. onCreateView builds the list with a header and an activate footer, onStart
 * asks the presenter to load the tokens, and showTokens installs a new adapter. A delete tap in
 * the adapter goes to the presenter, which toggles the deleting overlay and then calls removeToken
 * or one of the error methods. Every navigation outcome is passed to the host activity through
 * TokenListFragmentListener, which onAttach requires.
 */
package com.db.pbc.phototan.db.tokenlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.db.pbc.phototan.db.mvp.BaseFragment;
import com.db.pbc.phototan.db.binding.TokenFooterCellBinding;
import com.db.pbc.phototan.db.binding.TokenHeaderCellBinding;
import com.db.pbc.phototan.db.binding.TokenListBinding;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.device.ActivationToken;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.tokens.TokenListAdapter;

import dispatch.callbacks.view.listeners.ViewListeners;

import java.util.List;

public class TokenListFragment extends BaseFragment<TokenPresenter> implements TokenListAdapter.TokenListener, TokenView {

    private ListView tokenListView;
    /**
     * The host activity, set in onAttach. Every outcome other than a list update is forwarded
     * here.
     */
    private TokenListFragmentListener listener;
    /**
     * Replaced on each showTokens call, so removeToken acts on the adapter from the latest load.
     */
    private TokenListAdapter tokenListAdapter;
    private TokenListBinding binding;
    /**
     * Overlay shown while a deletion runs, switched on and off by showDeleting and hideDeleting.
     */
    private ConstraintLayout activationsDeletingView;

    public static TokenListFragment newInstance() {
        return new TokenListFragment();
    }

    @Override
    protected TokenPresenter createPresenter() {
        return new TokenPresenterImpl(this,
                ChallengeServiceFactory.create(getContext()),
                new NetworkConnectionChecker(getContext()));
    }

    private void bindHeaderListeners() {
        binding.headerActivations.setLeftButtonListener(this::onBackClick);
    }

    /**
     * Header and footer are added here during onCreateView, before showTokens sets any adapter.
     */
    private void setupTokenList() {
        tokenListView = binding.lvActivationsList;
        addHeader();
        addActivateFooter();
    }

    private void setTokens(List<ActivationToken> tokens) {
        tokenListAdapter = new TokenListAdapter(requireContext(), tokens, this);
        tokenListView.setAdapter(tokenListAdapter);
    }

    private void addActivateFooter() {
        TokenFooterCellBinding binding = TokenFooterCellBinding.inflate(getLayoutInflater());
        ViewListeners.setOnClickListener(binding.btActivate, this::onActivateClick);
        // Passing false as isSelectable keeps the footer row from acting as a list item; only its
        // button responds to taps.
        tokenListView.addFooterView(binding.getRoot(), null, false);
    }

    private void addHeader() {
        TokenHeaderCellBinding binding = TokenHeaderCellBinding.inflate(getLayoutInflater());
        tokenListView.addHeaderView(binding.getRoot(), null, false);
    }

    private void onActivateClick(View view) {
        listener.onActivateRequested();
    }

    private void onBackClick(View view) {
        listener.onBackRequested();
    }

    @Override
    public void hideDeleting() {
        activationsDeletingView.setVisibility(View.GONE);
    }

    @Override
    public void showTokens(List<ActivationToken> tokens) {
        setTokens(tokens);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TokenListFragmentListener) {
            listener = (TokenListFragmentListener) context;
        } else {
            throw new IllegalStateException("Activity must implement TokenListFragmentListener");
        }
    }

    /**
     * The presenter calls this when deleteToken finds no connection; it forwards to
     * onAddTokenRequested.
     */
    @Override
    public void showNoTokens() {
        listener.onAddTokenRequested();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = TokenListBinding.inflate(inflater);
        bindHeaderListeners();
        setupTokenList();
        activationsDeletingView = binding.clActivationsDeleting;
        return binding.getRoot();
    }

    @Override
    public void showError(Throwable throwable) {
        listener.onLoadError(throwable);
    }

    @Override
    public void showConnectionError() {
        // The presenter calls this for not-found delete errors, and the host is asked to retry.
        listener.onRetry();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the fragment stops holding the destroyed view tree.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void removeToken(int position) {
        tokenListAdapter.removeToken(position);
    }

    @Override
    public void showSessionExpired() {
        listener.onSessionExpired();
    }

    @Override
    public void onTokenDeleteClicked(int position, ActivationToken activationToken) {
        // position is the adapter's index. It goes through the presenter and comes back to
        // removeToken once the delete succeeds.
        presenter.deleteToken(position, activationToken);
    }

    @Override
    public void showDeleting() {
        activationsDeletingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDeleteFailed() {
        // Reached when a delete fails with an unauthorized error that is not a token-deletion
        // error; the host is told the tokens are empty.
        listener.onTokensEmpty();
    }

    @Override
    public void onTokensEmptied() {
        listener.onFinishRequested();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is reloaded each time the fragment becomes visible
        // again.
        presenter.start();
    }

    public interface TokenListFragmentListener {
        void onRetry();

        void onBackRequested();

        void onActivateRequested();

        void onLoadError(Throwable throwable);

        void onTokensEmpty();

        void onAddTokenRequested();

        void onFinishRequested();

        void onSessionExpired();
    }
}
