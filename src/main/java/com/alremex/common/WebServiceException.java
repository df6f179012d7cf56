/*
 * IOException for a web service error whose message joins the code and the text, while
 * errorMessage keeps only the text.
 */
package com.alremex.common;

import java.io.IOException;

public class WebServiceException extends IOException {
    public final String errorMessage;

    public WebServiceException(int errorCode, String errorMessage) {
        // E.g. (404, "Not found") gives "404 / Not found"; the String-code constructor joins with
        // " - " instead.
        super(errorCode + " / " + errorMessage);
        this.errorMessage = errorMessage;
    }

    public WebServiceException(String errorCode, String errorMessage) {
        super(errorCode + " - " + errorMessage);
        this.errorMessage = errorMessage;
    }
}
