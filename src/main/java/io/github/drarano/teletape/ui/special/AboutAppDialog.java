/*
 * Dialog showing the app's name, a version line and an about text whose HTML links respond to
 * taps.
 */
package io.github.drarano.teletape.ui.special;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import io.github.drarano.teletape.R;

public class AboutAppDialog extends DialogFragment {
    public static AboutAppDialog newInstance() {
        return new AboutAppDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentDialogView = inflater.inflate(R.layout.fragment_about_app, container, false);
        TextView appName = fragmentDialogView.findViewById(R.id.text_app_name);
        TextView appVersion = fragmentDialogView.findViewById(R.id.text_app_version);
        TextView appAbout = fragmentDialogView.findViewById(R.id.text_about_app);

        appName.setText(this.getString(R.string.app_name));
        // The version text is put into the about_app_version format string with String.format.
        appVersion.setText(String.format(this.getString(R.string.about_app_version), "0.0.8-alpha"));
        // Compact mode separates block elements with single line breaks; LinkMovementMethod on the
        // next line is what lets the parsed links react to taps.
        appAbout.setText(Html.fromHtml(this.getString(R.string.about_app_text), Html.FROM_HTML_MODE_COMPACT));
        appAbout.setMovementMethod(LinkMovementMethod.getInstance());
        // Passing null as the theme resolves colorSecondary without any theme attributes.
        appAbout.setLinkTextColor(getResources().getColor(R.color.colorSecondary, null));
        return fragmentDialogView;
    }
}
