// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook): why Facebook's graph refused a request.
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException mException;

    FacebookRequestError(String message) {
        mException = new FacebookException(message);
    }

    public String getErrorMessage() {
        return mException.getMessage();
    }

    /** The graph's errors carry no message meant for the user. */
    public String getErrorUserMessage() {
        return null;
    }

    public FacebookException getException() {
        return mException;
    }
}
