/*
 * Asks for the account password, showing a hint taken from the fragment arguments, and sends the
 * trimmed text to ApiAuth.setPassword. newInstance stores the hint under PASSWORD_HINT, onCreate
 * reads it back, and onCreateView applies it to the field, so the arguments must be set before the
 * fragment is created. Done or Enter reports completion through the InputFilledListener only when
 * the field is non-empty. The keypad methods edit the same field.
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
import io.github.drarano.teletape.model.AuthenticationViewModel;
import io.github.drarano.teletape.ui.fragments.ViewModelFragment;

import org.drinkless.td.libcore.telegram.Client;

public final class EnterPassFragment extends ViewModelFragment<AuthenticationViewModel> implements AuthenticationFragment.InputFragmentItem {

    private View fragmentLayout;
    private EditText password;
    private TextView errorText;
    private String passwordHint = "";
    private InputFilledListener inputFilledListener;

    public static EnterPassFragment newInstance(String passwordHint) {
        final EnterPassFragment fragment = new EnterPassFragment();
        Bundle args = new Bundle();
        args.putString("PASSWORD_HINT", passwordHint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // If the arguments or the key are absent, the hint stays the empty string and the
            // field shows no hint.
            passwordHint = arguments.getString("PASSWORD_HINT", "");
        }
    }

    @Override
    protected AuthenticationViewModel initViewModel() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentLayout = super.onCreateView(inflater, container, savedInstanceState);
        errorText = fragmentLayout.findViewById(R.id.text_error);
        password = fragmentLayout.findViewById(R.id.edit_text_password);
        password.setHint(passwordHint);
        // Focus starts on the password field as soon as the view is built.
        password.requestFocus();

        password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // An empty field still consumes the Done action but reports nothing, so an empty
                // password is never submitted from the keyboard.
                if (password.length() > 0) {
                    if (inputFilledListener != null) {
                        inputFilledListener.onFilled();
                    }
                }
                return true;
            }
            return false;
        });

        password.setOnKeyListener((view, keyCode, event) -> {
            // Acting only on key-down keeps one Enter press from triggering twice. The same
            // non-empty check as the Done action applies here.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (password.length() > 0) {
                        if (inputFilledListener != null) {
                            inputFilledListener.onFilled();
                        }
                    }
                    return true;
                }
            }
            return false;
        });

        return fragmentLayout;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_login_enter_pass;
    }

    @Override
    public void setInputFilledListener(InputFilledListener inputFilledListener) {
        this.inputFilledListener = inputFilledListener;
    }

    @Override
    public void sendInputResult(Client.ResultHandler handler) {
        // Leading and trailing whitespace is trimmed, so "  secret " is sent as "secret".
        ApiAuth.setPassword(password.getText().toString().trim(), handler);
    }

    @Override
    public boolean nextField() {
        return false;
    }

    @Override
    public void onError(boolean isError) {
        // Calls made while the fragment is not visible change nothing on screen.
        if (isVisible()) {
            errorText.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onNum(int num) {
        password.append(String.valueOf(num));
    }

    @Override
    public void onCancel() {
        password.getText().clear();
    }

    @Override
    public void onBackspace() {
        final int length = password.getText().length();
        // Removes only the last character; on an empty field it does nothing.
        if (length > 0) {
            password.getText().delete(length - 1, length);
        }
    }

}
