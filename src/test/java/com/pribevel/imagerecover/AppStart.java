/*
 * Prints, rather than asserts, what the launcher screen shows: the server address from a system
 * property, the action bar title, each visible non-empty text in the view tree and each toolbar
 * menu title.
 */
package com.pribevel.imagerecover;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start (see README): the app in its host, Robolectric, from its manifest: the application,
 * then the launcher activity, and what its screen shows.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AppTestRunner sets this property in its static block, before any test runs.
        System.out.println("server: " + System.getProperty("imagerecover.server"));
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView());
        // The support action bar is the Toolbar with appcompat's action_bar id, so this is the
        // menu it shows.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
    }

    /**
     * Walks the tree depth-first; hidden and empty texts are skipped, and subclasses such as
     * buttons print under their own simple class name.
     */
    private void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
