/*
 * Drives the login screen. The view model says which step to show (encryption key, phone, code or
 * password), and this fragment puts a matching input fragment in its child container and forwards
 * numpad presses to it. The current step is held in inputFragmentItem and gets this fragment as
 * its filled listener. When the step reports full input, or Next is pressed while nextField
 * returns false, the step sends its data with the view model as result handler. onResult then
 * hides the progress bar and hands the error flag back to the step, while showNumPad switches
 * between the on-screen numpad and the system keyboard.
 */
package io.github.drarano.teletape.ui.authorization;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.model.AuthenticationViewModel;
import io.github.drarano.teletape.ui.fragments.ViewModelOwnerFragment;
import io.github.drarano.teletape.ui.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.drinkless.td.libcore.telegram.Client;

public class AuthenticationFragment extends ViewModelOwnerFragment<AuthenticationViewModel>
                                    implements AuthenticationViewModel.AuthenticationView,
                                               View.OnClickListener,
                                               View.OnLongClickListener,
                                               InputFilledListener {
    /**
     * The order matters: indices 0 to 9 are the digits themselves, so a button's position is the
     * number passed to onNum; clear and backspace sit at 10 and 11.
     */
    private static int[] buttonIds = {
            R.id.button_zero,
            R.id.button_one,
            R.id.button_two,
            R.id.button_three,
            R.id.button_four,
            R.id.button_five,
            R.id.button_six,
            R.id.button_seven,
            R.id.button_eight,
            R.id.button_nine,
            R.id.button_clear,
            R.id.button_backspace
    };
    private InputFragmentItem inputFragmentItem;
    /**
     * Filled in onCreateView in buttonIds order and emptied in onDestroyView, so a recreated view
     * doesn't append to the old views.
     */
    private List<View> buttons = new ArrayList<>(12);
    private FloatingActionButton buttonPhoneReturn;
    /**
     * The button's layout margins, captured on the first insets pass; later passes add insets to
     * these, not to margins that already include them.
     */
    private UiUtils.ViewPaddings buttonPhoneReturnPaddings;
    private FloatingActionButton buttonNext;
    private UiUtils.ViewPaddings buttonNextPaddings;
    private ProgressBar progressBarAuth;
    /**
     * Remembered so that a recreated view and onResume apply the last visibility set by the view
     * model.
     */
    private boolean showNumPad = true;
    private boolean isPhoneReturnButtonShowing = true;


    public AuthenticationFragment() {}

    public static AuthenticationFragment newInstance() {
        return new AuthenticationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        for (int i = 0; i < buttonIds.length; i++) {
            View button = view.findViewById(buttonIds[i]);
            buttons.add(button);
            button.setOnClickListener(this);
            button.setVisibility(showNumPad ? View.VISIBLE : View.INVISIBLE);
        }
        // A long press on backspace clears the whole input; see onLongClick.
        buttons.get(getButtonPosition(R.id.button_backspace)).setOnLongClickListener(this);

        buttonPhoneReturn = view.findViewById(R.id.floating_action_button_change_phone);
        buttonPhoneReturn.setOnClickListener(this);
        // On a first creation the layout's own visibility stands; on recreation the last value
        // from setButtonPhoneReturnVisibility is restored.
        if (savedInstanceState != null) {
            buttonPhoneReturn.setVisibility(isPhoneReturnButtonShowing ? View.VISIBLE : View.INVISIBLE);
        }

        buttonNext = view.findViewById(R.id.floating_action_button_next);
        buttonNext.setOnClickListener(this);

        // Keeps the floating buttons above the system bars, based on their original margins
        OnApplyWindowInsetsListener applyWindowInsetsListener = (v, insets) -> {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) v.getLayoutParams();
            UiUtils.ViewPaddings paddings;
            if (v == buttonPhoneReturn) {
                if (buttonPhoneReturnPaddings == null) {
                    buttonPhoneReturnPaddings = new UiUtils.ViewPaddings(
                            params.leftMargin,
                            params.topMargin,
                            params.rightMargin,
                            params.bottomMargin
                    );
                }
                paddings = buttonPhoneReturnPaddings;
            } else if (v == buttonNext) {
                if (buttonNextPaddings == null) {
                    buttonNextPaddings = new UiUtils.ViewPaddings(
                            params.leftMargin,
                            params.topMargin,
                            params.rightMargin,
                            params.bottomMargin
                    );
                }
                paddings = buttonNextPaddings;
            } else {
                return insets;
            }
            // Left, right and bottom get the system bar insets added, while the top keeps its
            // margin. For example, a bottom margin of 16 with a bottom inset of 48 gives 64, and a
            // repeated pass gives 64 again because it starts from the saved 16.
            params.setMargins(paddings.getLeft() + insets.getSystemWindowInsetLeft(),
                              paddings.getTop(),
                              paddings.getRight() + insets.getSystemWindowInsetRight(),
                              paddings.getBottom() + insets.getSystemWindowInsetBottom());
            v.setLayoutParams(params);
            return insets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(buttonPhoneReturn, applyWindowInsetsListener);
        // requestApplyInsets makes the listener run now instead of waiting for the next insets
        // change.
        ViewCompat.requestApplyInsets(buttonPhoneReturn);
        ViewCompat.setOnApplyWindowInsetsListener(buttonNext, applyWindowInsetsListener);
        ViewCompat.requestApplyInsets(buttonNext);

        progressBarAuth = view.findViewById(R.id.progress_bar_auth);

        return view;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_authentication;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        buttons.clear();
    }

    @Override
    public void displayEncryptionCode() {
        // Each display method creates a fresh step, makes it the target for numpad input and hands
        // it to replaceInputFragment, which may keep an already shown step of the same type
        // instead.
        EnterEncryptionKeyFragment encryptionKeyFragment = EnterEncryptionKeyFragment.newInstance();
        inputFragmentItem = encryptionKeyFragment;
        replaceInputFragment(encryptionKeyFragment);
    }

    @Override
    public void displayPhone() {
        EnterPhoneFragment enterPhoneFragment = EnterPhoneFragment.newInstance();
        inputFragmentItem = enterPhoneFragment;
        replaceInputFragment(enterPhoneFragment);
    }
    @Override
    public void displayCode(String phoneNumber, int codeLength, int timeout) {
        EnterCodeFragment enterCodeFragment = EnterCodeFragment.newInstance(phoneNumber, codeLength, timeout);
        inputFragmentItem = enterCodeFragment;
        replaceInputFragment(enterCodeFragment);
    }
    @Override
    public void displayPassword(String passwordHint) {
        EnterPassFragment enterPassFragment = EnterPassFragment.newInstance(passwordHint);
        inputFragmentItem = enterPassFragment;
        replaceInputFragment(enterPassFragment);
    }

    private void replaceInputFragment(Fragment newInputFragment) {
        // Set on the new step before the check, so whichever step ends up current has this
        // fragment as its filled listener.
        inputFragmentItem.setInputFilledListener(this);
        // Replaces only when the container is empty or holds a fragment whose class is not a
        // supertype of the new one, so an already shown step of the same type is kept, and input
        // keeps going to it.
        if (getChildFragmentManager().getFragments().size() == 0 ||
            !getChildFragmentManager().getFragments().
                    get(0).
                    getClass().
                    isAssignableFrom(newInputFragment.getClass())
        ) {
            App.runOnUiThread(() ->
                    getChildFragmentManager().beginTransaction().
                            replace(R.id.container_input, newInputFragment).
                            commitAllowingStateLoss()
            );
        } else {
            // The new step is dropped and the one already on screen becomes the target, since it
            // is the one holding the input.
            inputFragmentItem = (InputFragmentItem) getChildFragmentManager().getFragments().get(0);
            inputFragmentItem.setInputFilledListener(this);
        }
    }

    @Override
    public void setButtonPhoneReturnVisibility(boolean showPhoneChangeButton) {
        // Stored at once so a recreated view sees it; the view change itself is posted to the UI
        // thread.
        isPhoneReturnButtonShowing = showPhoneChangeButton;
        App.runOnUiThread(() ->
                buttonPhoneReturn.setVisibility(showPhoneChangeButton ? View.VISIBLE : View.INVISIBLE)
        );
    }

    @Override
    public void setNumPadVisibility(boolean showingNumPad) {
        showNumPad = showingNumPad;
        App.runOnUiThread(() -> {
            // With the numpad shown, the system keyboard is kept hidden. Without it, the keyboard
            // is forced visible and toggled open, and the numpad buttons turn invisible while
            // still keeping their space.
            if (showNumPad) {
                getActivity().
                        getWindow().
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                getActivity().
                        getWindow().
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            buttons.forEach(button -> button.setVisibility(showNumPad ? View.VISIBLE : View.INVISIBLE));
        });
    }

    @Override
    public void onResult(boolean hasError) {
        App.runOnUiThread(() -> {
            // Hides the progress bar shown by onFilled and passes the error flag to the current
            // step, if there is one.
            progressBarAuth.setVisibility(View.INVISIBLE);
            if (inputFragmentItem != null) {
                inputFragmentItem.onError(hasError);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the keyboard mode matching showNumPad, since onStop resets it.
        if (showNumPad) {
            getActivity().
                    getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            getActivity().
                    getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().
                getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Leaves the window's soft input mode unspecified, so the mode forced by this screen
        // doesn't carry over while it is stopped.
        getActivity().
                getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int buttonIdPos = getButtonPosition(id);
        // Sends only when nextField returns false, meaning the input is full; a step whose
        // nextField always returns false, such as EnterCodeFragment, sends on every press.
        if (id == buttonNext.getId()) {
            if (inputFragmentItem != null &&
                !inputFragmentItem.nextField()) {
                    inputFragmentItem.sendInputResult(getViewModel());
            }
        } else if (id == buttonPhoneReturn.getId()) {
            getViewModel().returnToPhone();
        } else if (buttonIdPos < 10) {
            if (inputFragmentItem != null) {
                inputFragmentItem.onNum(buttonIdPos);
            }
        } else if (id == R.id.button_clear) {
            if (inputFragmentItem != null) {
                inputFragmentItem.onCancel();
            }
        } else if (id == R.id.button_backspace) {
            if (inputFragmentItem != null) {
                inputFragmentItem.onBackspace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true only when a step consumed the long press, so otherwise the default handling
        // goes on.
        if (v.getId() == R.id.button_backspace) {
            if (inputFragmentItem != null) {
                inputFragmentItem.onCancel();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Linear search of buttonIds that returns -1 for an id not in the table, e.g. either floating
     * button.
     */
    private int getButtonPosition(int id) {
        for (int i = 0; i < buttonIds.length; i++) {
            if (buttonIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onBackPressed() {
        // The view model decides: true stops MainActivity's back-press search, and false lets it
        // go on to the default behaviour.
        return getViewModel().pressBack();
    }

    @Override
    protected AuthenticationViewModel initViewModel() {
        // Scoped to this fragment and built with the application-wide factory.
        return new ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(App.getInstance())
        ).get(AuthenticationViewModel.class);
    }

    @Override
    public void onFilled() {
        // Called by the current step once its input is complete; the progress bar stays visible
        // until onResult.
        progressBarAuth.setVisibility(View.VISIBLE);
        inputFragmentItem.sendInputResult(getViewModel());
    }

    /**
     * Receives the on-screen numpad keys, with each digit key passing its value 0 to 9.
     */
    public interface NumPadListener {
        /**
         * Add num to the current fragment input data
         *
         * @param num
         */
        void onNum(int num);

        /**
         * Clear the current input
         */
        void onCancel();

        /**
         * Remove symbol from current input
         */
        void onBackspace();
    }
    public interface InputFragmentItem extends NumPadListener {
        /**
         * Show or hide the input error
         *
         * @param hasError
         */
        void onError(boolean hasError);

        /**
         * Select next field for input
         *
         * @return true if focus next input or false if input data is full
         */
        boolean nextField();

        /**
         * Send current input data to the server
         *
         * @param resultHandler
         */
        void sendInputResult(Client.ResultHandler resultHandler);

        /**
         * The step calls this listener's onFilled once its input is complete.
         */
        void setInputFilledListener(InputFilledListener inputFilledListener);
    }
}
