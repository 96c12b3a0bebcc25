/*
 * Lists personal anniversaries on a screen built in code. onCreate loads anniversaries.json from
 * the no-backup directory into the anniversaries field, and showMainView rebuilds the whole view
 * from that field on each call. showEditor opens an add/edit dialog and hands its save handling to
 * EditorShowListener. saveAnniversaries persists a new list, then adopts it and redraws only if
 * the write did not throw.
 */
package com.drabero.fanyun;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.AtomicFile;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.calc.Anniversary;
import app.calc.AnniversaryClickListener;
import app.calc.AnniversaryKind;
import app.calc.EditorShowListener;
import app.calc.ImeUtilsKt;
import app.calc.KindComparator;
import app.calc.MenuClickListener;
import app.calc.SortKeySelector;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.text.Charsets;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class AnniversaryActivity extends Activity {
    /**
     * Starts empty and is replaced by onCreate and by each successful saveAnniversaries.
     */
    public List anniversaries = EmptyList.INSTANCE;

    public final void showEditor(final Anniversary anniversary) {
        String str;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        // This is 16dp converted to pixels and truncated: a density of 2.75 gives 44 px.
        int dp16 = (int) (16 * box.getResources().getDisplayMetrics().density);
        box.setPadding(dp16, dp16, dp16, dp16);
        final EditText nameInput = new EditText(this);
        nameInput.setHint("名称，例如：家人生日、结婚纪念日");
        nameInput.setSingleLine(true);
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        // A new entry, or one with a null title, starts with an empty name.
        if (anniversary != null) {
            str = anniversary.title;
        } else {
            str = null;
        }
        if (str == null) {
            str = "";
        }
        nameInput.setText(str);
        final Spinner kindSpinner = new Spinner(this);
        kindSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"生日", "周年纪念日"}));
        AnniversaryKind kind = null;
        if (anniversary != null) {
            kind = anniversary.kind;
        }
        // Only ANNIVERSARY selects index 1, the second label; other kinds and new entries get
        // index 0.
        kindSpinner.setSelection(kind == AnniversaryKind.ANNIVERSARY ? 1 : 0);
        final Calendar today = Calendar.getInstance();
        final DatePicker datePicker = new DatePicker(this);
        // Stored months are 1-based but DatePicker months are 0-based, so a stored 3 opens on
        // index 2 (March); today's 0-based month is raised by one first so that the same minus one
        // cancels out.
        datePicker.init(anniversary != null ? anniversary.year : today.get(Calendar.YEAR), (anniversary != null ? anniversary.month : today.get(Calendar.MONTH) + 1) - 1, anniversary != null ? anniversary.day : today.get(Calendar.DAY_OF_MONTH), null);
        box.addView(nameInput);
        box.addView(kindSpinner);
        TextView dateLabel = new TextView(this);
        dateLabel.setText("选择出生日期／纪念起始日期（公历）");
        box.addView(dateLabel);
        box.addView(datePicker);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(anniversary != null ? "编辑纪念日" : "添加纪念日");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(box);
        AlertDialog d = builder.setView(scroll).setNegativeButton("取消", null).setPositiveButton("保存", null).create();
        // It is set before show() so it runs when the dialog appears, and it receives the dialog,
        // the input widgets, this activity and the edited entry, which is null when adding.
        d.setOnShowListener(new EditorShowListener(d, datePicker, nameInput, kindSpinner, this, anniversary));
        d.show();
    }

    /**
     * Returns true only if ImeUtilsKt.saveAnniversaries returns normally; any Exception leaves the
     * field and the screen unchanged and returns false after a toast.
     */
    public final boolean saveAnniversaries(ArrayList listNew) {
        try {
            ImeUtilsKt.saveAnniversaries(this, listNew);
            this.anniversaries = listNew;
            showMainView();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public final void showMainView() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        int dp16 = (int) (16 * box.getResources().getDisplayMetrics().density);
        box.setPadding(dp16, dp16, dp16, dp16);
        TextView info = new TextView(this);
        info.setText("生日和周年纪念日按公历每年当天显示在时间下方。2月29日仅闰年显示。仅保存在本机，不上传、不参与系统备份。");
        info.setTextSize(15.0f);
        box.addView(info);
        Button add = new Button(this);
        add.setText("添加生日／纪念日");
        // The button is enabled for up to 199 entries and disabled at 200.
        add.setEnabled(this.anniversaries.size() < 200);
        add.setOnClickListener(new MenuClickListener(this, 0));
        box.addView(add);
        SortKeySelector selector = new SortKeySelector(0);
        // sortedWith gives a new list ordered by KindComparator(0) and then by SortKeySelector(0),
        // leaving the field's own order untouched.
        for (final Anniversary item : (List<Anniversary>) CollectionsKt.sortedWith(this.anniversaries, new KindComparator(0).thenComparing(selector))) {
            Button b = new Button(this);
            // The label is unpadded: month 3, day 8 gives "3月8日 · " followed by the title.
            StringBuilder sbAppend = new StringBuilder().append(item.month).append("月").append(item.day).append("日 · ");
            b.setText(sbAppend.append(item.title).toString());
            b.setOnClickListener(new AnniversaryClickListener(this, item));
            box.addView(b);
        }
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new MenuClickListener(this, 1));
        box.addView(back);
        ScrollView sv = new ScrollView(this);
        sv.setFitsSystemWindows(true);
        sv.addView(box);
        setContentView(sv);
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        Object data;
        super.onCreate(savedInstanceState);
        setTitle("个人纪念日");
        try {
            // openRead throws FileNotFoundException while the file does not exist, and that ends
            // as an empty list.
            FileInputStream is = new AtomicFile(new File(getNoBackupFilesDir(), "anniversaries.json")).openRead();
            try {
                Intrinsics.checkNotNull(is);
                byte[] readBytes = ByteStreamsKt.readBytes(is);
                // A file over 262144 bytes (256 KiB) is read fully but not parsed, so it loads as
                // an empty list.
                if (readBytes.length > 262144) {
                    data = EmptyList.INSTANCE;
                } else {
                    data = ImeUtilsKt.parseAnniversaries(new String(readBytes, Charsets.UTF_8));
                }
            } catch (Throwable th) {
                // Closes the stream with the error attached and rethrows, so the outer catch
                // records the failure.
                CloseableKt.closeFinally(is, th);
                throw th;
            }
            CloseableKt.closeFinally(is, null);
        } catch (Throwable th) {
            // Any Throwable from opening, reading or parsing becomes a Result.Failure marker
            // instead of a list.
            data = new Result.Failure(th);
        }
        // 读取或解析失败时回退为空列表
        this.anniversaries = (List) (!(data instanceof Result.Failure) ? data : EmptyList.INSTANCE);
        showMainView();
    }
}
