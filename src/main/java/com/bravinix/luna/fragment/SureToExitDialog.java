package com.bravinix.luna.fragment;

import android.app.DialogFragment;

// PLACEHOLDER (issue E)
public class SureToExitDialog extends DialogFragment {
}
