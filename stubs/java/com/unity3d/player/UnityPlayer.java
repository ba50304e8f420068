// Stand-in for the Unity runtime's UnityPlayer: prints each UnitySendMessage and keeps them, in
// order, as "gameObject.method(message)".
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String> sent = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("[Unity] " + line);
        sent.add(line);
    }
}
