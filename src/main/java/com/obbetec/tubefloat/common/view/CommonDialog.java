/*
 * A title-less dialog with a content text, up to three buttons and a close button, all built from
 * one layout. The constructor wires both close and positive to dismiss. Setters replace listeners,
 * make buttons visible and change texts, and the static show helpers build and display a dialog in
 * one call. The context is expected to be an Activity, since show and isShowing cast it to check
 * whether it is finishing.
 */
package com.obbetec.tubefloat.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obbetec.tubefloat.R;

public class CommonDialog extends Dialog {
    private Context mContext;

    private Button mPositiveButton;
    private Button mNegativeButton;
    private Button mNeutralButton;

    private TextView mDialogContent;

    public CommonDialog(Context context) {
        super(context);
        mContext = context;
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.common_dialog);

        mDialogContent = (TextView) findViewById(R.id.dialog_content);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mPositiveButton = (Button)findViewById(R.id.btn_positive);
        mNegativeButton = (Button)findViewById(R.id.btn_negative);
        mNeutralButton  = (Button)findViewById(R.id.btn_neutral);

        // Default listener, so the positive button is visible and closes the dialog until a caller
        // replaces it.
        setPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Touching outside does not close the dialog; the back key still can, since cancelable is
        // left unchanged.
        this.setCanceledOnTouchOutside(false);
    }

    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        // Setting any listener also forces the button visible, so callers need no separate
        // visibility call.
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setOnClickListener(listener);
    }

    public void setNeutralButtonClickListener(View.OnClickListener listener) {
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButton.setOnClickListener(listener);
    }

    public void setContent(int id){
        mDialogContent.setText(mContext.getString(id));
    }

    public void setContent(String text){
        mDialogContent.setText(text);
    }

    public void setPositiveButtonName(int id){
        mPositiveButton.setText(id);
    }

    public void setPositiveButtonName(String text){
        mPositiveButton.setText(text);
    }

    public void setNegativeButtonName(int id){
        mNegativeButton.setText(id);
    }

    public void setNegativeButtonName(String text) {
        mNegativeButton.setText(text);
    }

    //constructor 내부 positive dismiss 오버라이드
    public static void show(Context context, int msg, View.OnClickListener positive) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setContent(msg);
        // This replaces the default dismiss listener, so the dialog stays open after a positive
        // tap unless the given listener closes it.
        dialog.setPositiveButtonClickListener(positive);

        dialog.show();
    }

    //만들기 쉽게
    public static void show(final Context context, int msg){
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setContent(msg);
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean isShowing() {
        // Reports false once the activity is finishing, even if the window is still attached.
        return ((Activity)mContext).isFinishing() ? false : super.isShowing();
    }

    @Override
    public void show() {
        // Skips showing over a finishing activity, where adding the window could fail with a bad
        // token.
        if(((Activity)mContext).isFinishing() == false) {
            super.show();
        }
    }
}
