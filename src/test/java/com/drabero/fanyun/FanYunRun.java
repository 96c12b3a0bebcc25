/*
 * Reads a semicolon-separated list of steps from the system property "run" and replays each one
 * through an ImeHarness and the app's own screens. After the start and after every step it prints
 * the editor text and the candidate ring and writes a numbered PNG of whatever is on top. The five
 * address properties point at a local StubServer before the harness is created. The steps share
 * the harness, the current screen with its controller, and the last outside intent. After every
 * verb, play opens the screens that were started and tears down the ones that finished, so the
 * next step always sees an idle looper and the true top view.
 */
package com.drabero.fanyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * Starts the program under Robolectric and replays one line of steps (README, "Run"): the
 * service is created as Android creates it, the keyboard opens on an empty field of a host
 * activity, and each step is played through the program's own classes. After each step the
 * editor's text and the candidate ring are printed and the screen is saved as a PNG under
 * target/run/. The stand-in server of stubs/ serves the outside addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanYunRun {
    private ImeHarness h;
    /**
     * The app screen currently on top of the keyboard's host, or null while the keyboard itself is
     * shown; root, field and report all prefer it over the keyboard view.
     */
    private Activity screen;
    private ActivityController<? extends Activity> screenController;
    /** The last outside screen a screen started for a result (the document picker), for `pick`. */
    private Intent outside;
    /**
     * Names the PNGs in order: 00.png is the start report, then one file per step; %02d keeps them
     * sorting by name up to 99.
     */
    private int step;
    /**
     * The output folder, which the run.out property can override.
     */
    private final File out = new File(System.getProperty("run.out", "target/run"));

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, which is read back and written into every
        // address property before the harness exists.
        int port = StubServer.start(0).getAddress().getPort();
        for (String key : new String[]{"fanyun.rates1", "fanyun.rates2", "fanyun.update", "fanyun.share", "fanyun.promotions"}) {
            System.setProperty(key, "http://127.0.0.1:" + port);
        }
        // Only files named by digits plus .png are deleted, so a shorter run leaves no frames from
        // a longer earlier one, and other files in the folder stay.
        File[] old = out.listFiles((dir, name) -> name.matches("\\d+\\.png"));
        if (old != null) for (File f : old) f.delete();
        h = ImeHarness.start();
        report("start");
        // An unset property gives "", which splits into one empty piece that is skipped, so the
        // run reports only the start. Example: "tap A; wait 200" plays ("tap", "A") and then
        // ("wait", "200"), each followed by its own report.
        for (String raw : System.getProperty("run", "").split(";")) {
            String s = raw.trim();
            if (s.isEmpty()) continue;
            // The verb is the text before the first space; the trimmed rest is the argument, which
            // some verbs split again on single spaces.
            int sp = s.indexOf(' ');
            String verb = sp < 0 ? s : s.substring(0, sp);
            String arg = sp < 0 ? "" : s.substring(sp + 1).trim();
            play(verb, arg);
            report(s);
        }
    }

    private void play(String verb, String arg) {
        // Used by the verbs that take several words; two spaces in a row give an empty entry,
        // which the number parsers below reject.
        String[] a = arg.split(" ");
        switch (verb) {
            case "tap": h.tap(arg); break;
            // The optional second word is the hold time in milliseconds; it defaults to 1000.
            case "hold": h.hold(a[0], a.length > 1 ? Long.parseLong(a[1]) : 1000L); break;
            case "swipe": h.swipe(arg); break;
            // The arguments are a label and dx, dy in dp, turned into pixels by the density. At
            // density 3, "drag X 20 0" moves 60 px to the right after a 600 ms press.
            case "drag": {
                float[] c = h.center(a[0]);
                float d = h.view.getResources().getDisplayMetrics().density;
                h.drag(c[0], c[1], 600L, Float.parseFloat(a[1]) * d, Float.parseFloat(a[2]) * d);
                break;
            }
            case "doubletap": {
                // The arguments are fractions of the view's width and height, so "0.5 0.5" is its
                // middle; the two taps lie 80 ms of looper time apart, after the first tap's own
                // idle.
                float x = Float.parseFloat(a[0]) * h.view.getWidth(), y = Float.parseFloat(a[1]) * h.view.getHeight();
                h.tapAt(x, y);
                h.idleFor(80);
                h.tapAt(x, y);
                break;
            }
            case "text": h.setText(arg); break;
            case "open": open(arg); break;
            // Unlike "text", which always edits the harness editor, this sets the focused or first
            // field of whatever is on top.
            case "type": field().setText(arg); h.idle(); break;
            case "restart": h.restart(); break;
            case "clip": ((ClipboardManager) h.ime.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", arg)); break;
            case "scroll": {
                // It starts on the middle one of the candidates the ring draws.
                List<String> shown = new ArrayList<>();
                // Only candidates that have a hit area count, because the ring list can hold more
                // items than are drawn. With five drawn, index 2 is used; with four, index 2 as
                // well.
                for (String item : h.ring()) if (h.find(item) != null) shown.add(item);
                if (shown.isEmpty()) throw new IllegalArgumentException("no candidate is drawn on the ring");
                float[] c = h.center(shown.get(shown.size() / 2));
                float d = h.view.getResources().getDisplayMetrics().density;
                // A zero hold makes this a quick flick rather than a press followed by a move.
                h.drag(c[0], c[1], 0L, Float.parseFloat(a[0]) * d, Float.parseFloat(a[1]) * d);
                break;
            }
            case "wait": {
                // The real sleep lets background threads progress; the looper is then advanced by
                // the same time, so posted work that is due runs too.
                try { Thread.sleep(Long.parseLong(arg)); } catch (InterruptedException e) { throw new IllegalStateException(e); }
                h.idleFor(Long.parseLong(arg));
                break;
            }
            case "date": {
                // The search covers the top view: a dialog, a screen, or the keyboard.
                DatePicker picker = ScreensJobsTest.find(root(), DatePicker.class, null);
                if (picker == null) throw new IllegalArgumentException("no date picker on the screen");
                String[] ymd = arg.split("-");
                // The month is written from 1 and shifted down for DatePicker, whose months count
                // from 0.
                picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                h.idle();
                break;
            }
            case "pick": pick(); break;
            case "enter": {
                EditText f = field();
                // The field's own action bits; when they are 0, Done is sent instead, so the
                // field's editor-action listener still gets a real action.
                int action = f.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                f.onEditorAction(action == 0 ? EditorInfo.IME_ACTION_DONE : action);
                h.idle();
                break;
            }
            case "click": {
                // List and dropdown rows are tried first, then any shown TextView whose whole text
                // equals the argument.
                if (!clickRow(root(), arg)) {
                    View v = find(root(), arg);
                    if (v == null) throw new IllegalArgumentException("nothing reads \"" + arg + "\" on the screen");
                    v.performClick();
                }
                h.idle();
                break;
            }
            case "back": {
                // The top showing dialog closes first; otherwise the screen finishes, and the
                // cleanup below destroys it. With neither, the step only idles.
                Dialog d = dialog();
                if (d != null) d.dismiss();
                else if (screen != null) screen.finish();
                h.idle();
                break;
            }
            default: throw new IllegalArgumentException("unknown step: " + verb);
        }
        // Screens the keyboard or a screen starts are opened as Android would open them.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents for the app's own package become screens. Any other intent is printed and
            // kept in outside for pick, and only the last one is kept.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(h.ime.getPackageName())) {
                startScreen(next);
            } else {
                System.out.println("  started: " + next);
                outside = next;
            }
        }
        // A screen that closed gives the focus back to the field, and Android starts input again.
        if (screen != null && screen.isFinishing()) {
            // The controller walks the lifecycle down to destroy before input starts again on the
            // harness editor.
            screenController.pause().stop().destroy();
            screen = null;
            h.startInput();
        }
    }

    /** Answers the document picker that a screen opened with a small photo (the screen tests' plain one). */
    private void pick() {
        if (screen == null || outside == null) throw new IllegalArgumentException("no picker is open");
        // The content stream is registered under this Uri before the result arrives, so the screen
        // can open it while it handles the result.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        byte[] photo = ScreensJobsTest.jpeg(400, 300);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
        shadowOf(screen).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(uri));
        // Cleared so a second pick without a new picker fails at the check above.
        outside = null;
        h.idle();
    }

    private void open(String name) {
        Class<? extends Activity> c;
        switch (name) {
            case "main": c = MainActivity.class; break;
            case "memo": c = MemoActivity.class; break;
            case "phrases": c = PhrasesActivity.class; break;
            case "anniversary": c = AnniversaryActivity.class; break;
            case "help": c = HelpActivity.class; break;
            case "bgpick": c = BgPickActivity.class; break;
            default: throw new IllegalArgumentException("unknown screen: " + name);
        }
        // The intent is built on the host activity's context, so it names the same package as the
        // screens the keyboard starts.
        startScreen(new Intent(h.host, c));
    }

    @SuppressWarnings("unchecked")
    private void startScreen(Intent intent) {
        try {
            // The class is resolved by name from the component, which works both for "open" and
            // for intents the keyboard or a screen started.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Input finishes only when the first screen covers the keyboard; a screen opened from
            // another screen leaves it finished.
            if (screen == null) h.finishInput();
            screenController = Robolectric.buildActivity(c, intent).setup();
            screen = screenController.get();
            h.idle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Dialog dialog() {
        // The latest dialog Robolectric recorded; once dismissed it no longer counts.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        // The order is: a showing dialog, then a screen that is not finishing, then the keyboard
        // view.
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        if (screen != null && !screen.isFinishing()) return screen.getWindow().getDecorView();
        return h.view;
    }

    private EditText field() {
        View r = root();
        // The focused field wins; otherwise the first shown EditText in depth-first order is used.
        View focused = r.findFocus();
        if (focused instanceof EditText) return (EditText) focused;
        List<EditText> fields = new ArrayList<>();
        collect(r, fields);
        if (fields.isEmpty()) throw new IllegalArgumentException("no text field on the screen");
        return fields.get(0);
    }

    private static void collect(View v, List<EditText> fields) {
        // isShown skips fields that are hidden themselves or inside a hidden parent.
        if (v instanceof EditText && v.isShown()) fields.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), fields);
    }

    /** Picks the row of a list or dropdown on the screen that reads this text, as a tap on it does. */
    private static boolean clickRow(View v, String text) {
        // Only shown adapter views that have an adapter are searched. Items are compared through
        // String.valueOf, so the item's toString must equal the text exactly.
        if (v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (!text.equals(String.valueOf(list.getAdapter().getItem(i)))) continue;
                // A spinner takes the row through setSelection. Other lists get performItemClick
                // with a newly built row view, its position and its id.
                if (list instanceof AbsSpinner) list.setSelection(i);
                else list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return true;
            }
        }
        // Depth-first search that stops at the first view that handled the text.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickRow(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static View find(View v, String text) {
        // The whole text must match exactly; a partial match does not count.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void report(String what) {
        File png = new File(out, String.format("%02d.png", step++));
        View r = root();
        // A view that has not been laid out yet is measured to the host's width exactly and at
        // most its height. Otherwise savePng, which skips zero-sized views, would write nothing.
        if (r.getWidth() == 0) {
            r.measure(View.MeasureSpec.makeMeasureSpec(h.host.getWindow().getDecorView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h.host.getWindow().getDecorView().getHeight(), View.MeasureSpec.AT_MOST));
            r.layout(0, 0, r.getMeasuredWidth(), r.getMeasuredHeight());
        }
        ImeHarness.savePng(r, png);
        System.out.println("> " + what);
        System.out.println("  editor: \"" + h.text() + "\"");
        System.out.println("  ring:   " + String.join(" | ", h.ring()));
        // The screen line is printed only when a dialog or screen is on top of the keyboard.
        if (r != h.view) System.out.println("  screen: " + (dialog() != null ? "dialog over " : "") + (screen != null ? screen.getClass().getSimpleName() : "keyboard"));
        System.out.println("  png:    " + png.getPath());
    }
}
