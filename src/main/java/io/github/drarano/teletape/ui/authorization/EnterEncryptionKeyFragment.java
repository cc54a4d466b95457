/*
 * Collects an encryption key in a single text field and passes it to ApiAuth.checkEncryptionKey
 * along with the caller's result handler. Pressing the IME Done action or the hardware Enter key
 * reports completion through the registered InputFilledListener. onNum, onBackspace and onCancel
 * let an outside keypad edit the same text, and onError shows or hides an error label.
 */
package io.github.drarano.teletape.ui.authorization;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.tdlib.util.ApiAuth;
import io.github.drarano.teletape.ui.fragments.BaseFragment;

import org.drinkless.td.libcore.telegram.Client;

public class EnterEncryptionKeyFragment extends BaseFragment implements AuthenticationFragment.InputFragmentItem {

    private EditText keyEditText;
    private TextView errorText;
    private InputFilledListener inputFilledListener;

    public static EnterEncryptionKeyFragment newInstance() {
        return new EnterEncryptionKeyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        keyEditText = fragmentView.findViewById(R.id.edit_text_key);
        errorText = fragmentView.findViewById(R.id.text_error);

        // The Done action fires onFilled even when the field is empty. Returning true consumes the
        // action so the IME does not handle it further.
        keyEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (inputFilledListener != null) {
                    inputFilledListener.onFilled();
                }
                return true;
            }
            return false;
        });

        keyEditText.setOnKeyListener((view, keyCode, event) -> {
            // Only key-down is acted on, so one Enter press reports completion once rather than
            // again on key-up. Other keys return false and reach the field as usual.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (inputFilledListener != null) {
                        inputFilledListener.onFilled();
                    }
                    return true;
                }
            }
            return false;
        });

        return fragmentView;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_login_encryption_key;
    }

    @Override
    public void setInputFilledListener(InputFilledListener inputFilledListener) {
        this.inputFilledListener = inputFilledListener;
    }

    @Override
    public void sendInputResult(Client.ResultHandler handler) {
        // The key text is turned into bytes with the platform default charset. The check's outcome
        // is delivered to handler, not returned here.
        ApiAuth.checkEncryptionKey(keyEditText.getText().toString().getBytes(), handler);
    }

    @Override
    public boolean nextField() {
        // There is only one field, so this never moves focus and always reports that no next field
        // exists.
        return false;
    }

    @Override
    public void onError(boolean isError) {
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
        // the error appears.
        errorText.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onNum(int num) {
        keyEditText.append(String.valueOf(num));
    }

    @Override
    public void onCancel() {
        keyEditText.setText("");
    }

    @Override
    public void onBackspace() {
        final int len = keyEditText.length();
        if (len > 0) {
            keyEditText.getText().delete(len - 1, len);
        }
    }
}
