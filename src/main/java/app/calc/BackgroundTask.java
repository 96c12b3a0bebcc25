/*
 * Runs one of four background jobs on the FanYunIME service, picked by mode. Mode 0 reports loaded
 * rates to the service. Mode 1 compiles and installs the lexicon and the Wubi table. Mode 2
 * downloads the share image, and any other mode fetches exchange rates. Results reach the UI
 * thread by posting: mode 1 may post a DispatchRunnable to the keyboard view, mode 2 posts one to
 * the main looper, and the rate fetch posts a mode 0 BackgroundTask to the main looper after it
 * writes rates.json. Most steps catch their own failures and fall back; anything that escapes is
 * rethrown from run() unchanged.
 */
package app.calc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import com.drabero.fanyun.FanYunIME;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONObject;

import kotlin.Result;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class BackgroundTask implements Runnable {
    /**
     * The service whose files directory, preferences, input engine and status flags the modes read
     * and update.
     */
    public final FanYunIME ime;
    /**
     * Selects the job in run(): 0, 1 or 2, with every other value meaning the rate fetch.
     */
    public final int mode;

    public BackgroundTask(FanYunIME ime, int mode) {
        this.ime = ime;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    // The rate fetch below posts this mode to the main looper right after it
                    // refreshes rateCache.
                    ime.onRatesLoaded();
                    return;
                }
                case 1: {
                    // A dict.tsv found here is compiled and then removed. tsv is null when the
                    // file is absent, which skips both branches below.
                    File tsv = new File(ime.getFilesDir(), "dict.tsv");
                    if (!tsv.exists()) {
                        tsv = null;
                    }
                    InputController engine = ime.state;
                    // With a dictionary format version of 2 or lower, the pending TSV and any
                    // existing dict.bin are both discarded instead of compiled.
                    if (tsv != null && ime.dictFormatVersion() <= 2) {
                        tsv.delete();
                        new File(ime.getFilesDir(), "dict.bin").delete();
                    } else if (tsv != null) {
                        // Compile the user's tab-separated dictionary into dict.bin
                        Object converted;
                        try {
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(new FileInputStream(tsv), Charsets.UTF_8), 8192);
                            // initialOf of the engine's pinyin dictionary is passed to
                            // buildDictionary as a one-argument function.
                            PrefixTrie parsed = CalendarFormatter.buildDictionary(reader,
                                    new InitialLookup(1, engine.getPinyin(), PinyinDictionary.class, "initialOf",
                                            "initialOf(Ljava/lang/String;)Ljava/lang/String;", 0, 0));
                            FileOutputStream stream = new FileOutputStream(new File(ime.getFilesDir(), "dict.bin"));
                            // On a write failure the stream is closed with the exception attached,
                            // and the error is rethrown to the catch below. On success it is
                            // closed normally.
                            try {
                                CalendarFormatter.writeDictionary(parsed, stream);
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(stream, e);
                                throw e;
                            }
                            CloseableKt.closeFinally(stream, null);
                            // The TSV is deleted only after dict.bin has been fully written and
                            // closed.
                            converted = tsv.delete();
                        } catch (Throwable e) {
                            converted = new Result.Failure(e);
                        }
                        // When reading, parsing or writing fails, both files are removed, so a
                        // partly written dict.bin is never loaded.
                        if (converted instanceof Result.Failure) {
                            tsv.delete();
                            new File(ime.getFilesDir(), "dict.bin").delete();
                        }
                    }
                    Object loaded;
                    try {
                        loaded = FanYunIME.loadBinaryLexicon(ime);
                    } catch (Throwable e) {
                        loaded = new Result.Failure(e);
                    }
                    if (loaded instanceof Result.Failure) {
                        // A broken dict.bin is dropped and loading is tried once more
                        new File(ime.getFilesDir(), "dict.bin").delete();
                        Object retried;
                        try {
                            retried = FanYunIME.loadBinaryLexicon(ime);
                        } catch (Throwable e) {
                            retried = new Result.Failure(e);
                        }
                        // A second failure leaves loaded null, which sends control to the builtin
                        // lexicon below.
                        loaded = retried instanceof Result.Failure ? null : retried;
                    }
                    Predictor lexicon = (Predictor) loaded;
                    if (lexicon == null) {
                        Object fallback;
                        try {
                            fallback = ime.loadBuiltinLexicon();
                        } catch (Throwable e) {
                            fallback = new Result.Failure(e);
                        }
                        // If the builtin load fails too, lexicon stays null and the composer
                        // keeps its current lexicon.
                        lexicon = (PrefixTrie) (fallback instanceof Result.Failure ? null : fallback);
                    }
                    if (lexicon != null) {
                        View view = ime.keyboardView;
                        // With no keyboard view the composer is set from this thread. Otherwise
                        // the swap is posted to the view's thread through DispatchRunnable mode 3.
                        if (view == null) {
                            engine.getComposer().dictionary = lexicon;
                        } else {
                            view.post(new DispatchRunnable(ime, lexicon, 3));
                        }
                    }
                    Object wubi;
                    try {
                        // The Wubi table is read from the app's assets. If that fails, the engine
                        // is given a null table.
                        InputStream stream = ime.getAssets().open("wubi86.tsv");
                        wubi = ImeUtilsKt.readLexicon(new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192));
                    } catch (Throwable e) {
                        wubi = new Result.Failure(e);
                    }
                    engine.setWubiTable((PinyinTable) (wubi instanceof Result.Failure ? null : wubi));
                    // These calls run whether or not either lexicon load succeeded.
                    ime.refreshView();
                    ime.checkForUpdate();
                    // Promotions load unless the promotionsEnabled preference is false; it
                    // defaults to true.
                    if (ime.prefs().getBoolean("promotionsEnabled", true)) {
                        new ImeWorker(ime, 0).invoke();
                    }
                    return;
                }
                case 2: {
                    try {
                        // share.png is fetched from the base URL in the fanyun.share system
                        // property, or a built-in default, with 8-second connect and read
                        // timeouts.
                        URLConnection connection = new URL(System.getProperty("fanyun.share", "https://downloads.example") + "/keyboard/share.png").openConnection();
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        InputStream inputStream = connection.getInputStream();
                        byte[] bytes;
                        try {
                            bytes = ByteStreamsKt.readBytes(inputStream);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(inputStream, e);
                            throw e;
                        }
                        CloseableKt.closeFinally(inputStream, null);
                        // The bytes are saved to the files directory even when they do not decode
                        // as an image.
                        FilesKt.writeBytes(new File(ime.getFilesDir(), "share.png"), bytes);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // decodeByteArray returns null for data it cannot decode, and in that case
                        // nothing is posted.
                        if (bitmap != null) {
                            new Handler(ime.getMainLooper()).post(new DispatchRunnable(ime, bitmap, 0));
                        }
                    } catch (Throwable ignored) {
                    }
                    // Every failure above is swallowed, so the loading flag is cleared after a
                    // success, a failure, or data that gave no bitmap.
                    ime.shareQrLoading = false;
                    return;
                }
                default: {
                    // The first source that answers with usable rates wins
                    for (String url : FanYunIME.getRateUrls()) {
                        Object fetched;
                        try {
                            // Each source gets its own 8-second timeouts. A network, read or JSON
                            // parse failure makes fetched null, and the loop moves on to the next
                            // URL.
                            URLConnection connection = new URL(url).openConnection();
                            connection.setConnectTimeout(8000);
                            connection.setReadTimeout(8000);
                            InputStream inputStream = connection.getInputStream();
                            byte[] bytes;
                            try {
                                bytes = ByteStreamsKt.readBytes(inputStream);
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(inputStream, e);
                                throw e;
                            }
                            CloseableKt.closeFinally(inputStream, null);
                            fetched = new JSONObject(new String(bytes, Charsets.UTF_8));
                        } catch (Throwable e) {
                            fetched = new Result.Failure(e);
                        }
                        if (fetched instanceof Result.Failure) {
                            fetched = null;
                        }
                        JSONObject json = (JSONObject) fetched;
                        if (json == null) {
                            continue;
                        }
                        // The "cny" form is converted. Each code in currencyCodes is looked up as
                        // written and stored uppercased, and only positive values are kept. A
                        // missing code gives NaN from optDouble, which fails the test. Example:
                        // {"cny":{"usd":0.14}} becomes {"base":"CNY","rates":{"USD":0.14}}.
                        if (json.has("cny")) {
                            JSONObject cny = json.getJSONObject("cny");
                            JSONObject rates = new JSONObject();
                            for (String code : FanYunIME.currencyCodes) {
                                double value = cny.optDouble(code);
                                if (value > 0.0) {
                                    rates.put(code.toUpperCase(Locale.ROOT), value);
                                }
                            }
                            json = new JSONObject().put("base", "CNY").put("rates", rates);
                        } else if (!json.has("rates")) {
                            continue;
                        }
                        // t stores the fetch time in epoch milliseconds next to the rates.
                        json.put("t", System.currentTimeMillis());
                        File file = new File(ime.getFilesDir(), "rates.json");
                        FilesKt.writeBytes(file, json.toString().getBytes(Charsets.UTF_8));
                        // rateCache is rebuilt from the file just written before the mode 0 task
                        // is posted to the main thread.
                        ime.rateCache = ime.loadRates();
                        new Handler(ime.getMainLooper()).post(new BackgroundTask(ime, 0));
                        break;
                    }
                    // Cleared both after a successful source and when every source has failed.
                    ime.ratesFetching = false;
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Errors that no step catches end up here and are rethrown, such as a JSONException
            // from put or an IOException while writing rates.json.
            throw sneakyThrow(thrown);
        }
    }

    // Lets checked exceptions (e.g. from org.json) leave run() unchanged
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
