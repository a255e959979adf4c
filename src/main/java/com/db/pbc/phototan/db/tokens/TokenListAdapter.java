/*
 * Shows activation tokens in a list through ArrayAdapter. Each row shows the token id, its
 * description or a default name, and a delete button. Delete taps go to a TokenListener with the
 * row position and token, and the listener decides whether to call removeToken. The adapter tells
 * the listener when the last token has been removed.
 */
package com.db.pbc.phototan.db.tokens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.TokenCellBinding;
import com.db.pbc.phototan.db.device.ActivationToken;
import com.db.pbc.phototan.db.utils.UiUtils;

import dispatch.callbacks.view.listeners.ViewListeners;

import java.util.List;

public class TokenListAdapter extends ArrayAdapter<ActivationToken> {

    private final TokenListener delegate;
    /**
     * Its own count, started from the list size and lowered only by removeToken, so changes made
     * through other ArrayAdapter methods are not counted.
     */
    private int tokenCounts;

    public TokenListAdapter(Context context, List<ActivationToken> tokens, TokenListener delegate) {
        super(context, R.layout.token_cell, tokens);
        this.delegate = delegate;
        this.tokenCounts = tokens.size();
    }

    public void removeToken(int position) {
        remove(getItem(position));
        // With one token left, the counter drops to 0 and the listener is told the list is empty
        // instead of the list being refreshed; otherwise the list is redrawn.
        if (--tokenCounts == 0) {
            delegate.onTokensEmptied();
        } else {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final TokenCellHolder holder;

        if (convertView == null) {
            final TokenCellBinding binding = TokenCellBinding
                    .inflate(LayoutInflater.from(
                            parent.getContext()), parent, false);
            holder = new TokenCellHolder(binding);
        } else {
            // Reused rows carry their holder in the tag that the TokenCellHolder constructor set.
            holder = (TokenCellHolder) convertView.getTag();
        }

        holder.bind(position, getItem(position),delegate);
        return holder.binding.getRoot();
    }

    private static class TokenCellHolder {
        private final TokenCellBinding binding;

        TokenCellHolder(TokenCellBinding binding) {
            this.binding = binding;
            binding.getRoot().setTag(this);
        }

        void bind(int position, ActivationToken item, TokenListener delegate) {
            binding.tokencellIdValue.setText(item.getId());

            // A blank description falls back to the default token name string.
            if (UiUtils.isNotBlank(item.getDescription())) {
                binding.tokencellIdDescription.setText(item.getDescription());
            } else {
                binding.tokencellIdDescription.setText(R.string.activation_token_name);
            }

            // The click listener is replaced on every bind, so a recycled row reports the position
            // and token it shows now.
            ViewListeners.setOnClickListener(binding.tokencellDelete, view -> delegate.onTokenDeleteClicked(position, item));
        }
    }

    public interface TokenListener {
        void onTokenDeleteClicked(int position, ActivationToken item);
        void onTokensEmptied();
    }

}
