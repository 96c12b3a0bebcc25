/*
 * Builds the launcher screen in code as a scrolling column. It holds a logo, a title, an
 * introduction, two setup buttons, a single-line field for trying the keyboard and a privacy
 * button, with all visible text passed through LocalizedStrings.translate. On start it checks
 * privacyAccepted in the "ime" preferences. When that flag is unset, it opens the policy in its
 * blocking first-run form, whose Agree and Decline buttons are PrivacyDialogClick modes 0 and 1.
 */
package com.drabero.fanyun;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calc.ClickAction;
import app.calc.InputMethodLauncher;
import app.calc.LocalizedStrings;
import app.calc.PrivacyDialogClick;
import app.calc.SendOnEnter;

import kotlin.io.ByteStreamsKt;
import kotlin.text.Charsets;

import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: the steps to enable FanYun and switch to it, a field to try it in and the privacy
 * policy, which must be accepted on first run.
 */
public final class MainActivity extends Activity {
    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        // density converts dp to pixels: on a density 2.0 screen the 16 dp padding is 32 pixels
        // and the logo is 144 pixels square.
        float dp = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        ImageView logo = new ImageView(this);
        logo.setImageResource(com.drabero.fanyun.ja.R.drawable.ic_launcher);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (72 * dp), (int) (72 * dp));
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        logo.setLayoutParams(llp);
        root.addView(logo);
        TextView brand = new TextView(this);
        brand.setText(LocalizedStrings.translate("FanYun Keyboard"));
        brand.setTextSize(20);
        brand.setGravity(Gravity.CENTER);
        brand.setPadding(0, (int) (10 * dp), 0, (int) (10 * dp));
        root.addView(brand);
        TextView intro = new TextView(this);
        intro.setText(LocalizedStrings.translate("FanYun is an offline fan-shaped keyboard. Tap letters on the fan to type; a ring of word suggestions arcs above it — tap or swipe it to pick. The bottom row switches to digits, symbols and emoji; the side column has enter, shift, paste and more.\n\nEnable FanYun and switch to it, then try typing below.\n"));
        intro.setTextSize(15);
        root.addView(intro);

        // Both setup buttons use ClickAction kind 1 and differ only in the InputMethodLauncher
        // mode, 0 under the enable label and 1 under the switch label.
        root.addView(button(LocalizedStrings.translate("1. Enable FanYun in system settings"), new ClickAction(1, new InputMethodLauncher(this, 0))));
        root.addView(button(LocalizedStrings.translate("2. Switch to FanYun"), new ClickAction(1, new InputMethodLauncher(this, 1))));
        EditText tryOut = new EditText(this);
        tryOut.setHint(LocalizedStrings.translate("3. Type here to try it"));
        tryOut.setSingleLine(true);
        // Asks the keyboard for a send action, which SendOnEnter handles for this field.
        tryOut.setImeOptions(EditorInfo.IME_ACTION_SEND);
        tryOut.setOnEditorActionListener(new SendOnEnter(tryOut, this));
        root.addView(tryOut);
        root.addView(button(LocalizedStrings.translate("Privacy policy"), new ClickAction(0, this)));

        // The scroll view keeps the whole column reachable when the keyboard covers part of the
        // screen. fitsSystemWindows keeps it clear of the system bars.
        ScrollView sv = new ScrollView(this);
        sv.setFitsSystemWindows(true);
        sv.addView(root);
        setContentView(sv);
        // A missing key reads as false, so a fresh install shows the policy as soon as the screen
        // opens.
        if (!getSharedPreferences("ime", MODE_PRIVATE).getBoolean("privacyAccepted", false)) {
            showPrivacyPolicy(false);
        }
    }

    private Button button(String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * Shows the policy from assets/privacy.txt. Opened from its button it only has Close; on first
     * run it asks to agree (which stores the consent and starts the start-up task) or to decline
     * and exit, and can't be dismissed otherwise.
     */
    public final void showPrivacyPolicy(boolean fromButton) {
        String text;
        // try-with-resources closes the asset stream whether reading succeeds or fails.
        try (InputStream in = getAssets().open("privacy.txt")) {
            text = new String(ByteStreamsKt.readBytes(in), Charsets.UTF_8);
        } catch (IOException e) {
            // An unreadable asset still shows the dialog with this message, so the first-run
            // choice is always offered.
            text = LocalizedStrings.translate("Failed to load the privacy policy.");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(LocalizedStrings.translate("FanYun Privacy Policy")).setMessage(text);
        if (fromButton) {
            // A null listener just dismisses the dialog.
            builder.setPositiveButton(LocalizedStrings.translate("Close"), null);
        } else {
            // Not cancelable, so back and outside taps do nothing and the user must choose Agree
            // or Decline.
            builder.setCancelable(false)
                    .setPositiveButton(LocalizedStrings.translate("Agree"), new PrivacyDialogClick(this, 0))
                    .setNegativeButton(LocalizedStrings.translate("Decline & exit"), new PrivacyDialogClick(this, 1));
        }
        builder.show();
    }
}
