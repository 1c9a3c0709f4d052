/*
 * Gives every fragment the activities' URI opener and a way to hide its error layout.
 */
package com.milalor.tigoshop.ui;

import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.milalor.tigoshop.co.R;

/** What every fragment of the app shares. */
public class BaseFragment extends Fragment {

    /** Opens the URI in the app that views it, such as the browser. */
    public void openUri(Uri uri) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        BaseActivity.openUri(requireContext(), uri);
    }

    /** Hides the fragment's error layout (id error_layout), if it has one. */
    public void clearErrors() {
        // getView is null before the view is made and after it is destroyed, and then nothing
        // happens.
        View errorLayout = getView() == null ? null : getView().findViewById(R.id.error_layout);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }
}
