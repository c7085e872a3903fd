/*
 * Wraps a themed Dialog built from the dialog_alert layout with a title, a message and up to two
 * buttons. Callers construct it, call setContent and setDialogCallback, and then show it. Each
 * button runs its callback and then dismisses the dialog. When back-key listening is on, the back
 * and search keys set the shared UserSettingActivity.isCancelUpdate flag and dismiss the dialog
 * without running either callback.
 */
package com.dalvodor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvodor.activity.R;
import com.dalvodor.activity.UserSettingActivity;

public class DialogAlert {

    Context context;
    Dialog dialog;
    TextView tvTitle;
    TextView tvCon;
    Button btnSure;
    Button btnCancel;
    /**
     * Both callbacks are read only inside the click listeners, so setDialogCallback must set them
     * before either visible button can be clicked.
     */
    Dialogconfirm dialogconfirm;
    Dialogcancel dialogcancel;

    public DialogAlert(final Context context, boolean isListenBackKey) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_alert);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tvCon = (TextView) dialog.findViewById(R.id.tv_dialog_con);
        btnSure = (Button) dialog.findViewById(R.id.btn_dialog_left);
        btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_right);


        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback runs before the dismiss, so it still sees the dialog open.
                dialogconfirm.dialogdo();
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogcancel.dialogCancel();
                dismiss();
            }
        });
        if (isListenBackKey) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Returning true consumes the key, so the dialog's own back handling does not
                    // also run; other keys return false and pass on.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                        UserSettingActivity.isCancelUpdate = true;
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void setContent(String title, String content, String strSure, String strCancel) {
        tvTitle.setText(title);
        tvCon.setText(content);

        // An empty label hides its button with GONE, so an empty strCancel leaves only the confirm
        // button. Neither label may be null, because equals is called on it.
        if (strSure.equals("")) {
            btnSure.setVisibility(View.GONE);
        } else {
            btnSure.setVisibility(View.VISIBLE);
            btnSure.setText(strSure);
        }
        if (strCancel.equals("")) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(strCancel);
        }

    }

    public void setDialogCallback(Dialogconfirm dialogconfirm, Dialogcancel dialogcancel) {
        this.dialogconfirm = dialogconfirm;
        this.dialogcancel = dialogcancel;
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface Dialogconfirm {
        public void dialogdo();
    }

    public interface Dialogcancel {
        public void dialogCancel();
    }
}
