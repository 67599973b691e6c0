package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Message popup with a title, a text and confirm/cancel buttons. Used for the "open the app
 * settings" prompt after a refused permission, for plain messages, and (after agreement()) for
 * the agreement prompt whose text carries links.
 */
public class AppSettingPopup extends EasyPopup {

    private TextView title;
    private TextView content;
    private TextView sure;
    private TextView cancel;
    private View buttonLine;
    /** Agreement mode: the text holds links and the cancel button reads "Disagree". */
    private boolean agreement = false;
    /** Set by the caller once a button has answered the popup. */
    private boolean click = false;

    public AppSettingPopup(Context context) {
        super(context);
        setContentView(R.layout.pop_app_setting, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        title = view.findViewById(R.id.pop_title);
        content = view.findViewById(R.id.pop_content);
        sure = view.findViewById(R.id.sure);
        cancel = closeOnClick(view, R.id.cancel);
        buttonLine = view.findViewById(R.id.pop_button_line);
    }

    /**
     * Switches to the agreement prompt: the text is left aligned for the linked sentence set
     * through getContentTextView().
     */
    public void agreement() {
        agreement = true;
        content.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public TextView getContentTextView() {
        return content;
    }

    public AppSettingPopup noTitle() {
        title.setVisibility(View.GONE);
        return this;
    }

    public AppSettingPopup setContentText(String text) {
        content.setText(text);
        return this;
    }

    /**
     * The permission prompt shows this as its text; in agreement mode it is the label of the
     * cancel (disagree) button.
     */
    public void setPermissText(String text) {
        if (agreement) {
            cancel.setText(text);
        } else {
            content.setText(text);
        }
    }

    public void setSureText(String text) {
        sure.setText(text);
    }

    /**
     * true hides the cancel button.
     */
    public void setOneButton(boolean oneButton) {
        cancel.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        if (buttonLine != null) {
            buttonLine.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        }
    }

    public AppSettingPopup sureTextOnClickListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public AppSettingPopup cancelTextOnClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
