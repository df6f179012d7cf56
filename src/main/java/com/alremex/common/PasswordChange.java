/*
 * Contract for a password-change flow: prompt, user choice, progress display, then success with
 * the service response or failure.
 */
package com.alremex.common;

import com.alremex.common.utils.services.WebServiceBody;

public interface PasswordChange {
    void promptForPasswordChange();
    void passwordPromptSelection(boolean accept);
    void passwordChangeComplete(WebServiceBody response);
    void showProgress();
    void hideProgress();
    void passwordChangeFailure();
}
