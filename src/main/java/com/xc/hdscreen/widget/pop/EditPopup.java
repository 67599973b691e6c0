package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * A titled single text field with confirm and cancel. Cancel closes the popup unless the caller
 * sets its own action; the confirm action is set by the caller, which reads getEditText().
 */
public class EditPopup extends EasyPopup {

    private TextView title;
    private EditText edit;
    private View sure;
    private View cancel;

    public EditPopup(Context context) {
        super(context);
        setContentView(R.layout.pop_edit, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        title = view.findViewById(R.id.pop_title);
        edit = view.findViewById(R.id.pop_edit);
        sure = view.findViewById(R.id.sure);
        cancel = closeOnClick(view, R.id.cancel);
    }

    public EditPopup setTitleText(String text) {
        title.setText(text);
        return this;
    }

    /**
     * Puts the current value into the field, cursor at the end.
     */
    public EditPopup setNameEdit(String text) {
        edit.setText(text);
        if (text != null) {
            edit.setSelection(edit.getText().length());
        }
        return this;
    }

    public void setEditHint(String hint) {
        edit.setHint(hint);
    }

    public String getEditText() {
        return edit.getText().toString();
    }

    public EditPopup sureTextOnClickListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public EditPopup cancelTextOnClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }
}
