package com.alretix.msdk;

/**
 * What an asynchronous call gives its callback: for each network asked, {"status": MSDKStatus name, "data": what it
 * answered}; for the game server's calls, what the server answered.
 */
public class MSDKResult extends MSDKDictionary {
}
