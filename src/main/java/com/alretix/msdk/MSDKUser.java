package com.alretix.msdk;

/**
 * A user's profile, as its network gives it; "picture" is the URL of the user's photo.
 */
public class MSDKUser extends MSDKDictionary {
}
