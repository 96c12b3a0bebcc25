/*
 * Shows the keyboard's quick phrases and lets the user add, edit, delete or reset them. onCreate
 * loads the list into the public phrases field and builds a scrolling column: an add button, the
 * row container list, then reset and back buttons. Every click goes to a PhrasesClickListener or
 * ItemOptionsListener built with this activity. showPhrases rebuilds the rows from phrases, and
 * savePhrases persists phrases and then calls showPhrases. phrases and list are public so those
 * listeners can reach them, and both are only set once onCreate has run.
 */
package com.drabero.fanyun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import app.calc.CalendarFormatter;
import app.calc.DialogShowListener;
import app.calc.ItemOptionsListener;
import app.calc.PhrasesClickListener;
import app.calc.UnitConverter;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Quick phrases, the keyboard's own quick replies: kept as a JSON array of strings under "phrases"
 * in the "ime" preferences; until the user saves a list they are UnitConverter.AUTO_REPLIES.
 */
public final class PhrasesActivity extends Activity {
    /** Read by the listeners before they act (Kotlin's companion access); its value is unused. */
    public static int defaultFlag;
    /**
     * Row i in list shows entry i of this list, because showPhrases adds the rows in index order.
     */
    public List<String> phrases;
    /**
     * Holds only the phrase rows. The add, reset and back buttons sit in the outer column, so
     * clearing this container leaves them in place.
     */
    public LinearLayout list;

    /** The saved phrases, or the default replies when none were saved. */
    public static List<String> loadPhrases(SharedPreferences preferences) {
        // The null default tells "never saved" apart from a saved empty array. "[]" goes to
        // toStringList and does not fall back to the defaults.
        String json = preferences.getString("phrases", null);
        if (json != null) {
            try {
                return CalendarFormatter.toStringList(new JSONArray(json));
            } catch (JSONException e) {
                // An unreadable value leaves the defaults.
            }
        }
        // toMutableList builds a new list, so later edits never change UnitConverter.AUTO_REPLIES
        // itself.
        return CollectionsKt.toMutableList(UnitConverter.AUTO_REPLIES);
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("常用短语");
        phrases = loadPhrases(getSharedPreferences("ime", MODE_PRIVATE));
        // 16 dp in pixels. On a screen with density 3.0 this gives 48; the cast drops any
        // fraction.
        int dp16 = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp16, dp16, dp16, dp16);
        // Mode numbers 0, 1 and 2 tell the shared PhrasesClickListener which of the three buttons
        // was pressed.
        box.addView(button("添加短语", 0));
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        box.addView(list);
        box.addView(button("恢复默认", 1));
        box.addView(button("返回", 2));
        ScrollView sv = new ScrollView(this);
        sv.setFitsSystemWindows(true);
        sv.addView(box);
        setContentView(sv);
        // Comes last because list must already exist and phrases must already be loaded.
        showPhrases();
    }

    private Button button(String text, int mode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new PhrasesClickListener(this, mode));
        return button;
    }

    /** One button per phrase; tapping it offers 编辑 and 删除. */
    public final void showPhrases() {
        list.removeAllViews();
        for (int i = 0; i < phrases.size(); i++) {
            Button row = new Button(this);
            row.setText(phrases.get(i));
            row.setAllCaps(false);
            // The index goes with the text so the options act on that position. An index stays
            // valid only until the rows are next rebuilt.
            row.setOnClickListener(new ItemOptionsListener(this, phrases.get(i), i, 1));
            list.addView(row);
        }
    }

    /** The phrase editor: a new phrase for a null index, else the phrase at that index. */
    public final void showPhraseDialog(Integer index) {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        if (index != null) {
            // Unboxes index, which must lie inside phrases or get throws.
            input.setText(phrases.get(index));
        }
        // 取消 has a null listener, so the dialog simply dismisses on it.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(index == null ? "添加短语" : "编辑短语")
                .setView(input).setNegativeButton("取消", null).setPositiveButton("保存", null).create();
        // The Save button is wired once shown, so a refused entry keeps the dialog open.
        dialog.setOnShowListener(new DialogShowListener(dialog, input, this, index));
        dialog.show();
    }

    /** Writes the phrases and redraws the list; false, with a toast, when the write fails. */
    public final boolean savePhrases() {
        // commit writes synchronously and returns success, which the toast below needs. The whole
        // list is serialised each time.
        boolean saved = getSharedPreferences("ime", MODE_PRIVATE).edit().putString("phrases", new JSONArray(phrases).toString()).commit();
        if (!saved) {
            Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
        }
        // Redraws even after a failed write, so the rows always show the in-memory list.
        showPhrases();
        return saved;
    }
}
