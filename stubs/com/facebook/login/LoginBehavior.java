// Stand-in for the Facebook SDK's LoginBehavior (com.facebook.login): how the login screen is shown.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
