/*
 * Static helpers for the soft keyboard and the action bar's up button, plus predicates that
 * classify Retrofit HTTP errors by status code or request path.
 */
package com.db.pbc.phototan.db.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.HttpException;
import retrofit2.Response;

public final class UiUtils {

    /**
     * Matched as a substring of the failed request's full URL, so any URL containing it, with or
     * without a query, counts.
     */
    private static final String PATH_TOKEN_DELETION = "push-notification/tokenDeletion";

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Only hides while an editor is taking input; flag 0 asks for no extra hide
            // conditions.
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Same effect as setToolbarVisible(activity, false); non-AppCompat activities and screens
     * without an action bar are left alone.
     */
    public static void hideToolbar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
    }

    public static boolean isNotBlank(String value) {
        // Trims first, so null, empty and whitespace-only strings such as "  " all give false.
        return value != null && !value.trim()
                .isEmpty();
    }

    public static boolean isNotFoundError(Throwable throwable) {
        // Any other throwable, including network IOExceptions, gives false, as do the other status
        // checks below.
        return (throwable instanceof HttpException && ((HttpException)throwable).code() == 404);
    }

    public static boolean isServerError(Throwable throwable) {
        return (throwable instanceof HttpException && ((HttpException)throwable).code() == 500);
    }

    public static boolean isTokenDeletionError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException)throwable;
            // The raw Response type is enough here, since only the underlying request URL is read.
            Response response = httpException.response();
            return response != null && response.raw()
                    .request()
                    .url()
                    .toString()
                    .contains(PATH_TOKEN_DELETION);
        }
        return false;
    }

    public static boolean isToolbarVisible(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            // Reports the up-button display bit, not whether the bar is shown; with no AppCompat
            // activity or no action bar it answers true.
            return actionBar == null || (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        }
        return true;
    }

    public static boolean isUnauthorizedError(Throwable throwable) {
        return (throwable instanceof HttpException && ((HttpException)throwable).code() == 401);
    }

    /**
     * Sets the up button and the home display option together, so isToolbarVisible reflects the
     * last call.
     */
    public static void setToolbarVisible(Activity activity, boolean visible) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                if (visible) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(true);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(false);
                }
            }
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // SHOW_IMPLICIT lets the system decline, so the keyboard may stay hidden; unlike
            // hideKeyboard, there is no isAcceptingText check.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
