/*
 * Wraps one FanYunIME service and a mode number as a Kotlin function object. The caller's arity
 * chooses which invoke runs. The no-argument form refreshes the view, starts the memo or
 * background-picker activity, opens the update page or the first ad URL, and otherwise offers a
 * share chooser. The one-argument form stores the passed value in the service's preferences under
 * a key chosen by mode, and two modes then reload the engine layout. The two-argument form always
 * saves the sound switch and sound style together.
 */
package app.calc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.drabero.fanyun.BgPickActivity;
import com.drabero.fanyun.FanYunIME;
import com.drabero.fanyun.MemoActivity;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * One lambda class for several callbacks, chosen by mode. invoke() covers 0–3, 13 and a share fallback.
 * invoke(value) writes settings for 4–20. invoke(first, second) stores the sound settings whatever the mode.
 */
public final class ImeActions extends Lambda<Unit> implements Function0<Unit>, Function1<Object, Unit>, Function2<Object, Object, Unit> {
    public final FanYunIME ime;
    /**
     * Selects the branch in invoke() and invoke(value); invoke(first, second) ignores it.
     */
    public final int mode;

    public ImeActions(FanYunIME ime, int mode) {
        super(1);
        this.mode = mode;
        this.ime = ime;
    }

    @Override
    public Unit invoke() {
        switch (mode) {
            case 0: { ime.refreshView(); return Unit.INSTANCE; }
            case 1: { Context context = ime;
                // FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a
                // service rather than from an activity.
                context.startActivity(new Intent(context, MemoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); return Unit.INSTANCE; }
            case 2: {
                // Nothing happens when no update info has been set.
                UpdateInfo updateInfo = ime.updateInfo;
                if (updateInfo != null) {
                    Object opened;
                    try {
                        Uri uri = Uri.parse(updateInfo.url);
                        ime.startActivity(new Intent("android.intent.action.VIEW", uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        opened = Unit.INSTANCE;
                    } catch (Throwable e) {
                        opened = new Result.Failure(e);
                    }
                    // If parse or startActivity throws, for example because no app handles the
                    // VIEW intent, a localized toast is shown and the exception goes no further.
                    if (opened instanceof Result.Failure) {
                        Toast.makeText(ime, ime.localize("无法打开升级页面", "Cannot open the update page"), Toast.LENGTH_SHORT).show();
                    }
                }
                return Unit.INSTANCE;
            }
            // With no ad items, null is passed to openUrl.
            case 3: { FanYunIME.openUrl(ime, ime.adItems.isEmpty() ? null : ime.adItems.get(0).url); return Unit.INSTANCE; }
            case 13: { Context context = ime;
                context.startActivity(new Intent(context, BgPickActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); return Unit.INSTANCE; }
            // Every mode that invoke() does not list opens a share chooser, and any failure is
            // swallowed.
            default: {
                try {
                    ime.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain")
                        .putExtra("android.intent.extra.SUBJECT", ime.localize("扇韵输入法", "FanYun Keyboard"))
                        .putExtra("android.intent.extra.TEXT", ime.localize("扇韵输入法：扇形布局的中文/英文输入法，离线不收集输入内容。\n"
                            + "https://downloads.example/keyboard",
                            "FanYun: a fan-shaped keyboard. Fully offline — it never collects what you type.\n"
                            + "https://downloads.example/keyboard")),
                        ime.localize("分享扇韵", "Share FanYun"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable ignored) {}
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public Unit invoke(Object first, Object second) {
        // first must be a Boolean and second a Number, or the casts throw ClassCastException.
        boolean on = ((Boolean) first).booleanValue();
        int style = ((Number) second).intValue();
        // Both keys go into one edit, so they are saved together by apply().
        ime.prefs().edit().putBoolean("soundOn", on).putInt("soundStyle", style).apply();
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke(Object value) {
        switch (mode) {
            case 4: { String url = (String) value;
                FanYunIME.openUrl(ime, url); return Unit.INSTANCE; }
            // Each of these modes stores the value under a single key. Int and float keys need a
            // Number, and flag keys need a Boolean, or the cast throws.
            case 5: { ime.prefs().edit().putInt("winh", ((Number) value).intValue()).apply(); return Unit.INSTANCE; }
            case 6: { ime.prefs().edit().putFloat("offY", ((Number) value).floatValue()).apply(); return Unit.INSTANCE; }
            case 7: { ime.prefs().edit().putFloat("offX", ((Number) value).floatValue()).apply(); return Unit.INSTANCE; }
            case 8: { ime.prefs().edit().putBoolean("left", ((Boolean) value).booleanValue()).apply(); return Unit.INSTANCE; }
            case 9: { ime.prefs().edit().putBoolean("chain", ((Boolean) value).booleanValue()).apply(); return Unit.INSTANCE; }
            case 10: { InputScheme s = (InputScheme) value;
                // The scheme is stored by ordinal, so reordering the InputScheme constants changes
                // what saved values mean.
                ime.prefs().edit().putInt("scheme", s.ordinal()).apply(); return Unit.INSTANCE; }
            case 11: { ime.prefs().edit().putInt("theme", ((Number) value).intValue()).apply(); return Unit.INSTANCE; }
            case 12: { ime.prefs().edit().putInt("depth", ((Number) value).intValue()).apply(); return Unit.INSTANCE; }
            case 15: { String code = (String) value;
                ime.prefs().edit().putString("lang", code).apply();
                // apply() updates the in-memory preferences at once, so reloadLayout already sees
                // the new language code.
                ime.state.reloadLayout(); return Unit.INSTANCE; }
            case 16: { ime.prefs().edit().putFloat("scale", ((Number) value).floatValue()).apply(); return Unit.INSTANCE; }
            case 17: { ime.prefs().edit().putFloat("scaleU", ((Number) value).floatValue()).apply(); return Unit.INSTANCE; }
            case 19: { ime.prefs().edit().putBoolean("fanShape", ((Boolean) value).booleanValue()).apply(); return Unit.INSTANCE; }
            case 20: { ime.prefs().edit().putBoolean("enQwerty", ((Boolean) value).booleanValue()).apply();
                ime.state.reloadLayout(); return Unit.INSTANCE; }
            // Modes not listed, including 14 and 18, store the value as the integer layoutMode.
            default: { ime.prefs().edit().putInt("layoutMode", ((Number) value).intValue()).apply(); return Unit.INSTANCE; }
        }
    }
}
