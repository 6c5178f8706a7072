package com.bravinix.luna.send.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bravinix.luna.R;

public class RemoveWeiboMsgDialog extends DialogFragment {
    public interface IRemove {
        void removeMsg(String id);
    }

    private String id;

    public RemoveWeiboMsgDialog(String id) {
        this.id = id;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.are_you_sure);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((IRemove) getActivity()).removeMsg(id);
            }
        });
        builder.setNegativeButton("取消", null);
        return builder.create();
    }
}
