/*
 * Confirmation dialog for leaving the app. The positive button passes null to
 * popAllActivityExceptOne, which finishes every registered activity. The negative button only
 * dismisses the dialog. Every screen registers through BaseActivity, so this closes all of the
 * app's screens.
 */
package com.bravinix.luna.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;

/**
 * Asks before exiting; yes closes every screen, no keeps them.
 */
public class SureToExitDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.are_you_sure)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null means no class is spared.
                        LunaApplication.getmApplication().getActivityManager().popAllActivityExceptOne(null);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
