package com.alremex.common.utils.services;

/**
 * The outcome of one web service call as the app sees it: the body, if any, and an error code
 * (OK unless a check sets another), with the message, exception and terms-of-service details
 * that go with it.
 */
public class WebServiceResult<T extends AbstractWebServiceBody> {

    private PropertyInfoService.ErrorCode error = PropertyInfoService.ErrorCode.OK;
    private String errorMessage;
    private Throwable exception;
    private T body;
    private String agreementHtml;
    private String agreementVersion;

    public WebServiceResult() {
    }

    public boolean isOK() {
        return error == PropertyInfoService.ErrorCode.OK;
    }

    public PropertyInfoService.ErrorCode getError() {
        return error;
    }

    public void setError(PropertyInfoService.ErrorCode error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public String getAgreementHtml() {
        return agreementHtml;
    }

    public void setAgreementHtml(String agreementHtml) {
        this.agreementHtml = agreementHtml;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public void setAgreementVersion(String agreementVersion) {
        this.agreementVersion = agreementVersion;
    }
}
