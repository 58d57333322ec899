package com.alretix.msdk;

/**
 * A game request to send: "to" (comma-separated recipient ids), "message", "title", and its MSDKRequestType as "type".
 */
public class MSDKRequest extends MSDKDictionary {
}
