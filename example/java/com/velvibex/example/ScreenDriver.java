package com.velvibex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Drives the screen on top under Robolectric as a user would: finds views by id name in the top
 * window (the top-most showing dialog, else the top Activity), taps, types, goes back, waits while
 * the main looper runs, and follows the Activities the SDK starts and finishes (results go back to
 * the caller's onActivityResult). Used by ScriptRunner and by tests.
 */
public class ScreenDriver {

    private static final long STEP_MS = 20;
    private static final int RESUMED = 0, STARTED = 1, STOPPED = 2;

    private static final class Entry {
        final Activity a;
        final ActivityController<? extends Activity> c;
        final Activity caller;
        final Intent intent;
        final int requestCode;
        int state = RESUMED;

        Entry(Activity a, ActivityController<? extends Activity> c, Activity caller, Intent intent, int requestCode) {
            this.a = a;
            this.c = c;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Activity game;
    private final List<Entry> stack = new ArrayList<>();
    /** The last started Activity that is not followed (e.g. a picture picker) and the Activity that started it. */
    private IntentForResult outside;
    private Activity outsideCaller;

    /** Drives the game Activity, already resumed, through its controller. */
    public ScreenDriver(ActivityController<? extends Activity> game) {
        this.game = game.get();
        stack.add(new Entry(this.game, game, null, null, -1));
    }

    /** The top Activity, or null when every followed Activity has finished. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).a;
    }

    /** The top-most showing dialog that belongs to the top Activity (or to no Activity), else null. */
    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Activity owner = activityOf(d.getContext());
            if (d.isShowing() && (owner == null || owner == top())) {
                return d;
            }
        }
        return null;
    }

    private View root() {
        Dialog d = topDialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        if (top() == null) {
            throw new IllegalStateException("no Activity on screen");
        }
        return top().getWindow().getDecorView();
    }

    /** The view with this id name in the top window (app package first, then "android"). */
    public View find(String id) {
        View root = root();
        for (String pkg : new String[]{root.getContext().getPackageName(), "android"}) {
            int resId = root.getResources().getIdentifier(id, "id", pkg);
            // A visible view first: pages hidden below the top one hold views with the same ids.
            View v = resId == 0 ? null : first(root, x -> x.getId() == resId);
            v = v != null || resId == 0 ? v : root.findViewById(resId);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalStateException("no view id/" + id + " on " + where());
    }

    public void tap(String id) {
        click(find(id));
    }

    /** Taps the view whose text equals {@code text} (or its nearest clickable parent). */
    public void tapText(String text) {
        View v = first(root(), x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
        if (v == null) {
            throw new IllegalStateException("no view with text \"" + text + "\" on " + where());
        }
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        click(target.isClickable() ? target : v);
    }

    public void type(String id, String text) {
        View v = find(id);
        if (!(v instanceof TextView)) {
            throw new IllegalStateException("id/" + id + " takes no text");
        }
        v.requestFocus();
        ((TextView) v).setText(text);
        settle();
    }

    /** Answers the last started Activity that is not followed (e.g. a picture picker) with RESULT_OK and this data. */
    public void answer(Intent data) {
        if (outside == null) {
            throw new IllegalStateException("no started Activity to answer");
        }
        shadowOf(outsideCaller).receiveResult(outside.intent, Activity.RESULT_OK, data);
        outside = null;
        settle();
    }

    /** Back key: cancels the top dialog, else goes back on the top Activity. */
    public void back() {
        Dialog d = topDialog();
        if (d != null) {
            d.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** A window covers the top Activity in part (a translucent Activity, a system dialog) and goes: onPause, then onResume. */
    public void cover() {
        stack.get(stack.size() - 1).c.pause().resume();
        settle();
    }

    /** Lets {@code ms} pass: the main looper's clock moves with real time so replies and delays run. */
    public void waitMs(long ms) {
        waitUntil(() -> false, ms);
    }

    /** Runs the main looper until {@code done} holds (true) or the time is up (false). */
    public boolean waitUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            settle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Runs what is due on the main looper. Builds and resumes each Activity started since the last
     * call (the caller is paused and stopped), and takes finished ones off the stack: destroyed,
     * their result delivered to the caller's onActivityResult, the caller restarted and resumed
     * when it is on top again.
     */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult r; (r = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
                started.add(0, r);
            }
            for (IntentForResult r : started) {
                Class<? extends Activity> cls = activityClass(r.intent);
                if (cls == null) {
                    System.out.println("  (started, not followed: " + r.intent + ")");
                    outside = r;
                    outsideCaller = top();
                    continue;
                }
                Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (caller != null) {
                    stop(caller);
                }
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, r.intent).setup();
                stack.add(new Entry(c.get(), c, caller == null ? null : caller.a, r.intent, r.requestCode));
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (!e.a.isFinishing()) {
                    continue;
                }
                stack.remove(i);
                changed = true;
                stop(e);
                e.c.destroy();
                Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (top != null && top.a == e.caller) {
                    start(top);
                }
                if (e.requestCode >= 0 && e.caller != null && !e.caller.isFinishing()) {
                    shadowOf(e.caller).receiveResult(e.intent, shadowOf(e.a).getResultCode(), shadowOf(e.a).getResultIntent());
                }
            }
            if (!stack.isEmpty() && stack.get(stack.size() - 1).state != RESUMED) {
                Entry top = stack.get(stack.size() - 1);
                start(top);
                resume(top);
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Shown texts of the top window, one per view: "id: text" ([text] for fields, "(clickable)" for views without text). */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null || topDialog() != null) {
            collect(root(), out);
        }
        return out;
    }

    /** Draws the top Activity, with the top dialog over it, into a PNG file. */
    public void shot(File file) throws IOException {
        View screen = top().getWindow().getDecorView();
        layout(screen, screen.getResources().getDisplayMetrics().widthPixels, screen.getResources().getDisplayMetrics().heightPixels);
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        screen.draw(canvas);
        Dialog d = topDialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            layout(dv, screen.getWidth(), screen.getHeight());
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - dv.getWidth()) / 2f, (screen.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** "GameActivity" or "XxxAct + dialog YyyDialog": what the top window is. */
    public String where() {
        Dialog d = topDialog();
        String act = top() == null ? "(no activity)" : top().getClass().getSimpleName();
        return d == null ? act : act + " + dialog " + d.getClass().getSimpleName();
    }

    private void click(View v) {
        if (!v.isShown() || !v.isEnabled()) {
            throw new IllegalStateException(name(v) + " is " + (v.isShown() ? "disabled" : "not shown"));
        }
        v.performClick();
        settle();
    }

    private static void layout(View v, int w, int h) {
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
    }

    private void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? null : name(v);
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString().replace('\n', ' ');
            if (v instanceof EditText) {
                text = "[" + text + "]" + (tv.getText().length() == 0 && tv.getHint() != null ? " " + tv.getHint() : "");
            } else if (v instanceof Checkable) {
                text = (((Checkable) v).isChecked() ? "(x) " : "( ) ") + text;
            }
            if (!text.isEmpty() || id != null) {
                out.add((id == null ? "" : id + ": ") + text + (v.isEnabled() ? "" : " (disabled)"));
            }
        } else if (v instanceof WebView) {
            out.add((id == null ? "" : id + ": ") + "web " + web((WebView) v));
        } else if (id != null && v.isClickable()) {
            out.add(id + " (clickable)");
        }
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The page's URL, or the text of the HTML that loadData gave it, read as a WebView reads the
     * data: URL it makes: base64 decoded, else percent-decoded up to a '#', which starts the fragment.
     */
    private static String web(WebView w) {
        ShadowWebView.LoadData page = shadowOf(w).getLastLoadData();
        if (w.getUrl() != null || page == null) {
            return String.valueOf(w.getUrl());
        }
        String html = "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(page.data.split("#", -1)[0]);
        return html.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private static View first(View v, Predicate<View> p) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = first(g.getChildAt(i), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return Activity.class.isAssignableFrom(cls) ? cls.asSubclass(Activity.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void stop(Entry e) {
        if (e.state == STOPPED) {
            return;
        }
        e.state = STOPPED;
        e.c.pause().stop();
    }

    /** onRestart and onStart of a stopped Activity. */
    private static void start(Entry e) {
        if (e.state != STOPPED) {
            return;
        }
        e.state = STARTED;
        e.c.restart();
    }

    private static void resume(Entry e) {
        if (e.state != STARTED) {
            return;
        }
        e.state = RESUMED;
        e.c.resume().topActivityResumed(true);
    }
}
