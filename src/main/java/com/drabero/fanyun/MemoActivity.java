/*
 * Edits the memo list. memos is the working copy, loaded once in onCreate, and every change goes
 * through saveMemos. saveMemos writes the whole list as one JSON array and then rebuilds the rows
 * with showMemos. MemoEditDialogListener and ItemOptionsListener call back with the index a row
 * had when it was drawn, so the rows must be redrawn after every change, which saveMemos does.
 */
package com.drabero.fanyun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.calc.ImeUtilsKt;
import app.calc.ItemOptionsListener;
import app.calc.LocalizedStrings;
import app.calc.MemoButtonListener;
import app.calc.MemoEditDialogListener;
import app.calc.MemoEditorActionListener;

import kotlin.text.StringsKt;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Memos: short notes that rotate through the keyboard's date card, at most 30. They are kept as a
 * JSON array of strings under "memos" in the "ime" preferences, which the keyboard reads.
 */
public final class MemoActivity extends Activity {
    public List<String> memos = new ArrayList<>();
    public EditText input;
    public LinearLayout list;

    /** The saved memos, blank ones dropped; the keyboard shows them. */
    public static List<String> loadMemos(SharedPreferences preferences) {
        return ImeUtilsKt.loadMemos(preferences);
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle(LocalizedStrings.translate("Memos"));
        // Copied into an ArrayList so add and remove can change it, whatever list loadMemos
        // returns.
        memos = new ArrayList<>(loadMemos(getSharedPreferences("ime", MODE_PRIVATE)));
        // 16 dp in pixels: 32 on a density 2.0 screen.
        int dp16 = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp16, dp16, dp16, dp16);
        TextView info = new TextView(this);
        info.setText(LocalizedStrings.translate("Things to remember — they rotate through the date card when the keyboard opens. Stored only on this device."));
        box.addView(info);
        input = new EditText(this);
        input.setHint(LocalizedStrings.translate("Add a memo, e.g.: submit the report tomorrow"));
        input.setSingleLine(true);
        // Caps a memo at 100 characters as it is typed.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new MemoEditorActionListener(this));
        box.addView(input);
        Button add = new Button(this);
        add.setText(LocalizedStrings.translate("Add"));
        // MemoButtonListener serves both buttons: mode 1 here for Add, and mode 0 below for Done.
        add.setOnClickListener(new MemoButtonListener(this, 1));
        box.addView(add);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        box.addView(list);
        Button done = new Button(this);
        done.setText(LocalizedStrings.translate("Done"));
        done.setOnClickListener(new MemoButtonListener(this, 0));
        box.addView(done);
        ScrollView sv = new ScrollView(this);
        sv.setFitsSystemWindows(true);
        sv.addView(box);
        setContentView(sv);
        showMemos();
    }

    /** One row per memo: tap the text to edit it, tap ✕ to delete it. */
    public final void showMemos() {
        // Rows are rebuilt from scratch, so each row's index matches its current place in memos.
        list.removeAllViews();
        // The placeholder appears only when the list is empty, and the loop then adds no rows.
        if (memos.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(LocalizedStrings.translate("No memos yet"));
            list.addView(empty);
        }
        for (int i = 0; i < memos.size(); i++) {
            String memo = memos.get(i);
            LinearLayout row = new LinearLayout(this);
            TextView text = new TextView(this);
            text.setText(memo);
            text.setTextSize(16);
            text.setOnClickListener(new MemoEditDialogListener(this, i));
            // Width 0 with weight 1 lets the text take all the space the delete button leaves.
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            Button delete = new Button(this);
            delete.setText("✕");
            // The memo text and its index are captured when the row is built.
            delete.setOnClickListener(new ItemOptionsListener(this, memo, i, 0));
            row.addView(delete);
            list.addView(row);
        }
    }

    /** Adds the typed memo, unless it is blank or 30 memos are already kept. */
    public final void addMemo() {
        // Trimmed, so a memo of spaces alone counts as blank and stored memos have no outer
        // spaces.
        String text = StringsKt.trim(input.getText().toString()).toString();
        if (text.length() == 0) {
            input.setError(LocalizedStrings.translate("Enter some text"));
        } else if (memos.size() >= 30) {
            Toast.makeText(this, LocalizedStrings.translate("30 memos max"), Toast.LENGTH_SHORT).show();
        } else {
            memos.add(text);
            // The field is cleared only after a successful save, so a failed write keeps the typed
            // text; the memo remains in the in-memory list either way.
            if (saveMemos()) {
                input.setText("");
            }
        }
    }

    /** Writes the memos and redraws the list; false, with a toast, when the write fails. */
    public final boolean saveMemos() {
        // commit writes synchronously and returns whether it succeeded, which the boolean result
        // needs; the keyboard reads the same "memos" key.
        boolean saved = getSharedPreferences("ime", MODE_PRIVATE).edit().putString("memos", new JSONArray(memos).toString()).commit();
        if (!saved) {
            Toast.makeText(this, LocalizedStrings.translate("Save failed — please try again"), Toast.LENGTH_SHORT).show();
        }
        showMemos();
        return saved;
    }
}
