/*
 * main stores the script path in a system property and runs the nested Robolectric test through
 * JUnitCore, because Robolectric needs a test runner to build Activities. The test reads every
 * line, substitutes the server URL, and passes the line to run. run hands the user actions to a
 * ScreenDriver and sends every other word to call, which invokes a static bridge method by
 * reflection. A failing line is counted and reported but does not stop the script. The test fails
 * with one AssertionError at the end when any line failed.
 */
package com.velvibex.example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonParser;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the server stand-in and the game Activity under Robolectric and plays a script, one line
 * at a time: a bridge call ({@code MTSDKHelper} method name, then its argument) or a user action
 * (tap, tapText, type, back, cover, wait, shot, pick). The Unity stand-in prints each message as it arrives
 * ("Unity <- method: msg"); after each line the runner prints the latest toast and the texts of the
 * window on top. {@code $SERVER} in a line is the server stand-in's base URL.
 * Usage: {@code ScriptRunner SCRIPT} (or -Dscript=SCRIPT); -Dlog=1 also prints Android logs.
 */
public class ScriptRunner {

    /**
     * Group 1 is either a double-quoted string, in which a backslash escapes the next character,
     * or a run of non-blank characters; the trailing blanks are consumed too, so m.end() is where
     * the next argument starts. For "a b" c, group 1 is "a b" with its quotes, and the rest
     * becomes c.
     */
    private static final Pattern FIRST_ARG = Pattern.compile("^(\"(?:\\\\.|[^\"\\\\])*\"|\\S+)\\s*");

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("script", args[0]);
        }
        if (System.getProperty("script") == null) {
            System.err.println("usage: ScriptRunner SCRIPT_FILE");
            System.exit(2);
        }
        // A value given on the command line is kept; the default is "false".
        System.setProperty("robolectric.usePreinstrumentedJars", System.getProperty("robolectric.usePreinstrumentedJars", "false"));
        org.junit.runner.Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) {
            // The script's own AssertionError prints only its message, and any other failure
            // prints its full stack trace.
            System.out.println(f.getException() instanceof AssertionError ? f.getMessage() : f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = ExampleApp.class, sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void script() throws Exception {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script")));
            if (System.getProperty("log") != null) {
                ShadowLog.stream = System.out;
            }
            StubServer server = StubServer.start();
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            ScreenDriver driver = new ScreenDriver(game);
            int failed = 0;
            // The count is taken before the first line, so only toasts shown during the script are
            // reported, and at most the latest one per line.
            int toastsSeen = ShadowToast.shownToastCount();
            for (String raw : lines) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    run(driver, game.get(), line.replace("$SERVER", server.baseUrl()));
                } catch (Throwable t) {
                    failed++;
                    // Exceptions thrown inside a bridge method arrive wrapped by Method.invoke, so
                    // the cause is what gets shown.
                    Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                    System.out.println("! " + cause);
                    // Both of these exception types carry the messages the driver and call write
                    // themselves, so their stack trace is left out.
                    if (!(cause instanceof IllegalStateException) && !(cause instanceof IllegalArgumentException)) {
                        cause.printStackTrace(System.out);
                    }
                }
                // This runs after a failed line too, so the window printed next reflects whatever
                // the line managed to start.
                driver.settle();
                if (ShadowToast.shownToastCount() > toastsSeen) {
                    toastsSeen = ShadowToast.shownToastCount();
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }
                System.out.println("[" + driver.where() + "]");
                for (String text : driver.texts()) {
                    System.out.println("  " + text);
                }
            }
            server.stop();
            if (failed > 0) {
                throw new AssertionError(failed + " script line(s) failed");
            }
        }

        private static void run(ScreenDriver d, Activity game, String line) throws Exception {
            // Only the first blank run splits the line: the command word, then everything after it
            // as one argument string.
            String[] parts = line.split("\\s+", 2);
            String word = parts[0];
            String rest = parts.length > 1 ? parts[1].trim() : "";
            switch (word) {
                case "tap":
                    d.tap(rest);
                    return;
                case "tapText":
                    d.tapText(unquote(rest));
                    return;
                case "type": {
                    // The id ends at the first blank; the rest is the text, which is unquoted, and
                    // a missing text types an empty string.
                    String[] idText = rest.split("\\s+", 2);
                    d.type(idText[0], idText.length > 1 ? unquote(idText[1]) : "");
                    return;
                }
                case "back":
                    d.back();
                    return;
                case "cover":
                    d.cover();
                    return;
                case "wait":
                    // A bare wait lasts 1500 ms.
                    d.waitMs(rest.isEmpty() ? 1500 : Long.parseLong(rest));
                    return;
                case "pick":
                    // The picked path is given as a file Uri in the data of the answer to the last
                    // Activity that was started but not followed.
                    d.answer(new Intent().setData(Uri.fromFile(new File(rest))));
                    return;
                case "shot":
                    d.shot(new File(rest));
                    System.out.println("saved " + new File(rest).getAbsolutePath());
                    return;
                default:
                    call(game, word, rest);
            }
        }

        /** Calls MTSDKHelper.word: Activity parameters get the game; the others take the line's arguments in turn, the last one the rest of the line. */
        private static void call(Activity game, String word, String rest) throws Exception {
            Method method = null;
            // When several static methods share the name, the last one in getMethods order is
            // used.
            for (Method m : MTSDKHelper.class.getMethods()) {
                if (m.getName().equals(word) && Modifier.isStatic(m.getModifiers())) {
                    method = m;
                }
            }
            if (method == null) {
                throw new IllegalArgumentException("unknown command or bridge method: " + word);
            }
            Class<?>[] types = method.getParameterTypes();
            // Activity parameters use none of the line's text, so only the other parameters are
            // counted; this count decides which parameter takes the rest of the line.
            int strings = 0;
            for (Class<?> t : types) {
                strings += Activity.class.isAssignableFrom(t) ? 0 : 1;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (Activity.class.isAssignableFrom(types[i])) {
                    values[i] = game;
                    continue;
                }
                String arg = rest;
                // Every text parameter but the last takes one FIRST_ARG token, and the last one
                // takes what is left. For (Activity, String, String) with "a b" {"x":1}, the
                // values are game, a b and {"x":1}.
                if (--strings > 0) {
                    Matcher m = FIRST_ARG.matcher(rest);
                    boolean found = m.find();
                    arg = found ? m.group(1) : "";
                    rest = found ? rest.substring(m.end()) : "";
                }
                arg = unquote(arg);
                // An int parameter is parsed from the argument, and bad text throws
                // NumberFormatException; any other parameter gets the string itself.
                values[i] = types[i] == int.class ? (Object) Integer.parseInt(arg) : arg;
            }
            // The receiver is null because only static methods are selected.
            method.invoke(null, values);
        }

        private static String unquote(String s) {
            // Gson parses the quoted text as a JSON string literal, so escapes are decoded: "a\"b"
            // becomes a"b. Text not wrapped in quotes on both ends comes back unchanged.
            return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? JsonParser.parseString(s).getAsString() : s;
        }
    }
}
