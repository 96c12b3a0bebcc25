/*
 * Creates the keyboard service and a host Activity whose content is one EditText, then drives the
 * service through the calls the framework would make: doStartInput by reflection,
 * onCreateInputView once, onStartInputView, and onUpdateSelection after edits. Every action ends
 * in idle or idleFor. These run the main looper and then report any change in the field's
 * selection, composing span or text, so the keyboard and the field stay in step. The input view
 * sits under the editor in the same LinearLayout, which gives it the screen's width for layout and
 * drawing. Touches find their targets through the labels the view records in its hit list.
 */
package com.drabero.fanyun;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.calc.ImeKeyboardView;
import app.calc.Label;
import app.calc.TouchHit;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Plays Android's part around the keyboard, for the runner and the tests: creates the service as
 * Android does, starts input on an editor field of a plain host activity, shows the input view at
 * the screen's size and turns taps, swipes and holds into MotionEvents on the view's own
 * onTouchEvent.
 */
public final class ImeHarness {
    public ServiceController<FanYunIME> service;
    public FanYunIME ime;
    public final Activity host;
    public final EditText editor;
    public ImeKeyboardView view;
    private EditorInfo info;
    /** The selection, composing span and text last reported to the keyboard. */
    private int selStart, selEnd, candStart = -1, candEnd = -1;
    private String reported;

    private ImeHarness(int inputType, int imeOptions) {
        // The service is created before the host activity and before any input starts, in the
        // order the framework would use.
        service = Robolectric.buildService(FanYunIME.class);
        ime = service.create().get();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        editor = new EditText(host);
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        root.addView(editor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setContentView(root);
        // Focus plus window focus make the editor act as the focused field before any input
        // connection is asked for.
        editor.requestFocus();
        editor.getViewRootImpl().windowFocusChanged(true);
        idle();
    }

    /** Starts the service and opens the keyboard on an empty text field. */
    public static ImeHarness start() {
        return start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    public static ImeHarness start(int inputType, int imeOptions) {
        ImeHarness h = new ImeHarness(inputType, imeOptions);
        h.startInput();
        return h;
    }

    /** What Android does when the field gains focus: start input, build and show the input view. */
    public void startInput() {
        info = new EditorInfo();
        // The field fills info from its input type and options; package and field id are set
        // afterwards by hand.
        InputConnection ic = editor.onCreateInputConnection(info);
        info.packageName = host.getPackageName();
        info.fieldId = editor.getId();
        // The starting state is stored first, so the first reportSelection does not send it to the
        // keyboard as a change.
        remember();
        // doStartInput is not public on InputMethodService, so it is reached by reflection, with
        // restarting false.
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
            ClassParameter.from(InputConnection.class, ic),
            ClassParameter.from(EditorInfo.class, info),
            ClassParameter.from(boolean.class, false));
        // The view is built once per service; restart clears it so a new service builds its own
        // view.
        if (view == null) {
            view = (ImeKeyboardView) ime.onCreateInputView();
            ((LinearLayout) editor.getParent()).addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ime.onStartInputView(info, false);
        idle();
    }

    public void idle() {
        shadowOf(getMainLooper()).idle();
        reportSelection();
    }

    public void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        reportSelection();
    }

    /** What Android does after an edit: tells the keyboard the field's new selection and composing span. */
    private void reportSelection() {
        // Nothing is reported before the input view exists, for example during the constructor's
        // idle.
        if (view == null) return;
        int oldStart = selStart, oldEnd = selEnd;
        if (!remember()) return;
        ime.onUpdateSelection(oldStart, oldEnd, selStart, selEnd, candStart, candEnd);
        // Idling again lets the keyboard react to the update; this repeats until remember finds
        // the field unchanged and returns false.
        idle();
    }

    /** Takes the field's state as reported; false when it is what was reported last. */
    private boolean remember() {
        Editable e = editor.getText();
        int s = Selection.getSelectionStart(e), en = Selection.getSelectionEnd(e);
        int cs = BaseInputConnection.getComposingSpanStart(e), ce = BaseInputConnection.getComposingSpanEnd(e);
        // The text is compared too, because an edit can leave the selection and span where they
        // were, as when one character replaces another.
        if (s == selStart && en == selEnd && cs == candStart && ce == candEnd && e.toString().equals(reported)) return false;
        selStart = s; selEnd = en; candStart = cs; candEnd = ce; reported = e.toString();
        return true;
    }

    /** What Android does when the field loses the focus to another screen: finish input. */
    public void finishInput() {
        ReflectionHelpers.callInstanceMethod(ime, "doFinishInput");
        idle();
    }

    /** What Android does when the app's process goes and the keyboard is started again: destroy, create, start input. */
    public void restart() {
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        service.destroy();
        idle();
        service = Robolectric.buildService(FanYunIME.class);
        ime = service.create().get();
        startInput();
    }

    public String text() {
        return editor.getText().toString();
    }

    /** The candidate ring, best first. */
    public List<String> ring() {
        List<String> out = new ArrayList<>();
        // The items of view.getSuggestions, in the order the view holds them.
        for (Label item : view.getSuggestions()) out.add(item.text);
        return out;
    }

    /** The key, candidate or settings row drawn with this label, or null. */
    public TouchHit find(String label) {
        // The first hit with this label wins, so a duplicate label always resolves to the earlier
        // hit.
        for (Object o : view.getHits()) {
            TouchHit hit = (TouchHit) o;
            if (label.equals(hit.label)) return hit;
        }
        return null;
    }

    public List<String> labels() {
        List<String> out = new ArrayList<>();
        for (Object o : view.getHits()) out.add(((TouchHit) o).label);
        return out;
    }

    public float[] center(String label) {
        TouchHit hit = find(label);
        if (hit == null) throw new AssertionError("no key \"" + label + "\" among " + labels());
        // The pop point is scaled and shifted by the hit's transform, x with scale and y with
        // scaleY. With offsetX 10, popX 50 and scale 2, x is 110.
        return new float[]{hit.transform.offsetX + hit.popX * hit.transform.scale, hit.transform.offsetY + hit.popY * hit.transform.scaleY};
    }

    public void tap(String label) {
        float[] c = center(label);
        tapAt(c[0], c[1]);
    }

    public void tapAt(float x, float y) {
        // Down and up share one down time, with 40 ms of looper time between them.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        idleFor(40);
        touch(t, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Presses at a point, waits, moves by (dx, dy) in steps and lifts. */
    public void drag(float x, float y, long holdMs, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        idleFor(holdMs);
        // Eight moves of one eighth each, 16 ms of looper time apart; with dx 80 they land at 10,
        // 20, and so on up to 80, and the lift is at the full offset.
        for (int i = 1; i <= 8; i++) {
            touch(t, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8);
            idleFor(16);
        }
        touch(t, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    public void hold(String label, long ms) {
        float[] c = center(label);
        // A hold is a drag that never moves, so it keeps only the press time.
        drag(c[0], c[1], ms, 0, 0);
    }

    /** A quick horizontal or vertical swipe across the middle of the fan. */
    public void swipe(String direction) {
        float w = view.getWidth(), h = view.getHeight();
        // With width 1000, x is 500 and d is 300. A right swipe starts at 650 for a right-handed
        // layout and ends at 950. Up starts d/4 below the 0.6 line and moves d/2 up. Any word
        // other than left, right or up swipes down.
        float x = w * 0.5f, y = h * 0.6f, d = w * 0.3f;
        // Both start on the fan, which lies towards the pivot's side; the other side holds the ring.
        float fanX = x + (view.getLeftHanded() ? -d / 2 : d / 2);
        switch (direction) {
            case "left": drag(fanX, y, 0, -d, 0); break;
            case "right": drag(fanX, y, 0, d, 0); break;
            case "up": drag(x, y + d / 4, 0, 0, -d / 2); break;
            default: drag(x, y - d / 4, 0, 0, d / 2); break;
        }
    }

    private void touch(long downTime, int action, float x, float y) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Raw coordinates are on the screen, as Android gives them; getX/getY are the view's.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x + loc[0], y + loc[1], 0);
        e.setLocation(x, y);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The user's own text in the field, cursor at its end, as the app holds it before a key. */
    public void setText(String s) {
        editor.setText(s);
        // The cursor goes to the end, so "10 usd" leaves the selection at 6, 6.
        editor.setSelection(s.length());
        idle();
    }

    /** What a view draws, as a bitmap of its size. */
    public static Bitmap shot(View v) {
        // The bitmap is ARGB_8888 at the view's current size; savePng skips zero sizes, which
        // Bitmap.createBitmap rejects.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    /** Draws a view into a PNG file. */
    public static void savePng(View v, File file) {
        // A view with no size writes no file and raises no error.
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot(v).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
