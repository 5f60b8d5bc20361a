/*
 * Lets callers show or hide a screen's loading indicator through two calls.
 */
package com.app.uzmobile.screen.general;

public interface LoadingView {
    void hideLoading();

    void showLoading();
}
