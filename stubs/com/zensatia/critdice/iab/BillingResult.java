// Part of the billing stand-in (see BillingHelper): the outcome of a billing call.
package com.zensatia.critdice.iab;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String getMessage() { return message; }
    public int getResponse() { return response; }
}
