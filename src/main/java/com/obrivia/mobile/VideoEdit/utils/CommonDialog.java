/*
 * Builds and shows a two-button confirmation dialog whose message and button labels are fixed when
 * it is constructed. The constructor only stores these values. createMyDialog inflates the layout,
 * wires each button to its listener callback followed by closeDialog, and shows a dialog flagged
 * full screen. closeDialog dismisses the dialog and clears the field, so the button paths and the
 * back-key path all end in the same place.
 */
package com.obrivia.mobile.VideoEdit.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrivia.mobile.R;

public class CommonDialog {

    private Dialog dialog;
    private TextView tv_content;
    private Button btn_left;
    private Button btn_right;
    private Context context;
    private DialogToastListener dialogToastListener;

    private String content;
    private String left;
    private String right;

    public CommonDialog(Context context,String content,String left,String right,DialogToastListener dialogToastListener) {
        this.context = context;
        this.dialogToastListener = dialogToastListener;

        this.content = content;
        this.left = left;
        this.right = right;
    }

    /**
     * Each call builds a new Dialog and overwrites the field, so only the most recent dialog can
     * be closed through closeDialog.
     */
    public void createMyDialog(){

        View dlgView = LayoutInflater.from(context).inflate(R.layout.dialog_common_toast, null);

        tv_content = dlgView.findViewById(R.id.tv_content);
        tv_content.setText(content);
        btn_left = dlgView.findViewById(R.id.btn_left);
        btn_left.setText(left);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the buttons do nothing and do not close the dialog, leaving
                // back or an outside touch as the only way out.
                if (dialogToastListener!=null){
                    dialogToastListener.OnLeftClick();
                    closeDialog();
                }
            }
        });

        btn_right = dlgView.findViewById(R.id.btn_right);
        btn_right.setText(right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogToastListener!=null){
                    dialogToastListener.OnRightClick();
                    closeDialog();
                }
            }
        });

        dialog = new Dialog(context,R.style.dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An outside touch cancels the dialog through Dialog itself, so the field stays set until
        // closeDialog runs.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dlgView);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed so that closing goes through closeDialog, which also clears the
                // field. Returning true suppresses the default cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    closeDialog();
                    return true;
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    //关闭弹窗
    public void closeDialog(){
        // The null check makes a second call, or a call before createMyDialog, do nothing.
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

}
