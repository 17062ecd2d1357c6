/*
 * Gives a PreferenceActivity AppCompat behaviour by routing content views, the menu inflater, the
 * title, configuration changes and lifecycle events through a single AppCompatDelegate. The
 * delegate is created on the first getDelegate call and reused after that.
 */
package lsk.rl.delaypkp.presentation.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    /**
     * Null until getDelegate first runs, so reading the field directly can yield null.
     */
    public AppCompatDelegate delegate;

    @Override
    public void setContentView(int layoutResId) {
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    public final AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            // With a null callback, no AppCompatCallback receives the delegate's action-mode
            // events.
            this.delegate = AppCompatDelegate.create(this, null);
        }
        return this.delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view factory and the delegate's onCreate come before super.onCreate, as
        // AppCompatDelegate requires, so that inflated widgets get their AppCompat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Post-create, stop, post-resume, destroy and configuration changes run the platform step
        // first and then the delegate's.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }
}
