/*
 * The constructor inflates ppx_dialog_message, looks up its four views and gives both buttons
 * dismiss-only listeners, so an unconfigured dialog closes from either button. setLeftButton and
 * setRightButton replace the text and the listener together. The *Text setters change only the
 * label and keep the current listener.
 */
package com.brivivia.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivivia.sdk.R;

/**
 * A message with a title and two buttons. A button's tap runs its listener, if it has one, and then
 * dismisses the dialog.
 */
public class MessageDialog extends Dialog {
    public TextView titleText;
    public TextView messageText;
    public Button leftButton;
    public Button rightButton;

    public MessageDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ppx_dialog_message);
        titleText = findViewById(R.id.ppx_dialog_title);
        messageText = findViewById(R.id.ppx_dialog_message);
        leftButton = findViewById(R.id.ppx_dialog_left);
        rightButton = findViewById(R.id.ppx_dialog_right);
        messageText.setText(message);
        setButtonListener(leftButton, null);
        setButtonListener(rightButton, null);
    }

    /**
     * Each call replaces the button's previous listener. dismiss runs after the given listener,
     * and also when the listener is null.
     */
    public void setButtonListener(Button button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        leftButton.setText(text);
        setButtonListener(leftButton, listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        setButtonListener(rightButton, listener);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setMessageGravity(int gravity) {
        messageText.setGravity(gravity);
    }

    /**
     * Writes to the layout's own title view, since the window title is turned off in the
     * constructor. A null or "" title hides that view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
