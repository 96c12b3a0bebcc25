/*
 * Callback object whose behaviour depends on mode. The no-argument invoke runs BackgroundTask(ime,
 * 2) on a new executor when host has no share QR and none is loading. The one-argument invoke
 * applies the promotions switch when mode is 0. Any other mode, including the 2 set by the
 * two-argument constructor, saves a background choice instead. Turning promotions off wipes ad
 * state in memory, preferences, files and the view; turning them on starts a worker thread.
 */
package app.calc;

import com.drabero.fanyun.FanYunIME;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public final class PromotionToggleTask extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Object, kotlin.Unit>, kotlin.jvm.functions.Function0<kotlin.Unit>
{
    public final int mode;
    public final FanYunIME ime;
    public final ImeKeyboardView host;

    public PromotionToggleTask(FanYunIME ime, ImeKeyboardView host, int mode)
    {
        // super(1) gives the Kotlin lambda base an arity of one.
        super(1);
        this.mode = mode;
        this.ime = ime;
        this.host = host;
    }

    @Override
    public kotlin.Unit invoke()
    {
        // The background load starts at most once and only after privacy is accepted. shareQrLoading
        // is set before submitting, so repeat calls skip it.
        if (host.getShareQr() == null)
        {
            FanYunIME ime = this.ime;
            if (!ime.shareQrLoading)
            {
                if (ime.prefs().getBoolean("privacyAccepted", false))
                {
                    ime.shareQrLoading = true;
                    // Each call that gets here creates its own single-thread executor.
                    Executors.newSingleThreadExecutor().execute(new BackgroundTask(ime, 2));
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public kotlin.Unit invoke(Object arg)
    {
        switch (mode)
        {
            case 0:
            {
                // arg must be a Boolean here and a Number in the default branch; other types throw
                // ClassCastException.
                boolean enabled = (Boolean) arg;
                ime.prefs().edit().putBoolean("promotionsEnabled", enabled).apply();
                if (!enabled)
                {
                    // Disabling clears each ad source in turn: the in-memory list, carousel key
                    // and cache, then the stored config, media files and per-item preference keys,
                    // and finally the view.
                    java.util.List<AdItem> empty = kotlin.collections.CollectionsKt.emptyList();
                    ime.adItems = empty;
                    ime.setLastCarouselKey(-1L);
                    ime.cache.clear();
                    ime.prefs().edit().remove("adcfg").apply();
                    File dir = new File(ime.getFilesDir(), "admedia");
                    dir.mkdirs();
                    // walk the ad media tree and delete every entry in it
                    kotlin.io.FileTreeWalk walk = kotlin.io.FilesKt.walkBottomUp(dir);
                    // Bottom-up order deletes a directory's contents before the directory itself,
                    // since File.delete fails on a non-empty directory.
                    java.util.Iterator<File> walker = walk.iterator();
                    boolean allDeleted = true;
                    while (walker.hasNext())
                    {
                        File entry = walker.next();
                        // An entry that is already gone counts as deleted.
                        allDeleted = (entry.delete() || !entry.exists()) && allDeleted;
                    }
                    new File(ime.getFilesDir(), "admedia.bin").delete();
                    // Matching keys are gathered first and removed afterwards, each removal with
                    // its own apply.
                    ArrayList<String> keys = new ArrayList<>();
                    for (String key : ime.prefs().getAll().keySet())
                    {
                        if (kotlin.text.StringsKt.startsWith(key, "admedia.key", false))
                        {
                            keys.add(key);
                        }
                    }
                    for (String key : keys)
                    {
                        ime.prefs().edit().remove(key).apply();
                    }
                    host.setAdCarousel(empty);
                    host.setPromotionText("");
                }
                else
                {
                    ImeWorker worker = new ImeWorker(ime, 0);
                    // Runs ImeWorker(ime, 0) on a newly started, non-daemon thread with default
                    // priority.
                    kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, worker);
                }
                return kotlin.Unit.INSTANCE;
            }
            default:
            {
                int index = ((Number) arg).intValue();
                // All three values go into one editor and one apply, so they are written together.
                ime.prefs().edit().putInt("bgidx", index).putInt("bgsave", host.getSavedBgIdx())
                        .putBoolean("bgv2", true).apply();
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    public PromotionToggleTask(ImeKeyboardView host, FanYunIME ime)
    {
        super(1);
        this.mode = 2;
        this.host = host;
        this.ime = ime;
    }
}
