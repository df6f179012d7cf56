package com.alremex.common.utils.services;

/**
 * A reply that carries only the status (password change, sent documents).
 */
public class WebServiceBody extends AbstractWebServiceBody {

    public WebServiceBody() {
        super("WebServiceBody");
    }
}
