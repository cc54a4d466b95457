/*
 * Collects a phone number as a country code plus a national number, using two fields whose
 * on-screen keyboard is suppressed. Digits arrive through onNum, onBackspace and onCancel and go
 * to whichever field focusedPhone points at. The national number is reformatted as digits are
 * entered, and completion is reported through the InputFilledListener once it reaches 13
 * characters with a non-empty code. sendInputResult joins both parts into one international number
 * for ApiAuth.setPhone, and onError recolors both fields and toggles the error label.
 */
package io.github.drarano.teletape.ui.authorization;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public final class EnterPhoneFragment extends BaseFragment implements AuthenticationFragment.InputFragmentItem {

    private View fragmentLayout;
    private EditText phoneNumberCode;
    private EditText phoneNumber;
    private TextView errorText;
    /**
     * The field that receives keypad digits and deletions. focusOn updates it together with the
     * real focus, and the focus listeners below call focusOn when the user picks a field.
     */
    private EditText focusedPhone;
    private InputFilledListener inputFilledListener;

    public static EnterPhoneFragment newInstance() {
        return new EnterPhoneFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentLayout = super.onCreateView(inflater, container, savedInstanceState);

        errorText = fragmentLayout.findViewById(R.id.text_error);
        phoneNumberCode = fragmentLayout.findViewById(R.id.edit_text_phone_number_code);
        phoneNumber = fragmentLayout.findViewById(R.id.edit_text_phone_number);

        // The soft keyboard stays hidden on focus, so input comes from the keypad methods below or
        // a hardware keyboard.
        phoneNumberCode.setShowSoftInputOnFocus(false);
        phoneNumber.setShowSoftInputOnFocus(false);

        // Picks the code field only when no field has been chosen yet.
        if (focusedPhone == null) {
            focusOn(phoneNumberCode);
        }

        phoneNumberCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                focusOn(phoneNumber);
                return true;
            }
            return false;
        });

        phoneNumberCode.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    focusOn(phoneNumber);
                    return true;
                }
            }
            return false;
        });

        phoneNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Thirteen characters is the full XXX-XXX-XX-XX form including its three dashes.
                // The Done action is consumed even when the number is incomplete.
                if (phoneNumber.length() == 13 && phoneNumberCode.length() > 0) {
                    if (inputFilledListener != null) {
                        inputFilledListener.onFilled();
                    }
                }
                return true;
            }
            return false;
        });

        phoneNumber.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (phoneNumber.length() == 13 && phoneNumberCode.length() != 0) {
                        if (inputFilledListener != null) {
                            inputFilledListener.onFilled();
                        }
                    }
                    return true;
                }
            }
            return false;
        });

        // Keeps the number formatted as XXX-XXX-XX-XX while typing and deleting
        phoneNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means a single character was inserted. Anything else, including a
                // deletion with count 0, takes the else branch.
                if (count == 1) {
                    if (start == 2 || start == 6 || start == 9) {
                        // Once the third, sixth or eighth digit lands at index 2, 6 or 9, a dash
                        // is appended, e.g. "12" plus '3' becomes "123-". The append re-enters
                        // this method, but its last character is then a dash, so nothing more
                        // happens.
                        phoneNumber.append("-");
                    } else if ((start == 3 || start == 7 || start == 10) && s.charAt(s.length() - 1) != '-') {
                        // A digit typed where a dash belongs is moved after a new dash, e.g. "123"
                        // plus '4' becomes "123-4", and the cursor is placed after the digit.
                        String taped = s.subSequence(0, s.length() - 1) + "-" + s.charAt(s.length() - 1);
                        phoneNumber.setText(taped);
                        phoneNumber.setSelection(s.length() + 1);
                    } else if (s.length() == 13 && phoneNumberCode.getText().length() != 0) {
                        if (inputFilledListener != null) {
                            inputFilledListener.onFilled();
                        }
                    }

                } else {
                    // Deleting the digit right after a dash also drops that dash, e.g. backspacing
                    // "123-4" leaves "123".
                    if (start == 4 || start == 8 || start == 11) {
                        phoneNumber.setText(phoneNumber.getText().delete(s.length() - 1, s.length()));
                        phoneNumber.setSelection(s.length());
                    }
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        // Tapping either field goes through focusOn, so focusedPhone follows the user's choice.
        phoneNumberCode.setOnFocusChangeListener((view, isSelect) -> {
            if (isSelect) {
                focusOn(phoneNumberCode);
            }
        });

        phoneNumber.setOnFocusChangeListener((view, isSelect) -> {
            if (isSelect) {
                focusOn(phoneNumber);
            }
        });

        return fragmentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_login_enter_phone;
    }

    private void focusOn(EditText view) {
        focusedPhone = view;
        focusedPhone.requestFocus();
    }

    @Override
    public void setInputFilledListener(InputFilledListener inputFilledListener) {
        this.inputFilledListener = inputFilledListener;
    }

    @Override
    public void sendInputResult(Client.ResultHandler handler) {
        // Dashes are stripped and a plus is added in front, e.g. code "7" and "912-345-67-89" give
        // "+79123456789".
        final String number = "+" + phoneNumberCode.getText().toString() + phoneNumber.getText().toString().replace("-", "");
        ApiAuth.setPhone(number, handler);
    }

    @Override
    public boolean nextField() {
        // Returns true only when focus moved from the code field to the number field.
        if (focusedPhone == phoneNumberCode) {
            focusOn(phoneNumber);
            return true;
        }
        return false;
    }

    @Override
    public void onError(boolean isError) {
        if (isVisible()) {
            if (isError) {
                phoneNumberCode.setTextColor(Color.RED);
                phoneNumber.setTextColor(Color.RED);
                errorText.setVisibility(View.VISIBLE);
            } else {
                phoneNumberCode.setTextColor(Color.WHITE);
                phoneNumber.setTextColor(Color.WHITE);
                errorText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onNum(int num) {
        if (focusedPhone == phoneNumberCode) {
            // The country code takes at most five keypad digits. With "12345" in the code field,
            // the next digit moves focus and lands in the number field instead.
            if (focusedPhone.length() > 4) {
                nextField();
            }
        }
        focusedPhone.setSelection(focusedPhone.length());
        focusedPhone.append(String.valueOf(num));
    }

    @Override
    public void onCancel() {
        phoneNumberCode.getText().clear();
        phoneNumber.getText().clear();
        focusOn(phoneNumberCode);
    }

    @Override
    public void onBackspace() {
        // The length is read before any focus change. So backspace on an empty number field only
        // moves focus back to the code field, and the next press deletes from the code.
        final int len = focusedPhone.getText().length();
        if (focusedPhone == phoneNumber) {
            if (focusedPhone.length() == 0) {
                focusOn(phoneNumberCode);
            }
        }
        if (len > 0) {
            focusedPhone.getText().delete(len - 1, len);
        }
    }
}
