package com.bravinix.luna.send.view;

import android.app.DialogFragment;

// PLACEHOLDER (issue B)
public class RemoveWeiboMsgDialog extends DialogFragment {
    public interface IRemove {
        void removeMsg(String id);
    }

    public RemoveWeiboMsgDialog(String id) {
    }
}
