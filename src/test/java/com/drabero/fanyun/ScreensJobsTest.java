/*
 * Drives each app screen through Robolectric as a user would: the main onboarding screen, memos,
 * phrases, anniversaries, help and the background photo pick. Views are found by their text,
 * clicked, and dialog buttons pressed; the test then checks the "ime" preferences, the files the
 * screens write and, for some, what the keyboard started by ImeHarness shows. Every click and
 * button press idles the main looper, so posted work and dialog listeners have run before the next
 * assertion. Some tests draw screens into PNGs in the build directory, and the update test points
 * a system property at a local server it stops afterwards.
 */
package com.drabero.fanyun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.calc.GuideView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

/** The screens' jobs, each run through its own screen as a user would, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensJobsTest {
    /** Records the picker call, which Robolectric's own input-method shadow leaves out. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static so the test can read it without holding the shadow instance; the test clears it
         * just before the click it checks, so a true value proves that click made the picker call.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    /**
     * The preferences file the screens and the keyboard both read; Robolectric gives each test a
     * fresh application, so what a test writes here is gone in the next one.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ime", Context.MODE_PRIVATE);
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() runs the activity through create, start, resume and becoming visible, so its
        // views exist and a dialog shown in onCreate is already queued.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock; delayed
        // tasks stay pending.
        shadowOf(getMainLooper()).idle();
    }

    /** The first view of this type (and with this text, if given) under root. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first and pre-order: the root is tested before its children, children in index
        // order, so the first match in layout order wins. The cast to TextView only happens when
        // text is given, so a text lookup with a type that is not a TextView throws
        // ClassCastException.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T hit = find(((ViewGroup) root).getChildAt(i), type, text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), TextView.class, text);
        // Fails with the missing label in the message instead of a NullPointerException on the
        // click.
        assertNotNull("no \"" + text + "\" on screen", v);
        v.performClick();
        idle();
    }

    /** The dialog now showing, after its show listener has run. */
    private static AlertDialog dialog() {
        idle();
        // getLatestAlertDialog returns the last dialog created, even if it was dismissed, so the
        // isShowing check is what catches an expected dialog that never appeared.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idles so the button's handler and anything it posts, such as a follow-up dialog or a
        // saved list, finish before the caller asserts.
        idle();
    }

    private static List<String> texts(View root, List<String> out) {
        // Same pre-order walk as find; buttons and edit fields are TextViews too, so their texts
        // are collected as well.
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    /** Draws the view into a PNG in this build's directory, beside test-classes. */
    private static void png(View v, String name) throws Exception {
        // Advances the clock 50 ms so short delayed tasks run before the view is drawn.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // robolectric.properties sits in the compiled test-classes directory, so its parent is
        // that directory and the PNGs go into a screens-png directory next to it.
        File classes = new File(ClassLoader.getSystemResource("robolectric.properties").toURI()).getParentFile();
        File dir = new File(classes.getParentFile(), "screens-png");
        ImeHarness.savePng(v, new File(dir, name + ".png"));
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void onboardingButtonsOpenSettingsAndPicker() throws Exception {
        // Consent is stored first so the screen opens without the policy dialog, which the null
        // check below confirms.
        prefs().edit().putBoolean("privacyAccepted", true).commit();
        MainActivity a = open(MainActivity.class);
        png(a.getWindow().getDecorView(), "main");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(a, "1. システム設定で扇韵を有効化");
        // getNextStartedActivity pops the intent the first button fired; the second button starts
        // no activity, only the picker.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        PickerShadow.shown = false;
        click(a, "2. 扇韵に切り替え");
        assertTrue(PickerShadow.shown);
    }

    @Test
    public void tryOutFieldSendShowsToast() {
        prefs().edit().putBoolean("privacyAccepted", true).commit();
        MainActivity a = open(MainActivity.class);
        EditText field = find(a.getWindow().getDecorView(), EditText.class, null);
        field.setText("hello");
        // Calls the field's editor action as the keyboard's Send key would, which fires the
        // screen's listener and its toast.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("送信済み: hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyAcceptStoresConsentAndOffersUpdate() throws Exception {
        String name = "9.9.9-test", link = "https://example.org/keyboard/fanyun-test.apk";
        // A local HTTP server answers for the fanyun.update name with an update carrying the
        // version name and the download link; the finally block clears that property and stops the
        // server so later tests are not affected.
        HttpServer server = NetworkJobsTest.serve(Map.of("fanyun.update", NetworkJobsTest.update(1, name, link)), new ConcurrentHashMap<>());
        NetworkJobsTest.point("fanyun.update", server);
        try {
            MainActivity a = open(MainActivity.class);
            AlertDialog policy = dialog();
            // No consent is stored yet, so the policy dialog opens on its own and nothing is saved
            // until accept is pressed.
            assertFalse(prefs().getBoolean("privacyAccepted", false));
            press(policy, DialogInterface.BUTTON_POSITIVE);
            assertTrue(prefs().getBoolean("privacyAccepted", false));
            // Polls up to 200 rounds of 25 ms, about 5 s, idling each round, until a newer dialog
            // replaces the policy one; if none comes, dialog() below gets the dismissed policy
            // dialog and its isShowing check fails.
            for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == policy; i++) {
                Thread.sleep(25);
                idle();
            }
            AlertDialog update = dialog();
            assertEquals("新しいバージョンがあります", shadowOf(update).getTitle().toString());
            assertTrue(shadowOf(update).getMessage().toString().contains(name));
            press(update, DialogInterface.BUTTON_POSITIVE);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
            // Opening the download link leaves the main screen running.
            assertFalse(a.isFinishing());
        } finally {
            System.clearProperty("fanyun.update");
            server.stop(0);
        }
    }

    @Test
    public void privacyDeclineClosesAndButtonOnlyShowsPolicy() {
        MainActivity a = open(MainActivity.class);
        // Declining the policy at first launch finishes the screen and leaves the consent flag
        // false.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(prefs().getBoolean("privacyAccepted", false));

        prefs().edit().putBoolean("privacyAccepted", true).commit();
        MainActivity b = open(MainActivity.class);
        click(b, "プライバシーポリシー");
        AlertDialog policy = dialog();
        // Opened from its button after consent, the policy dialog hides the decline button, so
        // accept only closes the dialog and the screen stays open.
        assertEquals(View.GONE, policy.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(policy, DialogInterface.BUTTON_POSITIVE);
        assertFalse(policy.isShowing());
        assertFalse(b.isFinishing());
    }

    /** A blank memo is refused with its message; added ones are saved, listed and shown on the keyboard. */
    @Test
    public void memoAddedIsShownByKeyboard() throws Exception {
        MemoActivity a = open(MemoActivity.class);
        // Whitespace-only input is refused like empty input and nothing is stored.
        a.input.setText("   ");
        click(a, "追加");
        assertEquals("テキストを入力", a.input.getError().toString());
        assertTrue(MemoActivity.loadMemos(prefs()).isEmpty());
        // Input is trimmed before saving, so this memo is stored as "submit the report".
        a.input.setText("  submit the report  ");
        click(a, "追加");
        a.input.setText("call home");
        // The Done action on the field adds the memo the same way the button does, appending it
        // after the first.
        a.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("submit the report", "call home"), MemoActivity.loadMemos(prefs()));
        assertNotNull(find(a.list, TextView.class, "call home"));
        png(a.getWindow().getDecorView(), "memos");
        // The keyboard started here reads the same preferences; on failure the message lists every
        // label it drew.
        ImeHarness h = ImeHarness.start();
        assertNotNull(h.labels().toString(), NetworkJobsTest.drawn(h, "submit the report"));
    }

    @Test
    public void memoEditRefusesEmptyText() {
        // Memos are stored as a JSON array string under "memos"; tapping a row opens an editor
        // filled with its text.
        prefs().edit().putString("memos", "[\"old\"]").commit();
        MemoActivity a = open(MemoActivity.class);
        click(a, "old");
        AlertDialog d = dialog();
        EditText field = find(d.getWindow().getDecorView(), EditText.class, null);
        field.setText("   ");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("テキストを入力", field.getError().toString());
        // An empty edit sets the field error and keeps the dialog open, so the second press with
        // "new" still reaches the same dialog.
        assertTrue(d.isShowing());
        field.setText("new");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("new"), MemoActivity.loadMemos(prefs()));
        assertNotNull(find(a.list, TextView.class, "new"));
    }

    @Test
    public void memoDeleteAfterConfirm() {
        prefs().edit().putString("memos", "[\"keep\",\"drop\"]").commit();
        MemoActivity a = open(MemoActivity.class);
        // Row 1 holds "drop"; its ✕ asks for confirmation with the memo text itself as the
        // message.
        find(a.list.getChildAt(1), TextView.class, "✕").performClick();
        AlertDialog d = dialog();
        assertEquals("drop", shadowOf(d).getMessage().toString());
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("keep"), MemoActivity.loadMemos(prefs()));
        assertNull(find(a.list, TextView.class, "drop"));
    }

    /** Memo rules: at most 30 are kept, and a broken or blank-only value reads as no memos. */
    @Test
    public void memoCapAndUnreadableValue() {
        JSONArray thirty = new JSONArray();
        // Exactly 30 stored memos fill the cap, so adding a 31st shows a toast and leaves the
        // stored list at 30.
        for (int i = 0; i < 30; i++) thirty.put("m" + i);
        prefs().edit().putString("memos", thirty.toString()).commit();
        MemoActivity a = open(MemoActivity.class);
        a.input.setText("one more");
        click(a, "追加");
        assertEquals("メモは30件まで", ShadowToast.getTextOfLatestToast());
        assertEquals(30, MemoActivity.loadMemos(prefs()).size());
        // An unterminated array cannot be parsed and reads as no memos; in the well-formed array
        // below, the blank entry is dropped and "x" kept.
        prefs().edit().putString("memos", "[\" \",\"\"").commit();
        assertTrue(MemoActivity.loadMemos(prefs()).isEmpty());
        prefs().edit().putString("memos", "[\" \",\"x\"]").commit();
        assertEquals(Arrays.asList("x"), MemoActivity.loadMemos(prefs()));
    }

    private static List<String> phraseRows(PhrasesActivity a) {
        return texts(a.list, new ArrayList<>());
    }

    private static List<String> savedPhrases() throws Exception {
        JSONArray json = new JSONArray(prefs().getString("phrases", "[]"));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) out.add(json.getString(i));
        return out;
    }

    @Test
    public void phraseAdd() throws Exception {
        PhrasesActivity a = open(PhrasesActivity.class);
        // The rows are whatever the screen lists when nothing is stored, so expected lists are
        // built from them instead of from fixed defaults.
        List<String> rows = phraseRows(a);
        png(a.getWindow().getDecorView(), "phrases");
        click(a, "添加短语");
        AlertDialog d = dialog();
        EditText field = find(d.getWindow().getDecorView(), EditText.class, null);
        // Saving the empty field sets an error; the padded text is then trimmed and appended after
        // the existing phrases.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("请输入内容", field.getError().toString());
        field.setText(" 周末愉快 ");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        rows.add("周末愉快");
        assertEquals(rows, savedPhrases());
        assertEquals(rows, phraseRows(a));
        // The keyboard's quick replies offer the saved phrases.
        a.getSharedPreferences("ime", 0).edit().putString("lang", "zh").commit();
        assertTrue(ImeHarness.start().ring().contains("周末愉快"));
    }

    @Test
    public void phraseEdit() throws Exception {
        PhrasesActivity a = open(PhrasesActivity.class);
        List<String> rows = phraseRows(a);
        click(a, "没问题");
        // Tapping a phrase opens a list of actions; item 0 opens the editor filled with the
        // phrase, item 1 asks to confirm deletion.
        shadowOf(dialog()).clickOnItem(0);
        AlertDialog d = dialog();
        EditText field = find(d.getWindow().getDecorView(), EditText.class, null);
        assertEquals("没问题", field.getText().toString());
        field.setText("没问题！");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The edited phrase keeps its position in both the stored list and the screen.
        rows.set(rows.indexOf("没问题"), "没问题！");
        assertEquals(rows, savedPhrases());
        assertEquals(rows, phraseRows(a));
    }

    @Test
    public void phraseDeleteAfterConfirm() throws Exception {
        PhrasesActivity a = open(PhrasesActivity.class);
        List<String> rows = phraseRows(a);
        click(a, "明天见");
        shadowOf(dialog()).clickOnItem(1);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        rows.remove("明天见");
        assertEquals(rows, savedPhrases());
        assertEquals(rows, phraseRows(a));
    }

    @Test
    public void phraseRestoreDefaults() throws Exception {
        // The defaults are captured from a screen opened before anything is stored.
        List<String> defaults = phraseRows(open(PhrasesActivity.class));
        prefs().edit().putString("phrases", "[\"only mine\"]").commit();
        PhrasesActivity a = open(PhrasesActivity.class);
        assertEquals(Arrays.asList("only mine"), phraseRows(a));
        // Restoring defaults rewrites the stored list as well as the screen, replacing the single
        // stored phrase.
        click(a, "恢复默认");
        assertEquals(defaults, savedPhrases());
        assertEquals(defaults, phraseRows(a));
        click(a, "返回");
        assertTrue(a.isFinishing());
    }

    private static File anniversaryFile() {
        // The editor saves its entries to this JSON file in the no-backup files directory.
        return new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "anniversaries.json");
    }

    /** Fills the open editor and presses Save. */
    private static AlertDialog saveAnniversary(String name, int year, int month, int day, int kind) {
        AlertDialog d = dialog();
        View root = d.getWindow().getDecorView();
        find(root, EditText.class, null).setText(name);
        // Spinner position 0 saves kind BIRTHDAY and position 1 saves ANNIVERSARY, as the later
        // checks show.
        find(root, Spinner.class, null).setSelection(kind);
        // Month is passed here as 1 to 12, while DatePicker counts months from 0, hence month - 1.
        find(root, DatePicker.class, null).updateDate(year, month - 1, day);
        press(d, DialogInterface.BUTTON_POSITIVE);
        return d;
    }

    private static List<String> anniversaryButtons(Activity a) {
        List<String> out = new ArrayList<>();
        // Entry buttons are told apart by the separator in their label, which reads month, day,
        // separator, then title.
        for (String t : texts(a.getWindow().getDecorView(), new ArrayList<>())) if (t.contains("日 · ")) out.add(t);
        return out;
    }

    @Test
    public void anniversaryAddRefusesInvalidListsSortedAndSaves() throws Exception {
        AnniversaryActivity a = open(AnniversaryActivity.class);
        click(a, "添加生日／纪念日");
        // Save refuses a blank name or one with a control character.
        for (String name : new String[]{"  ", "Tab\tname"}) {
            AlertDialog d = saveAnniversary(name, 1990, 5, 5, 0);
            // Each refused name leaves the dialog open with an error on the name field, and no
            // file has been written yet.
            assertTrue(name, d.isShowing());
            assertNotNull(name, find(d.getWindow().getDecorView(), EditText.class, null).getError());
        }
        assertFalse(anniversaryFile().exists());
        AlertDialog d = saveAnniversary("Mum", 1962, 12, 1, 0);
        assertFalse(d.isShowing());
        click(a, "添加生日／纪念日");
        saveAnniversary("Wedding", 2001, 3, 15, 1);
        click(a, "添加生日／纪念日");
        saveAnniversary("Dad", 1960, 2, 29, 0);
        // The list is sorted by month and day regardless of year: 2 Feb 29 comes before 3 Mar 15,
        // before 12 Dec 1.
        assertEquals(Arrays.asList("2月29日 · Dad", "3月15日 · Wedding", "12月1日 · Mum"), anniversaryButtons(a));
        png(a.getWindow().getDecorView(), "anniversaries");
        JSONArray saved = new JSONArray(new String(Files.readAllBytes(anniversaryFile().toPath()), StandardCharsets.UTF_8));
        assertEquals(3, saved.length());
        JSONObject wedding = saved.getJSONObject(1);
        // The saved entry keeps year, 1-based month and day, and the kind as the name chosen by
        // spinner position 1.
        assertEquals("Wedding 2001 3 15 ANNIVERSARY", wedding.getString("title") + " " + wedding.getInt("year") + " "
                + wedding.getInt("month") + " " + wedding.getInt("day") + " " + wedding.getString("kind"));
    }

    @Test
    public void anniversaryEditKeepsIdAndReplacesEntry() throws Exception {
        anniversaryFile().getParentFile().mkdirs();
        Files.write(anniversaryFile().toPath(), ("[{\"id\":\"a1\",\"title\":\"Wedding\",\"year\":2001,\"month\":3,\"day\":15,\"kind\":\"ANNIVERSARY\"},"
                + "{\"id\":\"b2\",\"title\":\"Mum\",\"year\":1962,\"month\":12,\"day\":1,\"kind\":\"BIRTHDAY\"}]").getBytes(StandardCharsets.UTF_8));
        AnniversaryActivity a = open(AnniversaryActivity.class);
        click(a, "3月15日 · Wedding");
        AlertDialog d = dialog();
        View root = d.getWindow().getDecorView();
        assertEquals("Wedding", find(root, EditText.class, null).getText().toString());
        // The editor opens filled with the entry's values; kind ANNIVERSARY shows as spinner
        // position 1.
        assertEquals(1, find(root, Spinner.class, null).getSelectedItemPosition());
        assertEquals(2001, find(root, DatePicker.class, null).getYear());
        saveAnniversary("Wedding day", 2001, 1, 20, 1);
        assertFalse(d.isShowing());
        // Moved to 20 Jan, the edited entry still sorts before the 1 Dec one.
        assertEquals(Arrays.asList("1月20日 · Wedding day", "12月1日 · Mum"), anniversaryButtons(a));
        JSONObject first = new JSONArray(new String(Files.readAllBytes(anniversaryFile().toPath()), StandardCharsets.UTF_8)).getJSONObject(0);
        // The edit keeps id a1 and replaces the entry in place as the file's first entry instead
        // of adding another.
        assertEquals("a1 Wedding day 1 20", first.getString("id") + " " + first.getString("title") + " " + first.getInt("month") + " " + first.getInt("day"));
    }

    @Test
    public void helpShowsFiveCardsWithTheirDrawings() throws Exception {
        HelpActivity a = open(HelpActivity.class);
        // The scroll view's one child is the page, and cards are looked for under each of the
        // page's direct children.
        ViewGroup page = (ViewGroup) ((ViewGroup) find(a.getWindow().getDecorView(), android.widget.ScrollView.class, null)).getChildAt(0);
        png(page, "help");
        List<GuideView> cards = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            GuideView g = find(page.getChildAt(i), GuideView.class, null);
            if (g != null) cards.add(g);
        }
        assertEquals(5, cards.size());
        assertTrue(texts(page, new ArrayList<>()).contains("1. リングをスクロール"));
        for (GuideView g : cards) {
            Bitmap drawn = ImeHarness.shot(g);
            // After the card is drawn, its cache holds a bitmap for its art resource; the resource
            // name doubles as the failure message.
            assertNotNull(g.artRes, g.bitmapCache.get(g.artRes));
            int middle = drawn.getPixel(g.getWidth() / 2, g.getHeight() / 2);
            // Pure white sums to 765, so a centre pixel summing under 600 shows that something
            // darker was drawn there.
            assertTrue(g.artRes, Color.red(middle) + Color.green(middle) + Color.blue(middle) < 600);
        }
    }

    /**
     * A single flat colour, so its hue survives JPEG compression and the keyboard's dimming and
     * can be compared.
     */
    private static final int PHOTO = Color.rgb(40, 120, 200);

    static byte[] jpeg(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(PHOTO);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Bitmap saved(Activity a) throws Exception {
        byte[] b = Files.readAllBytes(new File(a.getFilesDir(), "kb_bg.jpg").toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static BgPickActivity pick(byte[] photo, int result) {
        // The content resolver is set to return the photo bytes for this URI, and the screen's
        // request for a picked image is answered with it.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        BgPickActivity a = open(BgPickActivity.class);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, result, new Intent().setData(uri));
        // The screen finishes after handling the result, whether the pick succeeded or was
        // cancelled.
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void pickedPhotoBecomesKeyboardBackground() throws Exception {
        BgPickActivity a = pick(jpeg(64, 48), Activity.RESULT_OK);
        Bitmap saved = saved(a);
        // A 64 px wide photo is under the size limit and is saved at full size.
        assertEquals(64, saved.getWidth());
        // The keyboard's blank side shows the photo (dimmed, so its hue).
        Bitmap keyboard = ImeHarness.shot(ImeHarness.start().view);
        float[] photo = new float[3], shown = new float[3];
        Color.colorToHSV(PHOTO, photo);
        // Samples a quarter of the width across and 60% of the height down, and compares hue
        // within 3 degrees, since dimming changes brightness more than hue.
        Color.colorToHSV(keyboard.getPixel(keyboard.getWidth() / 4, keyboard.getHeight() * 6 / 10), shown);
        assertEquals(photo[0], shown[0], 3f);
    }

    /** A cancelled pick changes nothing; a photo over 1920 px is halved until it fits. */
    @Test
    public void backgroundPickCancelAndDownsample() throws Exception {
        BgPickActivity a = pick(jpeg(64, 48), Activity.RESULT_CANCELED);
        assertFalse(new File(a.getFilesDir(), "kb_bg.jpg").exists());
        // A cancelled pick writes no image and leaves no bgidx preference.
        assertFalse(prefs().contains("bgidx"));
        pick(jpeg(100, 4000), Activity.RESULT_OK);
        Bitmap saved = saved(a);
        // A 4000 px side is halved to 2000, still over 1920, and halved again to 1000, which fits,
        // so the saved height is 1000.
        assertEquals(1000, saved.getHeight());
    }

    private static JSONObject entry(String id, int year, int month, int day) throws Exception {
        // The title repeats the id, so a long id also makes a long title.
        return new JSONObject().put("id", id).put("title", id).put("year", year).put("month", month).put("day", day).put("kind", "BIRTHDAY");
    }

    /**
     * The stored file: a broken one reads as empty; entries on a day that does not exist, before
     * 1900 or named with over 60 characters are dropped; at most 200 entries, repeats of an id
     * dropped, Add off at 200.
     */
    @Test
    public void anniversaryFileRules() throws Exception {
        anniversaryFile().getParentFile().mkdirs();
        // Truncated JSON reads as an empty list, with the add button still enabled.
        Files.write(anniversaryFile().toPath(), "[{\"id\":".getBytes(StandardCharsets.UTF_8));
        AnniversaryActivity broken = open(AnniversaryActivity.class);
        assertTrue(broken.anniversaries.isEmpty());
        assertTrue(find(broken.getWindow().getDecorView(), TextView.class, "添加生日／纪念日").isEnabled());
        // Only the 2024 leap day survives: 29 Feb 2023 and 31 Apr do not exist, 1899 is before
        // 1900, and the 61-character title is over the limit.
        JSONArray bad = new JSONArray().put(entry("leap", 2024, 2, 29)).put(entry("x", 2023, 2, 29)).put(entry("y", 2023, 4, 31))
                .put(entry("z", 1899, 12, 31)).put(entry("x".repeat(61), 2000, 1, 1));
        Files.write(anniversaryFile().toPath(), bad.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("2月29日 · leap"), anniversaryButtons(open(AnniversaryActivity.class)));
        JSONArray many = new JSONArray();
        for (int i = 0; i < 202; i++) {
            // Index 1 repeats e0. Of the 202 entries, the first 200 are taken, then the repeated
            // id is dropped, leaving 199.
            many.put(entry(i == 1 ? "e0" : "e" + i, 2000, 1, 1));
        }
        Files.write(anniversaryFile().toPath(), many.toString().getBytes(StandardCharsets.UTF_8));
        AnniversaryActivity full = open(AnniversaryActivity.class);
        assertEquals(199, full.anniversaries.size());
        // Without the repeat, 201 distinct entries are cut to 200, and at 200 the add button is
        // disabled.
        many.remove(1);
        Files.write(anniversaryFile().toPath(), many.toString().getBytes(StandardCharsets.UTF_8));
        full = open(AnniversaryActivity.class);
        assertEquals(200, full.anniversaries.size());
        assertFalse(find(full.getWindow().getDecorView(), TextView.class, "添加生日／纪念日").isEnabled());
    }
}
