/*
 * Hosts the app's single content container and switches it between the authentication and content
 * screens when the MainViewModel asks. It also passes back presses and theme changes down to its
 * fragments. onCreate applies the saved theme, inflates the layout and binds itself as the view
 * model's view, and onDestroy unbinds it. Back presses and theme changes reach fragments through
 * recursive walks that visit child fragments before their parents. Viewers from the parent class
 * go into the same container, on top of whichever screen is shown.
 */
package io.github.drarano.teletape.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.model.MainViewModel;
import io.github.drarano.teletape.ui.authorization.AuthenticationFragment;
import io.github.drarano.teletape.ui.fragments.ContentFragment;
import io.github.drarano.teletape.ui.util.ThemeUtil;

import java.util.List;

public final class MainActivity extends ViewerParentActivity implements MainViewModel.MainView {
    /**
     * Obtained through ViewModelProvider, so the same instance survives configuration changes;
     * bound in onCreate and unbound in onDestroy.
     */
    private MainViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and night mode must be applied before super.onCreate and setContentView so the
        // inflated views use them; the pair holds the theme resource first and the night mode
        // second.
        Pair<Integer, Integer> themeParams = ThemeUtil.getSavedThemeIdNightMode(getPreferences(Context.MODE_PRIVATE));
        AppCompatDelegate.setDefaultNightMode(themeParams.second);
        setTheme(themeParams.first);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.viewModel = new ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())
                )
                .get(MainViewModel.class);
        viewModel.bindView(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity is torn down.
        viewModel.unbindView();
        super.onDestroy();
    }

    @Override
    protected int getViewerContainerId() {
        // Viewers are added into the same container that holds the authentication and content
        // screens.
        return R.id.container_content;
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // When theme resource is changed we look for fragments which
        // implements OnThemeChangedListener interface
        if (!first) {
            // first is true only for the initial application during creation, so only later theme
            // changes notify fragments.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            findThemeChangedHandlers(fragments);
        }
    }

    /**
     * Depth first: each fragment's children are notified before the fragment itself, and top-level
     * fragments are visited in list order.
     */
    private void findThemeChangedHandlers(@NonNull List<Fragment> fragments) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            findThemeChangedHandlers(fragment.getChildFragmentManager().getFragments());
            if (fragment instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) fragment).onThemeChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Falls back to the default behaviour only when no fragment consumed the press.
        if (findBackPressHandler(fragments)) {
            return;
        }
        super.onBackPressed();
    }

    private boolean findBackPressHandler(@NonNull List<Fragment> fragments) {
        // Walks the list from its end, and within each fragment its children first, so the most
        // recently added and innermost handler gets the press first; the first true stops the
        // search, and an empty list gives false.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (findBackPressHandler(fragment.getChildFragmentManager().getFragments())) {
                return true;
            }
            if (fragment instanceof OnPressBackListener) {
                if (((OnPressBackListener) fragment).onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void displayAuthentication() {
        // Does nothing if the authentication screen is already shown, so a repeated request
        // doesn't replace it with a fresh instance.
        Fragment authFragment = getSupportFragmentManager().findFragmentByTag("TAG_AUTHENTICATION_FRAGMENT");
        if (authFragment != null &&
                authFragment.isVisible()) {
            return;
        }
        AuthenticationFragment authenticationFragment = AuthenticationFragment.newInstance();
        // runOnUiThread runs the transaction at once on the UI thread and posts it otherwise;
        // commitAllowingStateLoss lets it commit even after the activity's state was saved.
        runOnUiThread(() -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_content, authenticationFragment, "TAG_AUTHENTICATION_FRAGMENT");
            transaction.commitAllowingStateLoss();
        });
    }

    @Override
    public void displayContent() {
        // Same guard as for authentication: a visible content screen is kept as it is.
        Fragment checkContentFragment = getSupportFragmentManager().findFragmentByTag("TAG_CONTENT_FRAGMENT");
        if (checkContentFragment != null &&
                checkContentFragment.isVisible()) {
            return;
        }
        ContentFragment contentFragment = ContentFragment.newInstance();
        runOnUiThread(() -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_content, contentFragment, "TAG_CONTENT_FRAGMENT");
            transaction.commitAllowingStateLoss();
        });
    }

    @Override
    public boolean isEmpty() {
        // True only when the fragment manager holds no fragment at all, e.g. before either screen
        // has been shown.
        return getSupportFragmentManager().getFragments().size() == 0;
    }
}
