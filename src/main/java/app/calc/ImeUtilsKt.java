package app.calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IndexedValue;
import kotlin.collections.IndexingIterator;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.Result;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.functions.Function1;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.ranges.RangesKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class ImeUtilsKt {
    public static final String[] solarTerms = {"\u6625\u5206", "\u6e05\u660e", "\u8c37\u96e8", "\u7acb\u590f", "\u5c0f\u6ee1", "\u8292\u79cd", "\u590f\u81f3", "\u5c0f\u6691", "\u5927\u6691", "\u7acb\u79cb", "\u5904\u6691", "\u767d\u9732", "\u79cb\u5206", "\u5bd2\u9732", "\u971c\u964d", "\u7acb\u51ac", "\u5c0f\u96ea", "\u5927\u96ea", "\u51ac\u81f3", "\u5c0f\u5bd2", "\u5927\u5bd2", "\u7acb\u6625", "\u96e8\u6c34", "\u60ca\u86f0"};

    // Keeps, per word, the match that consumes the fewest input characters.
    public static final void putCandidate(String input, LinkedHashMap<String, WordMatch> map, String word, int consumed) {
        WordMatch wordMatch;
        if (word.length() == 0 || consumed <= 0 || consumed > input.length() || (wordMatch = map.get(word)) != null && consumed >= wordMatch.consumed) {
            return;
        }
        map.put(word, new WordMatch(word, consumed));
    }

    public static final int countSyllableOffset(String input, int consumedLetters) {
        int index = 0;
        int letters = 0;
        while (index < input.length() && letters < consumedLetters) {
            if (input.charAt(index) != '\'') {
                letters++;
            }
            index++;
        }
        while (index < input.length() && input.charAt(index) == '\'') {
            index++;
        }
        return index;
    }

    public static List buildCandidates(PinyinEngine engine, InputScheme scheme, String input, List segmentations,
            List enWords, PinyinTask onFirstSegments, int defaults) {
        EmptyList empty = EmptyList.INSTANCE;
        // Bits 0x10 and 0x20 select the defaults for the English words and the callback
        List englishWords;
        if ((defaults & 0x10) != 0) {
            englishWords = empty;
        } else {
            englishWords = enWords;
        }
        PinyinTask callback;
        if ((defaults & 0x20) != 0) {
            callback = null;
        } else {
            callback = onFirstSegments;
        }
        LinkedHashMap<String, WordMatch> matches = new LinkedHashMap<>();
        if (scheme != InputScheme.ABC && scheme != InputScheme.T9) {
            if (scheme == InputScheme.EN) {
                for (String word : (List<String>) englishWords) {
                    putCandidate(input, matches, word, input.length());
                }
            }
        } else {
            ArrayList perSegmentation = new ArrayList<>();
            boolean t9 = scheme == InputScheme.T9;
            int size = segmentations.size();
            for (int index = 0; index < size; index++) {
                List segs = (List) segmentations.get(index);
                if (!segs.isEmpty()) {
                    HashMap<String, Float> scores = new HashMap<>();
                    HashSet<String> fullMatches = new HashSet<>();
                    HashSet<String> completions = new HashSet<>();
                    if (t9 && engine != null) {
                        int prefixLength = Math.min(segs.size(), 8);
                        Predictor table;
                        while (true) {
                            table = (Predictor) engine.backend;
                            if (prefixLength <= 0) {
                                break;
                            }
                            String key = CollectionsKt.joinToString(segs.subList(0, prefixLength), " ", "", "", -1, "...", null);
                            String[] words = table.lookup(key);
                            float[] wordScores = table.scoresFor(key);
                            for (int k = 0; k < words.length; k++) {
                                if (k < wordScores.length) {
                                    scores.putIfAbsent(words[k], wordScores[k]);
                                }
                            }
                            if (prefixLength == segs.size()) {
                                CollectionsKt.addAll(fullMatches, words.length == 0 ? empty : ArraysKt.asIterable(words));
                            }
                            prefixLength--;
                        }
                        for (Pair pair : table.findCompletions(CollectionsKt.joinToString(segs, " ", "", "", -1, "...", null).concat(" "), 8, false)) {
                            String word = (String) pair.getFirst();
                            float score = ((Number) pair.getSecond()).floatValue();
                            completions.add(word);
                            scores.putIfAbsent(word, score);
                        }
                        for (Pair pair : (List<Pair>) engine.viterbiSegment(segs, 6, 1)) {
                            scores.putIfAbsent((String) pair.getFirst(), ((Number) pair.getSecond()).floatValue());
                        }
                    }
                    ArrayList<TextStyle> candidates = new ArrayList<>();
                    PhraseList conversion;
                    if (engine != null) {
                        conversion = engine.analyze(segs);
                    } else {
                        conversion = null;
                    }
                    Iterator iterator = segs.iterator();
                    int letters = 0;
                    while (iterator.hasNext()) {
                        letters += ((String) iterator.next()).length();
                    }
                    int consumed = countSyllableOffset(input, letters);
                    if (conversion != null) {
                        List phrases = conversion.longer;
                        if (phrases != null) {
                            CollectionsKt.addAll(completions, phrases);
                        }
                    }
                    if (segs.size() > 1 && conversion != null) {
                        Predictor table;
                        boolean wholeInputIsWord;
                        if (engine != null && (table = (Predictor) engine.backend) != null
                                && table.lookup(CollectionsKt.joinToString(segs, " ", "", "", -1, "...", null)).length != 0) {
                            wholeInputIsWord = true;
                        } else {
                            wholeInputIsWord = false;
                        }
                        List sentences = conversion.full;
                        for (String word : (List<String>) CollectionsKt.take(sentences, 1)) {
                            candidates.add(newCandidate(fullMatches, completions, scores, word, consumed));
                        }
                        List alternatives = conversion.rare;
                        if (wholeInputIsWord) {
                            for (String word : (List<String>) CollectionsKt.drop(sentences, 1)) {
                                candidates.add(newCandidate(fullMatches, completions, scores, word, consumed));
                            }
                            for (String word : (List<String>) alternatives) {
                                candidates.add(newCandidate(fullMatches, completions, scores, word, consumed));
                            }
                        }
                        for (String word : (List<String>) conversion.longer) {
                            candidates.add(newCandidate(fullMatches, completions, scores, word, consumed));
                        }
                        if (!wholeInputIsWord) {
                            for (String word : (List<String>) CollectionsKt.drop(sentences, 1)) {
                                candidates.add(newCandidate(fullMatches, completions, scores, word, consumed));
                            }
                        }
                        // Partial words cover one syllable per character
                        for (String word : (List<String>) conversion.shorter) {
                            Iterator partIterator = CollectionsKt.take(segs, word.length()).iterator();
                            int partLetters = 0;
                            while (partIterator.hasNext()) {
                                partLetters = ((String) partIterator.next()).length() + partLetters;
                            }
                            candidates.add(newCandidate(fullMatches, completions, scores, word, countSyllableOffset(input, partLetters)));
                        }
                        if (!wholeInputIsWord) {
                            for (String word : (List<String>) alternatives) {
                                candidates.add(newCandidate(fullMatches, completions, scores, word, consumed));
                            }
                        }
                    }
                    if (engine != null) {
                        Iterable prefixWords;
                        if (segs.isEmpty()) {
                            prefixWords = empty;
                        } else {
                            LinkedHashMap<String, PrefixWord> byWord = new LinkedHashMap<>();
                            if (segs.size() > 1) {
                                String best = engine.bestSegmentation(segs);
                                if (best != null) {
                                    byWord.put(best, new PrefixWord(best, segs.size()));
                                }
                            }
                            for (int count = Math.min(segs.size(), 8); count > 0; count--) {
                                String key = CollectionsKt.joinToString(segs.subList(0, count), " ", "", "", -1, "...", null);
                                for (String word : ((Predictor) engine.backend).lookup(key)) {
                                    if (byWord.size() >= 30) {
                                        break;
                                    }
                                    byWord.putIfAbsent(word, new PrefixWord(word, count));
                                }
                            }
                            if (byWord.isEmpty()) {
                                byWord.put((String) segs.get(0), new PrefixWord((String) segs.get(0), 1));
                            }
                            prefixWords = CollectionsKt.toList(byWord.values());
                        }
                        for (PrefixWord prefixWord : (Iterable<PrefixWord>) prefixWords) {
                            String word = prefixWord.word;
                            Iterator prefixIterator = CollectionsKt.take(segs, prefixWord.segmentCount).iterator();
                            int prefixLetters = 0;
                            while (prefixIterator.hasNext()) {
                                prefixLetters += ((String) prefixIterator.next()).length();
                            }
                            candidates.add(newCandidate(fullMatches, completions, scores, word, countSyllableOffset(input, prefixLetters)));
                        }
                    }
                    if (segs.size() == 1 && conversion != null) {
                        for (String word : (List<String>) conversion.longer) {
                            candidates.add(newCandidate(fullMatches, completions, scores, word, consumed));
                        }
                    }
                    perSegmentation.add(new Pair(segs, candidates));
                }
            }
            if (t9) {
                ArrayList flattened = new ArrayList<>();
                IndexingIterator indexed = new IndexingIterator(perSegmentation.iterator());
                while (indexed.hasNext()) {
                    IndexedValue indexedValue = (IndexedValue) indexed.next();
                    int segmentationIndex = indexedValue.getIndex();
                    Pair pair = (Pair) indexedValue.getValue();
                    for (TextStyle candidate : (List<TextStyle>) pair.getSecond()) {
                        flattened.add(new Triple(Integer.valueOf(segmentationIndex), pair.getFirst(), candidate));
                    }
                }
                // Group by consumed length, then emit full matches before the merged rest
                LinkedHashMap byConsumed = new LinkedHashMap<>();
                for (Object item : flattened) {
                    Integer key = ((TextStyle) ((Triple) item).getThird()).consumed;
                    Object group = byConsumed.get(key);
                    if (group == null) {
                        group = new ArrayList<>();
                        byConsumed.put(key, group);
                    }
                    ((List) group).add(item);
                }
                TreeMap ordered = new TreeMap<>(ComparisonsKt.reverseOrder());
                ordered.putAll(byConsumed);
                boolean first = true;
                for (Map.Entry entry : (Set<Map.Entry>) ordered.entrySet()) {
                    Iterable group = (List) entry.getValue();
                    ArrayList full = new ArrayList<>();
                    for (Object item : group) {
                        if (((TextStyle) ((Triple) item).getThird()).fullMatch) {
                            full.add(item);
                        }
                    }
                    for (Triple triple : (List<Triple>) CollectionsKt.sortedWith(full, new KindComparator(1))) {
                        if (first) {
                            if (callback != null) {
                                callback.invoke(triple.getSecond());
                            }
                            first = false;
                        }
                        TextStyle candidate = (TextStyle) triple.getThird();
                        putCandidate(input, matches, candidate.text, candidate.consumed);
                    }
                    ArrayList completionGroup = new ArrayList<>();
                    for (Object item : group) {
                        TextStyle candidate = (TextStyle) ((Triple) item).getThird();
                        if (!candidate.fullMatch && candidate.completion) {
                            completionGroup.add(item);
                        }
                    }
                    List sortedCompletions = CollectionsKt.sortedWith(completionGroup, new KindComparator(2));
                    ArrayList rest = new ArrayList<>();
                    for (Object item : group) {
                        TextStyle candidate = (TextStyle) ((Triple) item).getThird();
                        if (!candidate.fullMatch && !candidate.completion) {
                            rest.add(item);
                        }
                    }
                    Function1[] selectors = {PinyinFunction.ENTRY_KEY, PinyinFunction.NEGATED_SCORE};
                    List sortedRest = CollectionsKt.sortedWith(rest, ComparisonsKt.compareBy(selectors));
                    int completionIndex = 0;
                    int restIndex = 0;
                    while (completionIndex < sortedCompletions.size() || restIndex < sortedRest.size()) {
                        Triple next;
                        if (completionIndex < sortedCompletions.size()
                                && (restIndex >= sortedRest.size()
                                || ((TextStyle) ((Triple) sortedCompletions.get(completionIndex)).getThird()).score
                                >= ((TextStyle) ((Triple) sortedRest.get(restIndex)).getThird()).score)) {
                            next = (Triple) sortedCompletions.get(completionIndex);
                            completionIndex++;
                        } else {
                            next = (Triple) sortedRest.get(restIndex);
                            restIndex++;
                        }
                        if (first) {
                            if (callback != null) {
                                callback.invoke(next.getSecond());
                            }
                            first = false;
                        }
                        TextStyle candidate = (TextStyle) next.getThird();
                        putCandidate(input, matches, candidate.text, candidate.consumed);
                    }
                }
            } else {
                Iterator iterator = perSegmentation.iterator();
                while (iterator.hasNext()) {
                    for (TextStyle candidate : (List<TextStyle>) ((Pair) iterator.next()).getSecond()) {
                        putCandidate(input, matches, candidate.text, candidate.consumed);
                    }
                }
            }
        }
        return CollectionsKt.toList(matches.values());
    }

    public static final TextStyle newCandidate(HashSet<String> fullMatches, HashSet<String> completions, HashMap<String, Float> scores, String word, int consumed) {
        Float score = scores.get(word);
        return new TextStyle(word, consumed, (score == null ? Float.valueOf(Float.NEGATIVE_INFINITY) : score).floatValue(), fullMatches.contains(word), completions.contains(word));
    }

    public static List parseAnniversaries(String json) {
        Object result;
        try {
            JSONArray array = new JSONArray(json);
            IntRange range = RangesKt.until(0, Math.min(array.length(), 200));
            ArrayList parsed = new ArrayList<>();
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                JSONObject object = array.optJSONObject(iterator.nextInt());
                Anniversary anniversary = null;
                if (object != null) {
                    AnniversaryKind kind = null;
                    for (AnniversaryKind candidate : AnniversaryKind.values()) {
                        if (Intrinsics.areEqual(candidate.name(), object.optString("kind"))) {
                            kind = candidate;
                            break;
                        }
                    }
                    if (kind != null) {
                        String id = object.optString("id");
                        String title = object.optString("title");
                        int year = object.optInt("year");
                        int month = object.optInt("month");
                        int day = object.optInt("day");
                        Anniversary candidate = new Anniversary(id, title, year, month, day, kind);
                        if (candidate.isValid()) {
                            anniversary = candidate;
                        }
                    }
                }
                if (anniversary != null) {
                    parsed.add(anniversary);
                }
            }
            // Drop later entries that repeat an id
            HashSet seenIds = new HashSet<>();
            ArrayList unique = new ArrayList<>();
            result = unique;
            for (Object item : parsed) {
                if (seenIds.add(((Anniversary) item).id)) {
                    unique.add(item);
                }
            }
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        return (List) (result instanceof Result.Failure ? EmptyList.INSTANCE : result);
    }

    public static void drawMotif(Canvas canvas, float width, float height, int seed, Motif motif) {
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        Random random = new Random(seed * 31L);
        boolean night = motif == Motif.MOON || motif == Motif.SPACE || random.nextInt(4) == 0;
        float topHueRandom = random.nextFloat();
        float topHue;
        float topHueBase;
        if (night) {
            topHue = topHueRandom * 30.0f;
            topHueBase = 218.0f;
        } else {
            topHue = topHueRandom * 160.0f;
            topHueBase = 185.0f;
        }
        int topColor = Color.HSVToColor(new float[]{topHue + topHueBase, night ? 0.45f : random.nextFloat() * 0.3f + 0.3f,
                night ? 0.16f : random.nextFloat() * 0.14f + 0.82f});
        float bottomHueRandom = random.nextFloat();
        float bottomHue;
        float bottomHueBase;
        if (night) {
            bottomHue = bottomHueRandom * 40.0f;
            bottomHueBase = 230.0f;
        } else {
            bottomHue = bottomHueRandom * 340.0f;
            bottomHueBase = 15.0f;
        }
        int bottomColor = Color.HSVToColor(new float[]{bottomHue + bottomHueBase, night ? 0.5f : random.nextFloat() * 0.35f + 0.35f,
                night ? 0.32f : random.nextFloat() * 0.2f + 0.62f});
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, height, topColor, bottomColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0f, 0.0f, width, height, paint);
        paint.setShader(null);
        float radiusBase = motif == Motif.MOON ? 0.24f : 0.1f;
        float radius = (random.nextFloat() * 0.1f + radiusBase) * height;
        float sunX = (random.nextFloat() * 0.7f + 0.15f) * width;
        float sunY = (random.nextFloat() * 0.3f + 0.12f) * height;
        int sunColor;
        if (night) {
            sunColor = -791078;
        } else {
            sunColor = Color.HSVToColor(new float[]{random.nextFloat() * 20.0f + 30.0f, 0.55f, 1.0f});
        }
        float glowRadius = radius * 2.4f;
        paint.setShader(new RadialGradient(sunX, sunY, glowRadius, sunColor, sunColor & 0xffffff, Shader.TileMode.CLAMP));
        canvas.drawCircle(sunX, sunY, glowRadius, paint);
        paint.setShader(null);
        paint.setColor(sunColor);
        canvas.drawCircle(sunX, sunY, radius, paint);
        if (night) {
            // Moon craters and stars
            paint.setColor(sunColor & 0x22ffffff);
            float craterOffset = radius * 0.3f;
            canvas.drawCircle(sunX - craterOffset, sunY - radius * 0.2f, radius * 0.22f, paint);
            canvas.drawCircle(radius * 0.25f + sunX, sunY + craterOffset, radius * 0.14f, paint);
            paint.setColor(-1073741825);
            int starCount = random.nextInt(15) + 18;
            for (int star = 0; star < starCount; star++) {
                canvas.drawCircle(random.nextFloat() * width, random.nextFloat() * height * 0.6f,
                        random.nextFloat() * 1.6f + 1.0f, paint);
            }
        }
        // Three layers of hills
        for (int layer = 0; layer < 3; layer++) {
            float layerIndex = layer;
            float depth = layerIndex / (3 - 1.0f);
            float baseY = (random.nextFloat() * 0.06f + (layerIndex * 0.15f + 0.55f)) * height;
            float amplitude = (random.nextFloat() * 0.05f + (0.1f - 0.03f * layerIndex)) * height;
            float hueRandom = random.nextFloat();
            float hue;
            float hueBase;
            if (night) {
                hue = hueRandom * 30.0f;
                hueBase = 215.0f;
            } else {
                hue = hueRandom * 160.0f;
                hueBase = 95.0f;
            }
            float saturation = night ? 0.4f : depth * 0.15f + 0.35f;
            float valueBase = night ? 0.25f : 0.42f;
            float value = depth * 0.25f + valueBase;
            paint.setColor(Color.HSVToColor(new float[]{hue + hueBase, saturation, value}));
            Path path = new Path();
            path.moveTo(0.0f, height);
            for (float x = 0.0f; x <= width + 1.0f; x += width / 24) {
                path.lineTo(x,
                        baseY - (float) Math.sin(x / width * 3.141592653589793 * (layerIndex + 1.5f)
                        + random.nextFloat() * 0.02f) * amplitude - random.nextFloat() * amplitude * 0.15f);
            }
            path.lineTo(width, height);
            path.close();
            canvas.drawPath(path, paint);
        }
        // Motif-specific decoration, keyed by the enum ordinal
        switch (motif.ordinal()) {
            case 1: {
                int lanternCount = random.nextInt(3) + 3;
                for (int n = 0; n < lanternCount; n++) {
                    float x = (random.nextFloat() * 0.08f + (n * 0.16f + 0.12f)) * width;
                    float y = (random.nextFloat() * 0.18f + 0.1f) * height;
                    float size = (random.nextFloat() * 0.18f + 0.3f) * radius;
                    paint.setColor(-5692);
                    paint.setAlpha(48);
                    canvas.drawCircle(x, y, 2.2f * size, paint);
                    paint.setAlpha(255);
                    paint.setColor(-2055378);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(size * 0.08f);
                    float halfHeight = size * 0.9f;
                    float top = y - halfHeight;
                    canvas.drawLine(x, 0.0f, x, top, paint);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(-2604229);
                    canvas.drawOval(new RectF(x - size, top, x + size, y + halfHeight), paint);
                    paint.setColor(-5692);
                    float capHalfWidth = size * 0.45f;
                    float capOuter = size * 1.08f;
                    float capInner = size * 0.85f;
                    float capLeft = x - capHalfWidth;
                    float capRight = x + capHalfWidth;
                    canvas.drawRect(capLeft, y - capOuter, capRight, y - capInner, paint);
                    float bottom = y + capOuter;
                    canvas.drawRect(capLeft, y + capInner, capRight, bottom, paint);
                    paint.setStrokeWidth(size * 0.06f);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(x, bottom, x, size * 1.5f + y, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                break;
            }
            case 3:
                paint.setColor(-285212673);
                for (int n = 0; n < 60; n++) {
                    canvas.drawCircle(random.nextFloat() * width, random.nextFloat() * height,
                            random.nextFloat() * 2.6f + 1.2f, paint);
                }
                break;
            case 4:
                paint.setColor(-638410567);
                for (int n = 0; n < 40; n++) {
                    canvas.drawCircle(random.nextFloat() * width, random.nextFloat() * height * 0.7f + height * 0.3f,
                            random.nextFloat() * 2.6f + 1.6f, paint);
                }
                break;
            case 5:
                for (int n = 0; n < 36; n++) {
                    paint.setColor(n % 2 == 0 ? -857700822 : -859809250);
                    float x = random.nextFloat() * width;
                    float y = random.nextFloat() * height * 0.8f + height * 0.2f;
                    canvas.drawOval(new RectF(x, y, random.nextFloat() * 5.0f + (x + 5.0f),
                            random.nextFloat() * 3.0f + (y + 3.0f)), paint);
                }
                break;
            case 6: {
                canvas.save();
                float centerY = height * 0.48f;
                canvas.translate(width * 0.5f, centerY);
                paint.setColor(-662611);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(height * 0.025f);
                for (int n = 0; n < 3; n++) {
                    canvas.save();
                    canvas.rotate(n * 60.0f);
                    canvas.drawOval(new RectF(-height * 0.48f, -height * 0.18f, centerY, height * 0.18f), paint);
                    canvas.restore();
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(0.0f, 0.0f, height * 0.07f, paint);
                canvas.restore();
                break;
            }
            case 7: {
                paint.setColor(-4675);
                for (int n = 0; n < 18; n++) {
                    canvas.drawCircle(random.nextFloat() * width, random.nextFloat() * height * 0.7f, 0.012f * height,
                            paint);
                }
                paint.setColor(-4466446);
                float planetX = 0.54f * width;
                canvas.drawCircle(planetX, height * 0.42f, height * 0.2f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(height * 0.025f);
                paint.setColor(-863085);
                float ringHalfWidth = 0.36f * height;
                canvas.drawOval(new RectF(planetX - ringHalfWidth, height * 0.33f, planetX + ringHalfWidth, 0.51f * height), paint);
                paint.setStyle(Paint.Style.FILL);
                break;
            }
            case 8: {
                Path leaf = new Path();
                float centerX = width * 0.5f;
                leaf.moveTo(centerX, 0.78f * height);
                float left = 0.26f * width;
                float lower = 0.61f * height;
                leaf.lineTo(left, lower);
                float top = height * 0.18f;
                leaf.lineTo(left, top);
                float notch = height * 0.33f;
                leaf.lineTo(centerX, notch);
                float right = 0.74f * width;
                leaf.lineTo(right, top);
                leaf.lineTo(right, lower);
                leaf.close();
                paint.setColor(-463410);
                canvas.drawPath(leaf, paint);
                paint.setColor(-7375781);
                paint.setStrokeWidth(height * 0.025f);
                canvas.drawLine(centerX, notch, centerX, height * 0.77f, paint);
                for (int n = 0; n < 3; n++) {
                    float veinTop = (n * 0.09f + 0.33f) * height;
                    float veinBottom = height * 0.09f + veinTop;
                    canvas.drawLine(width * 0.3f, veinTop, width * 0.45f, veinBottom, paint);
                    canvas.drawLine(width * 0.55f, veinBottom, width * 0.7f, veinTop, paint);
                }
                break;
            }
            case 9: {
                paint.setColor(-993370);
                float base = height * 0.67f;
                canvas.drawRect(width * 0.34f, height * 0.14f, width * 0.66f, base, paint);
                paint.setColor(-10006453);
                canvas.drawRect(width * 0.43f, height * 0.27f, width * 0.57f, base, paint);
                for (int n = 0; n < 4; n++) {
                    paint.setColor(n % 2 == 0 ? -2705275 : -1586793);
                    float step = n;
                    float inset = 0.045f * step;
                    float drop = step * 0.065f;
                    canvas.drawRect((0.37f - inset) * width, (0.65f + drop) * height, (inset + 0.63f) * width,
                            (drop + 0.72f) * height, paint);
                }
                break;
            }
            case 10:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(0.028f * height);
                for (int n = 0; n < 5; n++) {
                    float step = n;
                    paint.setColor(Color.HSVToColor(new float[]{58.0f * step, 0.38f, 1.0f}));
                    Path ribbon = new Path();
                    ribbon.moveTo(width * 0.08f, (step * 0.06f + 0.2f) * height);
                    ribbon.cubicTo(width * 0.35f, height * 0.95f, width * 0.62f, -height * 0.12f, width * 0.91f,
                            (step * 0.07f + 0.34f) * height);
                    canvas.drawPath(ribbon, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                break;
            default:
                break;
        }
        paint.setColor(Color.HSVToColor(new float[]{0.0f, 0.0f, night ? 0.08f : 1.0f}));
        paint.setAlpha(night ? 61 : 46);
        canvas.drawRect(0.0f, 0.0f, width, height, paint);
        paint.setAlpha(255);
    }

    public static ArrayList groupByInitial(ArrayList labels) {
        LinkedHashMap groups = new LinkedHashMap();
        for (Object item : labels) {
            Label label = (Label) item;
            CharSequence text = label.text;
            if (text.length() == 0) {
                throw new NoSuchElementException("Char sequence is empty.");
            }
            char c = text.charAt(0);
            // u-umlaut is typed as v
            if (c == '\u00fc') {
                c = 'v';
            }
            Character ch = c;
            Object group = groups.get(ch);
            if (group == null) {
                group = new ArrayList();
                groups.put(ch, group);
            }
            ((List) group).add(item);
        }
        Iterable sortedGroups = CollectionsKt.sortedWith(groups.entrySet(), new KindComparator(12));
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedGroups, 10));
        for (Map.Entry entry : (Iterable<Map.Entry>) sortedGroups) {
            result.add((List) entry.getValue());
        }
        return result;
    }

    public static Typeface getTypeface() {
        return (Typeface) AppResources.TYPEFACE.getValue();
    }

    public static WordIndex readDictionary(BufferedReader reader) {
        HashMap map = new HashMap<>(20000);
        TextStreamsKt.forEachLine(reader, new LineParser(map, 0));
        Set entries = map.entrySet();
        Iterable sortedEntries = CollectionsKt.sortedWith(entries, new KindComparator(13));
        ArrayList words = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedEntries, 10));
        for (Map.Entry entry : (Iterable<Map.Entry>) sortedEntries) {
            words.add((String) entry.getKey());
        }
        return new WordIndex(CollectionsKt.sorted(words), map);
    }

    public static PinyinData readBigrams(BufferedReader reader) {
        HashMap map = new HashMap<>();
        TextStreamsKt.forEachLine(reader, new LineParser(map, 1));
        LinkedHashMap followers = new LinkedHashMap<>(MapsKt.mapCapacity(map.size()));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object key = entry.getKey();
            Iterable sortedPairs = CollectionsKt.sortedWith((List) entry.getValue(), new KindComparator(18));
            ArrayList words = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedPairs, 10));
            for (Pair pair : (Iterable<Pair>) sortedPairs) {
                words.add((String) pair.getFirst());
            }
            followers.put(key, words);
        }
        // Pair scores keyed by "first\u0001second"
        HashMap pairScores = new HashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            for (Pair pair : (List<Pair>) entry.getValue()) {
                String next = (String) pair.getFirst();
                Double score = ((Number) pair.getSecond()).doubleValue();
                pairScores.put(new StringBuilder().append(key).append("\u0001").append(next).toString(), score);
            }
        }
        List keys = CollectionsKt.sorted(map.keySet());
        return new PinyinData(keys, followers, pairScores);
    }

    public static PinyinTable readLexicon(BufferedReader reader) {
        HashMap map = new HashMap<>();
        TextStreamsKt.forEachLine(reader, new LineParser(map, 2));
        List keys = CollectionsKt.sorted(map.keySet());
        String[] keyArray = (String[]) keys.toArray(new String[0]);
        ArrayList wordLists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(keys, 10));
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            Object entries = map.get((String) iterator.next());
            Iterable sortedPairs = CollectionsKt.sortedWith((Iterable) entries, new KindComparator(26));
            ArrayList words = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedPairs, 10));
            for (Pair pair : (Iterable<Pair>) sortedPairs) {
                words.add((String) pair.getFirst());
            }
            wordLists.add((String[]) words.toArray(new String[0]));
        }
        String[][] wordArrays = (String[][]) wordLists.toArray(new String[0][]);
        ArrayList scoreLists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(keys, 10));
        Iterator scoreIterator = keys.iterator();
        while (scoreIterator.hasNext()) {
            Object entries = map.get((String) scoreIterator.next());
            Iterable sortedPairs = CollectionsKt.sortedWith((Iterable) entries, new KindComparator(27));
            ArrayList scores = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedPairs, 10));
            for (Pair pair : (Iterable<Pair>) sortedPairs) {
                scores.add(Float.valueOf(((Number) pair.getSecond()).floatValue()));
            }
            scoreLists.add(CollectionsKt.toFloatArray(scores));
        }
        float[][] scoreArrays = (float[][]) scoreLists.toArray(new float[0][]);
        return new PinyinTable(keyArray, wordArrays);
    }

    public static float edgeFalloff(float position, float offset, float width, float height) {
        if (width <= 0.0f || height <= 0.0f) {
            return 0.0f;
        }
        float margin = Math.min(width, height) * 0.2f;
        return (RangesKt.coerceIn(position, margin - width, height - margin) - offset) / height;
    }

    public static List loadMemos(SharedPreferences preferences) {
        Object result;
        try {
            JSONArray array = new JSONArray(preferences.getString("memos", "[]"));
            IntRange range = RangesKt.until(0, array.length());
            ArrayList memos = new ArrayList<>();
            result = memos;
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                String memo = array.optString(iterator.nextInt());
                if (StringsKt.isBlank(memo)) {
                    memo = null;
                }
                if (memo != null) {
                    memos.add(memo);
                }
            }
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        return (List) ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null ? EmptyList.INSTANCE : result);
    }

    public static final UpdateInfo parseUpdateInfo(JSONObject object) throws IOException {
        long versionCode = object.optLong("versionCode");
        UpdateInfo updateInfo = null;
        if (versionCode <= 13L) {
            return null;
        }
        String apkUrl = StringsKt.trim(object.optString("apkUrl")).toString();
        Object parsed;
        try {
            parsed = new URI(apkUrl);
        } catch (Throwable e) {
            parsed = new Result.Failure(e);
        }
        URI uri = (URI) (parsed instanceof Result.Failure ? null : parsed);
        if (uri == null) {
            return null;
        }
        // Only plain https links with a host and no user info are accepted
        if (Intrinsics.areEqual(uri.getScheme(), "https")) {
            String host = uri.getHost();
            if (host != null && !StringsKt.isBlank(host) && uri.getUserInfo() == null) {
                String versionName = object.optString("versionName");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < versionName.length(); i++) {
                    char c = versionName.charAt(i);
                    if (!Character.isISOControl(c)) {
                        builder.append(c);
                    }
                }
                String shortName = StringsKt.take(StringsKt.trim(builder.toString()).toString(), 40);
                String displayName = StringsKt.isBlank(shortName) ? String.valueOf(versionCode) : shortName;
                updateInfo = new UpdateInfo(versionCode, displayName, apkUrl);
            }
        }
        return updateInfo;
    }

    public static void saveAnniversaries(Context context, ArrayList<Anniversary> list) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        if (list.size() <= 200) {
            boolean allValid = true;
            if (!list.isEmpty()) {
                Iterator<Anniversary> it = list.iterator();
                while (it.hasNext()) {
                    if (!it.next().isValid()) {
                        allValid = false;
                        break;
                    }
                }
            }
            if (!allValid) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            for (Anniversary anniversary : list) {
                array.put(new JSONObject().put("id", anniversary.id).put("title", anniversary.title).put("year", anniversary.year).put("month", anniversary.month).put("day", anniversary.day).put("kind", anniversary.kind.name()));
            }
            String json = array.toString();
            byte[] bytes = json.getBytes(Charsets.UTF_8);
            AtomicFile atomicFile = new AtomicFile(new File(context.getNoBackupFilesDir(), "anniversaries.json"));
            FileOutputStream stream = atomicFile.startWrite();
            try {
                stream.write(bytes);
                atomicFile.finishWrite(stream);
            } catch (Exception e) {
                atomicFile.failWrite(stream);
                throw e;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("ime", Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong("anniversary_revision", Math.max(System.currentTimeMillis(), sharedPreferences.getLong("anniversary_revision", 0L) + 1L)).apply();
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public static int yearDayKey(long millis, TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTimeInMillis(millis);
        return (calendar.get(Calendar.YEAR) * 1000) + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static double sunLongitude(long millis) {
        // Julian centuries since J2000
        double centuries = ((millis + 69184L) / 8.64E07 + 2.4405875E06 - 2.451545E06) / 36525.0;
        double anomaly = Math.toRadians(35999.05029 * centuries + 357.52911 - 0.0001537 * centuries * centuries);
        double firstTerm = Math.sin(anomaly) * (1.914602 - 0.004817 * centuries - 1.4e-05 * centuries * centuries);
        double center = Math.sin(2 * anomaly) * (0.019993 - 0.000101 * centuries) + firstTerm;
        double longitude = Math.sin(3 * anomaly) * 0.000289 + center + (0.0003032 * centuries * centuries + (36000.76983 * centuries + 280.46646))
                - 0.00569 - Math.sin(Math.toRadians(125.04 - centuries * 1934.136)) * 0.00478;
        double fullCircle = 360;
        return (longitude % fullCircle + fullCircle) % fullCircle;
    }

    // Returns the solar term that begins on the given day, or null.
    public static String solarTermName(long millis, TimeZone timeZone) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar(timeZone);
        gregorianCalendar.setTimeInMillis(millis);
        if (1900 > gregorianCalendar.get(Calendar.YEAR) || 2100 < gregorianCalendar.get(Calendar.YEAR)) {
            return null;
        }
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
        gregorianCalendar.set(Calendar.MINUTE, 0);
        gregorianCalendar.set(Calendar.SECOND, 0);
        gregorianCalendar.set(Calendar.MILLISECOND, 0);
        int termToday = (int) Math.floor(sunLongitude(gregorianCalendar.getTimeInMillis()) / 15);
        gregorianCalendar.add(Calendar.DATE, 1);
        int termTomorrow = (int) Math.floor(sunLongitude(gregorianCalendar.getTimeInMillis()) / 15);
        if (termToday == termTomorrow) {
            return null;
        }
        return solarTerms[termTomorrow];
    }

    public static List filterKeysByPrefix(PinyinDictionary pinyinDictionary, String prefix) {
        Set keys = pinyinDictionary.syllableFrequencies.getValue().keySet();
        Sequence keySequence = CollectionsKt.asSequence(keys);
        PinyinTask matchesPrefix = new PinyinTask(0, prefix);
        Sequence filtered = SequencesKt.filter(keySequence, (Function1) matchesPrefix);
        KeyExpander expander = new KeyExpander(pinyinDictionary, 0);
        Sequence mapped = SequencesKt.map(filtered, expander);
        Iterator iterator = SequencesKt.flattenSequenceOfIterable(mapped).iterator();
        List result;
        if (!iterator.hasNext()) {
            result = EmptyList.INSTANCE;
        } else {
            Object item = iterator.next();
            if (iterator.hasNext()) {
                ArrayList list = new ArrayList<>();
                while (true) {
                    list.add(item);
                    if (!iterator.hasNext()) {
                        return list;
                    }
                    item = iterator.next();
                }
            }
            result = CollectionsKt.listOf(item);
        }
        return result;
    }
}
