/*
 * Stand-in for the in-app billing helper's result (Google Play billing cannot be reached here):
 * a response code and a message.
 */
package com.raldatro.store;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}
