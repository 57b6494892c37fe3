// Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity Android classes.jar): only UnitySendMessage.
// Each message is printed as one line and kept so tests and the example runner can read what Unity got.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String[]> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + method + ": " + message);
        synchronized (MESSAGES) {
            MESSAGES.add(new String[]{gameObject, method, message});
        }
    }

    /** A copy of the messages so far, each {gameObject, method, message}. */
    public static List<String[]> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
