// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): declared by an FREObject's getters.
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
}
