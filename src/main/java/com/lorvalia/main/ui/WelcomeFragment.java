/*
 * Fragment that inflates the welcome_fragment layout and logs onCreateView. It holds no state and
 * adds no behaviour of its own.
 */
package com.lorvalia.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;

public class WelcomeFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log(Logger.LogLevel.Info, "WelcomeFragment", "onCreateView()...");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.welcome_fragment, container, false);

        return view;
    }
}
