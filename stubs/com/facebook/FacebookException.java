// Stand-in for the Facebook SDK's FacebookException (com.facebook): a failure of the SDK or of Facebook's graph.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
