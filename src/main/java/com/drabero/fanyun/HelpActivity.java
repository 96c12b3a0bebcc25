/*
 * Builds a scrolling help page entirely in code. The action bar is hidden, a centered logo and two
 * translated headings come first, and then one rounded white card follows for each entry of items.
 * Each card holds a GuideView set from the entry's kind and art resource, a numbered bold title
 * and a description, both passed through LocalizedStrings.translate. The items field is assigned
 * when the activity is constructed, so it is ready when onCreate iterates it.
 */
package com.drabero.fanyun;

import android.app.Activity;

import app.calc.GuideItem;

import java.util.List;

/** 帮助教程：以卡片列出各手势说明，文案来自 GuideView 常量。 */
public final class HelpActivity extends Activity {
    @Override
    public final void onCreate(android.os.Bundle b) {
        super.onCreate(b);
        android.app.ActionBar ab = getActionBar();
        if (ab != null) ab.hide();
        // All sizes below are dp values multiplied by this density; for example, 16dp of padding
        // is 48 px at density 3.
        float dp = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        // This one drawable object becomes the background of every card.
        android.graphics.drawable.GradientDrawable card = new android.graphics.drawable.GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(14 * dp);
        android.graphics.drawable.GradientDrawable pageBg = new android.graphics.drawable.GradientDrawable();
        pageBg.setColor(0xFFF2F3F6);

        android.widget.LinearLayout root = new android.widget.LinearLayout(this);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        android.widget.ImageView logo = new android.widget.ImageView(this);
        logo.setImageResource(com.drabero.fanyun.ja.R.drawable.ic_launcher);
        android.widget.LinearLayout.LayoutParams llp = new android.widget.LinearLayout.LayoutParams(
                (int) (72 * dp), (int) (72 * dp));
        llp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        logo.setLayoutParams(llp);
        root.addView(logo);

        android.widget.TextView brand = new android.widget.TextView(this);
        brand.setText(app.calc.LocalizedStrings.translate("FanYun Keyboard"));
        brand.setTextColor(0xFF2C3E6B);
        brand.setTextSize(20);
        brand.setGravity(android.view.Gravity.CENTER);
        brand.setPadding(0, (int) (10 * dp), 0, (int) (2 * dp));
        root.addView(brand);
        android.widget.TextView hint = new android.widget.TextView(this);
        hint.setText(app.calc.LocalizedStrings.translate("Gestures & how-to"));
        hint.setTextColor(0xFF6B7280);
        hint.setTextSize(13);
        hint.setGravity(android.view.Gravity.CENTER);
        hint.setPadding(0, 0, 0, (int) (14 * dp));
        root.addView(hint);

        // i2 is the zero-based position used for spacing, while i is already advanced to the
        // one-based number shown in the title.
        int i = 0;
        java.util.Iterator<GuideItem> it = items.iterator();
        while (it.hasNext()) {
            GuideItem it2 = it.next();
            int i2 = i;
            i++;
            // Throws via CollectionsKt.throwIndexOverflow if the counter wraps to a negative
            // value.
            if (i2 < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            GuideItem item = it2;
            android.widget.LinearLayout c = new android.widget.LinearLayout(this);
            c.setOrientation(android.widget.LinearLayout.VERTICAL);
            c.setBackground(card);
            c.setPadding((int) (14 * dp), (int) (12 * dp), (int) (14 * dp), (int) (14 * dp));
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first card has no top gap; each later card sits 12dp below the one before
            // it.
            lp.topMargin = i2 == 0 ? 0 : (int) (12 * dp);
            c.setLayoutParams(lp);
            app.calc.GuideView dm = new app.calc.GuideView(this);
            dm.setKind(item.kind);
            dm.setArtRes(item.artRes);
            dm.setLangZh(false);
            // The illustration has a fixed height of 240dp, which is 720 px at density 3.
            dm.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (int) (240 * dp)));
            c.addView(dm);
            android.widget.TextView t = new android.widget.TextView(this);
            // Uses the advanced counter, so the first card reads "1. " followed by its translated
            // title.
            t.setText(i + ". " + app.calc.LocalizedStrings.translate(item.title));
            t.setTextColor(0xFF2C3E6B);
            t.setTextSize(19);
            t.setTypeface(t.getTypeface(), android.graphics.Typeface.BOLD);
            t.setPadding(0, (int) (10 * dp), 0, (int) (4 * dp));
            c.addView(t);
            android.widget.TextView d = new android.widget.TextView(this);
            d.setText(app.calc.LocalizedStrings.translate(item.description));
            d.setTextColor(0xFF4B5563);
            d.setTextSize(15.5f);
            d.setLineSpacing(4 * dp, 1.0f);
            c.addView(d);
            root.addView(c);
        }
        android.widget.ScrollView sv = new android.widget.ScrollView(this);
        sv.setBackground(pageBg);
        sv.setFitsSystemWindows(true);
        sv.addView(root);
        setContentView(sv);
    }

    /**
     * Holds the same list object as GuideView.GUIDE_ITEMS, not a copy; field initializers run
     * during construction, before onCreate.
     */
    public final List<GuideItem> items = app.calc.GuideView.GUIDE_ITEMS;
}
