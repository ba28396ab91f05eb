package com.valsaro.selfhelp.view.control;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

/**
 * Popup with a header, a progress indicator and a message, shown while data is being loaded.
 * Title and message may be set before or after the dialog is created.
 */
public class LoadingDialog extends AlertDialog {

    private TextView mHeaderView;
    private TextView mMessageView;
    private CharSequence mHeaderText;
    private CharSequence mMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_TMobile_PopupDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, null);
        setContentView(view);

        mHeaderView = (TextView) view.findViewById(R.id.headerId);
        mMessageView = (TextView) view.findViewById(R.id.message);
        // Texts set before creation are only stored; they are applied here.
        mHeaderView.setText(mHeaderText);
        mMessageView.setText(mMessage);
    }

    @Override
    public void setTitle(CharSequence title) {
        mHeaderText = title;
        if (mHeaderView != null) {
            mHeaderView.setText(title);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }
}
