package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Password hint under a password field: while the field has focus and holds text, it shows
 * which rules the typed password meets (at least 6 characters, a letter, a digit). The screens
 * refuse passwords shorter than 6 characters.
 */
public class PasswordCheckPop extends EasyPopup {

    /** Rules for an account password, the only type the screens use. */
    public static final int TYPE_ACCOUNT_PASSWORD = 936;

    private static final int MIN_LENGTH = 6;
    private static final int COLOR_MET = Color.parseColor("#4CAF50");
    private static final int COLOR_UNMET = Color.parseColor("#999999");

    private int type = TYPE_ACCOUNT_PASSWORD;
    private TextView ruleLength;
    private TextView ruleLetter;
    private TextView ruleDigit;

    public PasswordCheckPop(Context context) {
        super(context);
        setContentView(R.layout.pop_password_check, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field keeps focus and keyboard while the hint shows.
        setFocusAndOutsideEnable(false);
    }

    @Override
    protected void initViews(View view) {
        ruleLength = view.findViewById(R.id.psw_rule_length);
        ruleLetter = view.findViewById(R.id.psw_rule_letter);
        ruleDigit = view.findViewById(R.id.psw_rule_digit);
        getPopupWindow().setTouchable(false);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Follows the password typed into this field.
     */
    public void setListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update(editText);
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                update(editText);
            }
        });
    }

    private void update(EditText editText) {
        String text = editText.getText().toString();
        if (type != TYPE_ACCOUNT_PASSWORD || !editText.hasFocus() || text.isEmpty() || editText.getWindowToken() == null) {
            dismiss();
            return;
        }
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetter(c)) {
                letter = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            }
        }
        mark(ruleLength, text.length() >= MIN_LENGTH);
        mark(ruleLetter, letter);
        mark(ruleDigit, digit);
        if (!isShowing()) {
            showAsDropDown(editText);
        }
    }

    private static void mark(TextView rule, boolean met) {
        rule.setTextColor(met ? COLOR_MET : COLOR_UNMET);
    }
}
