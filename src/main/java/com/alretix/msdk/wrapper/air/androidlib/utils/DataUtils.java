/*
 * Converts values between Adobe AIR native extension FREObjects and Java types: ints, doubles,
 * strings, booleans, native enums through EnumProxy, and MSDKSerializable objects through JSON.
 * Most conversions catch every exception, print its stack trace and return a default (0, 0.0 or
 * null) instead of throwing. Calls to ActionScript instance methods go through
 * CallFlashObjectMethod, which builds an ActionScript helper object that runs the method and
 * writes the return value into an array shared with the Java side. The enum and object conversions
 * depend on that helper to call value, toJSONString and fromJSONString on the Flash objects.
 */
package com.alretix.msdk.wrapper.air.androidlib.utils;

import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.alretix.msdk.EnumProxy;
import com.alretix.msdk.INativeEnum;
import com.alretix.msdk.MSDKSerializable;
import com.alretix.msdk.MSDKStatus;

import java.util.EnumSet;

public class DataUtils {
    public static String getDebugTag() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String theClassName = "DataUtils";
        int index = 1;
        // Walks up the stack past every frame whose class name ends in "DataUtils", so the tag
        // names the first outside caller; for example "com.alretix.foo.Bar" yields "Bar", the text
        // after the last dot.
        while (theClassName.endsWith("DataUtils")){
            StackTraceElement ste = stackTraceElements[index++];
            theClassName = ste.getClassName();
        }
        return theClassName.substring(theClassName.lastIndexOf(".")+1);
    }

    /**
     * A null obj raises a NullPointerException that the catch swallows, so a failed read returns 0
     * and cannot be told apart from a real 0.
     */
    public static int ConvertFlashIntToNative(FREObject obj) {
        int ret = 0;
        try {
            ret = obj.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static double ConvertFlashNumberToNative(FREObject obj) {
        double ret = 0;
        try {
            ret = obj.getAsDouble();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads the Flash enum's numeric value through its value() method, and EnumProxy.getAll turns
     * that number into a set; the result is null when obj is null, when the call returns nothing,
     * or when the conversion throws.
     */
    public static <T extends Enum<T> & INativeEnum> EnumSet<T> ConvertFlashEnumToNativeSet(
            FREObject obj, Class<T> clazz) {
        EnumSet set = null;
        if (obj != null) {
            FREObject intObj = CallFlashObjectMethod("value", obj);
            if (intObj != null) {
                EnumProxy<T> ep = null;

                try {
                    ep = new EnumProxy<T>(intObj.getAsInt(), clazz);
                    set = ep.getAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return set;
    }

    public static <T extends Enum<T> & INativeEnum> T ConvertFlashEnumToNative(FREObject obj,
            Class<T> clazz) {
        T value = null;

        if (obj != null) {
            FREObject intObj = CallFlashObjectMethod("value", obj);

            EnumProxy<T> ep = null;
            
            try {
                // If CallFlashObjectMethod returned null, getAsInt throws here, the catch swallows
                // it, and the method returns null.
                ep = new EnumProxy<T>(intObj.getAsInt(), clazz);
                value = ep.getSingle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return value;
    }

    @SuppressWarnings("unchecked")
    public static <T extends MSDKSerializable> T ConvertFlashObjectToNative(FREObject obj, Class<T> clazz) {
        T ret = null;
        if (obj != null) {
            FREObject strObj = CallFlashObjectMethod("toJSONString", obj);
            String jsonStr;
            try {
                jsonStr = strObj.getAsString();
                // Needs a no-argument constructor. When parsing reports a status other than
                // SUCCESS, the instance is still returned and only a warning is logged.
                ret = clazz.newInstance();
                MSDKStatus status = ret.fromJSONString(jsonStr);
                if (status != MSDKStatus.SUCCESS) {
                    Log.w(getDebugTag(),
                            "DataUtils::ConvertFlashObjectToNative() - Got status "+status.toString()+" when parsing JSON "+jsonStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static String ConvertFlashStringToNativeString(FREObject obj) {
        String ret = null;
        try {
            ret = obj.getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static FREObject ConvertNativeStringToFlashString(String s) {
        FREObject ret = null;
        try {
            ret = FREObject.newObject(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The native number becomes the only constructor argument of the ActionScript class named by
     * type. If that number cannot be read, argVal stays null and the constructor is still called
     * with null.
     */
    public static FREObject ConvertNativeEnumToFlash(Object enumObj, String type) {
        FREObject o = null;
        FREObject argVal = null;

        try {
            if (enumObj instanceof EnumProxy) {
                EnumProxy<?> ep = (EnumProxy<?>) enumObj;
                argVal = FREObject.newObject(ep.getNative());
            } else {
                int nativeVal = ((INativeEnum) enumObj).getNative();
                argVal = FREObject.newObject(nativeVal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        FREObject[] args = new FREObject[1];
        args[0] = argVal;

        try {
            o = FREObject.newObject(type, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    public static FREObject ConvertNativeObjectToFlash(MSDKSerializable obj, String type) {
        FREObject o = null;

        try {
            String jsonOfNative = obj.toJSONString();
            FREObject jsonOfNativeFlash = FREObject.newObject(jsonOfNative);
            // An empty instance of the ActionScript class is created first and then filled through
            // its fromJSONString method; it is returned even when that method reports failure,
            // which is only logged.
            o = FREObject.newObject(type, null);
            FREObject fromJSONResult = CallFlashObjectMethod("fromJSONString", o, jsonOfNativeFlash);
            if(fromJSONResult != null)
            {
                MSDKStatus s = ConvertFlashEnumToNative(fromJSONResult, MSDKStatus.class);
                if(s != MSDKStatus.SUCCESS)
                {
                    Log.e(getDebugTag(),"Error: Couldn't deserialize JSON to a flash object");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    public static FREObject NewFlashObjectFromBool(Boolean b) {

        FREObject ret = null;
        try {
            ret = FREObject.newObject(b.booleanValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static FREObject CallFlashObjectMethod(Object funcObj, FREObject thisObj,
            FREObject... params) {

        // Argument layout for the helper: slot 0 is the method name or function object, slot 1 the
        // receiver, slot 2 a one-element result array, then the caller's params in order.
        FREObject[] args = new FREObject[3 + params.length];
        if(funcObj instanceof String)
        {
            args[0] = ConvertNativeStringToFlashString((String) funcObj);
        }
        else
        {
            // Any funcObj that is not a String is cast straight to FREObject; this cast sits
            // outside the try blocks.
            args[0] = (FREObject) funcObj;
        }
        args[1] = thisObj;
        FREArray returnArrayObj = null;
        try {
            returnArrayObj = FREArray.newArray(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        args[2] = returnArrayObj;

        int index = 3;
        for (FREObject fo : params) {
            args[index++] = fo;
        }

        FREObject returnObj = null;
        try {
            // The ActionScript helper stores the method's return value in returnArrayObj.
            FREObject.newObject("com.alretix.msdk.utils.CallbackHelper", args);
            // A result exists only if the helper grew the array past its initial length of 1 by
            // writing index 1; otherwise the method returns null, as it does after any caught
            // error.
            if (returnArrayObj.getLength() > 1) {
                returnObj = returnArrayObj.getObjectAt(1);
            }
        } catch (FREASErrorException e) {
            Log.e(getDebugTag(), "ActionScript error exception!");   
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }
}
