/*
 * Shows the login code step: five single-digit fields filled from the parent's numpad or from
 * hardware digit keys, with focus moving forward after each digit. When the last field gets its
 * digit, the filled listener is told. sendInputResult then joins the fields into one code and
 * passes it to ApiAuth.setCode with the given result handler. Backspace and clear move focus back,
 * and onError shows or hides the error text.
 */
package io.github.drarano.teletape.ui.authorization;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.tdlib.util.ApiAuth;
import io.github.drarano.teletape.ui.fragments.BaseFragment;

import org.drinkless.td.libcore.telegram.Client;

public final class EnterCodeFragment extends BaseFragment
                                     implements AuthenticationFragment.InputFragmentItem,
                                                View.OnFocusChangeListener {
    /**
     * Stays empty when no arguments were given; shown above the fields.
     */
    private String phoneNumber = "";
    private View fragmentLayout;
    private EditText[] codes;
    /**
     * The field that receives the next digit, with focusedCodePos as its index in codes; both are
     * set only through focusOn, so they stay in step.
     */
    private EditText focusedCode;
    private int focusedCodePos;
    private TextView errorText;
    private InputFilledListener inputFilledListener;

    public EnterCodeFragment() {}

    public static EnterCodeFragment newInstance(String phoneNumber,
                                                int  codeLength,
                                                int  timeout) {
        EnterCodeFragment fragment = new EnterCodeFragment();
        // Stored as arguments, which the fragment keeps across recreation, and read back in
        // onCreate.
        Bundle args = new Bundle();
        args.putString("PHONE_NUMBER", phoneNumber);
        args.putInt("CODE_SYMBOLS_COUNT", codeLength);
        args.putInt("CODE_TIMEOUT", timeout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.phoneNumber = getArguments().getString("PHONE_NUMBER", "");
            getArguments().getInt("CODE_SYMBOLS_COUNT", 5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentLayout = super.onCreateView(inflater, container, savedInstanceState);

        ((TextView) fragmentLayout.findViewById(R.id.text_phone_number)).
                setText(phoneNumber);
        errorText = fragmentLayout.findViewById(R.id.text_error);
        // These five ids fix the number of fields at five.
        codes = new EditText[] {
                fragmentLayout.findViewById(R.id.edit_text_code1),
                fragmentLayout.findViewById(R.id.edit_text_code2),
                fragmentLayout.findViewById(R.id.edit_text_code3),
                fragmentLayout.findViewById(R.id.edit_text_code4),
                fragmentLayout.findViewById(R.id.edit_text_code5)
        };
        // Routes delete and digit keys to the numpad handlers, on key down only so each press
        // counts once; a handled key is consumed, so the field does not enter it again.
        View.OnKeyListener keyboardHandler = (@SuppressWarnings("unused") View v, int keyCode, KeyEvent event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL &&
                    event.getAction() == KeyEvent.ACTION_DOWN) {
                onBackspace();
                return true;
            } else if (keyCode >= KeyEvent.KEYCODE_0 &&
                    keyCode <= KeyEvent.KEYCODE_9 &&
                    event.getAction() == KeyEvent.ACTION_DOWN) {
                onNum(keyCode - KeyEvent.KEYCODE_0);
                return true;
            }
            return false;
        };
        for (int i = 0; i < codes.length; i++) {
            // Focusing a field must not bring up the system keyboard; input arrives through the
            // numpad and the key listener.
            codes[i].setShowSoftInputOnFocus(false);
            codes[i].setOnFocusChangeListener(this);
            codes[i].setOnKeyListener(keyboardHandler);
        }

        // Focus goes to the first field only when no field has been focused yet.
        if (focusedCode == null) {
            focusOn(0);
        }

        return fragmentLayout;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_login_enter_code;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v instanceof EditText) {
            EditText view = (EditText) v;
            if (view.length() > 0) {
                // Puts the cursor after the field's single digit, e.g. a field holding 4 gets
                // selection 1.
                view.setSelection(1);
            }
        }
    }

    private void focusOn(int fieldPos) {
        focusedCodePos = fieldPos;
        focusedCode = codes[fieldPos];
        focusedCode.requestFocus();
    }

    @Override
    public void setInputFilledListener(InputFilledListener inputFilledListener) {
        this.inputFilledListener = inputFilledListener;
    }

    @Override
    public void sendInputResult(Client.ResultHandler resultHandler) {
        StringBuilder code = new StringBuilder();
        // Joined in field order, e.g. fields 1, 2, 3, 4, 5 give 12345.
        for (EditText editText : codes) {
            code.append(editText.getText().toString());
        }
        ApiAuth.setCode(code.toString(), resultHandler);
    }

    @Override
    public boolean nextField() {
        // Always false, so the parent's Next button sends the code at once.
        return false;
    }

    @Override
    public void onError(boolean hasError) {
        if (this.isVisible()) {
            errorText.setVisibility(hasError ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onNum(int num) {
        if (focusedCode != null) {
            // Skip a field that is already filled
            if (focusedCode.length() != 0 && focusedCodePos < codes.length - 1) {
                focusOn(focusedCodePos + 1);
            }
            // For example, with focus on an empty third field, digit 7 goes into it and focus
            // moves to the fourth; on the last field no move follows and the listener is told the
            // code is complete.
            focusedCode.append(String.valueOf(num));
            if (focusedCodePos < codes.length - 1) {
                focusOn(focusedCodePos + 1);
            } else {
                if (inputFilledListener != null) {
                    inputFilledListener.onFilled();
                }
            }
        }
    }

    @Override
    public void onCancel() {
        for (EditText editText : codes) {
            // Every field is emptied and input restarts at the first one.
            editText.getText().clear();
        }
        focusOn(0);
    }

    @Override
    public void onBackspace() {
        // Clears the focused field and steps back one; at the first field focus stays. When the
        // focused field was already empty, the digit in the field stepped back to is cleared.
        boolean wasEmpty = focusedCode.length() == 0;
        focusedCode.getText().clear();
        // For example, with fields 1, 2 and an empty third field in focus, the third is cleared,
        // focus moves to the second, and because the third was empty the 2 is cleared too.
        if (focusedCodePos > 0) {
            focusOn(focusedCodePos - 1);
            if (wasEmpty) focusedCode.getText().clear();
        }
    }
}
