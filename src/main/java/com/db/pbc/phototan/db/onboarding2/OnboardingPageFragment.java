/*
 * Shows one onboarding page in a pager. newInstance stores the pager position in the arguments.
 * onCreateView inflates the layout and uses that position as an index into OnboardingPage to fill
 * in the title, message and image. The binding is kept only between onCreateView and
 * onDestroyView.
 */
package com.db.pbc.phototan.db.onboarding2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.binding.OnboardingFragmentBinding;

public class OnboardingPageFragment extends Fragment
{
    private static final String PAGER_POSITION_KEY = "PAGER_POSITION";

    private OnboardingFragmentBinding binding;

    public static OnboardingPageFragment newInstance(final int position)
    {
        final OnboardingPageFragment fragment = new OnboardingPageFragment();
        final Bundle args = new Bundle();
        args.putInt(PAGER_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindPage()
    {
        // Without arguments the page cannot be chosen, so this fails fast rather than silently
        // showing the first page.
        if (getArguments() == null)
        {
            throw new IllegalStateException("Fragment can't be created without pager position in arguments");
        }

        // getInt returns 0 if the key is missing, which would show PAGE_1.
        final int position = getArguments().getInt(PAGER_POSITION_KEY);
        // The position is used directly as an ordinal: 2 gives PAGE_3, and anything outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        final OnboardingPage page = OnboardingPage.values()[position];

        binding.tvTitle.setText(page.getTitleRes());
        binding.tvMessage.setText(page.getMessageRes());
        binding.ivImage.setImageResource(page.getImageRes());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        binding = OnboardingFragmentBinding.inflate(inflater);

        bindPage();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        // Released so the fragment does not hold views after they are destroyed.
        binding = null;
        super.onDestroyView();
    }
}
