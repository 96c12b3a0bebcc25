/*
 * Maps English UI text to Japanese for the keyboard's onboarding, privacy, settings, memo,
 * gesture, tip, update and feedback screens. translate first looks the whole string up in
 * TRANSLATIONS. Only on a miss does it rewrite at most one leading fragment from PREFIX_RULES and
 * then any trailing fragment from SUFFIX_RULES, leaving the text between them in English. The
 * three tables are built once when the class initialises, and the shown code never changes them,
 * so translate keeps no state between calls. A string that nothing matches comes back unchanged.
 */
package app.calc;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Map;

/**
 * Static English-key -> Japanese translation table for IME UI.
 *
 * <p>Lookup is by exact English string; misses fall back to the original.
 * {@link #translate(String)} also handles a few dynamic prefixes and suffixes.</p>
 */
public abstract class LocalizedStrings {
  /**
   * Built with Kotlin's mapOf, which keeps the pairs in insertion order. Keys are matched exactly
   * and case-sensitively, so "Off" and "off" each need their own entry. Keys that end in a space
   * or colon, such as "Version " and "Sent: ", match only when the caller passes that trailing
   * text as well. An exact hit here takes priority over the prefix and suffix rules, which is why
   * the bare "New version " resolves through this table even though the same text is also a prefix
   * rule.
   */
  public static final Map<String, String> TRANSLATIONS = MapsKt.mapOf(new Pair[]{
  // Onboarding and privacy policy
  new Pair("1. Enable FanYun in system settings",
                          "1. システム設定で扇韵を有効化"),
  new Pair("2. Switch to FanYun",
                          "2. 扇韵に切り替え"),
  new Pair("3. Type here to try it",
                          "3. ここに入力して試す"),
  new Pair("FanYun is an offline fan-shaped keyboard. Tap letters on the fan to type; a ring of word suggestions arcs above it — tap or swipe it to pick. The bottom row switches to digits, symbols and emoji; the side column has enter, shift, paste and more.\n\nEnable FanYun and switch to it, then try typing below.\n",
                          "扇韵はオフラインの扇形キーボードです。扇の外側で子音、内側でかなを選んで入力し、上部の候補リングから漢字や単語を選びます。下段で数字・記号・絵文字に切り替えられます。\n\n扇韵を有効化して切り替え、下で試し打ちしてください。\n"),
  new Pair("FanYun Keyboard",
                          "扇韵キーボード"),
  new Pair("FanYun",
                          "扇韵"),
  new Pair("FanYun IME",
                          "扇韵入力"),
  new Pair("Privacy policy",
                          "プライバシーポリシー"),
  new Pair("FanYun Privacy Policy",
                          "扇韵 プライバシーポリシー"),
  new Pair("Agree",
                          "同意する"),
  new Pair("Decline & exit",
                          "同意しない・終了"),
  new Pair("Failed to load the privacy policy.",
                          "プライバシーポリシーを読み込めませんでした。"),

  // Update dialog
  new Pair("An update is available",
                          "新しいバージョンがあります"),
  new Pair("New version ",
                          "新バージョン "),
  new Pair("Download",
                          "ダウンロード"),
  new Pair("Later",
                          "あとで"),
  new Pair("Close",
                          "閉じる"),

  // Settings
  new Pair("Sent: ",
                          "送信済み: "),
  new Pair("Version ",
                          "バージョン "),
  new Pair("Settings",
                          "設定"),
  new Pair("Appearance",
                          "外観"),
  new Pair("Input",
                          "入力"),
  new Pair("Theme",
                          "テーマ"),
  new Pair("Backdrop",
                          "背景"),
  new Pair("My photo",
                          "自分の写真"),
  new Pair("Blur",
                          "ぼかし"),
  new Pair("Dim",
                          "暗くする"),
  new Pair("None",
                          "なし"),
  new Pair("On",
                          "オン"),
  new Pair("Off",
                          "オフ"),
  new Pair("off",
                          "オフ"),
  new Pair("daily",
                          "毎日"),
  new Pair("photo",
                          "写真"),
  new Pair("3D keys",
                          "立体キー"),
  new Pair("Key sound",
                          "キー音"),
  new Pair("Keyboard order",
                          "キーの並び"),
  new Pair("Language",
                          "言語"),
  new Pair("Hand",
                          "利き手"),
  new Pair("Left",
                          "左手"),
  new Pair("Right",
                          "右手"),
  new Pair("Fan shape",
                          "キーボードの形"),
  new Pair("Fan",
                          "扇形"),
  new Pair("Circle",
                          "円形"),
  new Pair("Phrases",
                          "定型文"),
  new Pair("Anniversaries",
                          "記念日"),
  new Pair("Alphabetical",
                          "ABC順"),
  new Pair("System",
                          "システム"),

  new Pair("Recommended: auto blur + scrim",
                          "おすすめ：自動ぼかし＋暗幕"),
  new Pair("Recommended",
                          "おすすめ"),
  new Pair("About",
                          "このアプリについて"),
  new Pair("Help",
                          "ヘルプ"),
  new Pair("Gestures & how-to",
                          "ジェスチャーと使い方"),
  new Pair("Feedback",
                          "フィードバック"),
  new Pair("Send feedback",
                          "フィードバックを送る"),
  new Pair("Memos",
                          "メモ"),
  new Pair("Memo",
                          "メモ"),
  new Pair("Recommend",
                          "おすすめする"),
  new Pair("Share FanYun",
                          "扇韵を共有"),
  new Pair("Share link",
                          "リンクを共有"),
  new Pair("Scan to install",
                          "スキャンしてインストール"),
  new Pair("Scan to install FanYun",
                          "スキャンして扇韵をインストール"),
  new Pair("Loading QR…",
                          "QR読み込み中…"),
  new Pair("Ad",
                          "広告"),
  new Pair("Ads",
                          "広告"),
  new Pair("Switch keyboard",
                          "キーボードを切替"),
  new Pair("Open the system keyboard picker",
                          "システムのキーボード選択を開く"),

new Pair("Pinch/drag the keyboard background to re-crop",
                         "背景をピンチ・ドラッグして切り取り位置を調整"),

  // Memos
  new Pair("Nothing here — tap ☆ to save",
                          "まだありません — ☆で保存"),
  new Pair("30 memos max",
                          "メモは30件まで"),
  new Pair("Add",
                          "追加"),
  new Pair("Add a memo, e.g.: submit the report tomorrow",
                          "メモを追加（例：明日レポートを出す）"),
  new Pair("Cancel",
                          "キャンセル"),
  new Pair("Delete",
                          "削除"),
  new Pair("Delete this memo?",
                          "このメモを削除しますか？"),
  new Pair("Done",
                          "完了"),
  new Pair("Edit memo",
                          "メモを編集"),
  new Pair("Enter some text",
                          "テキストを入力"),
  new Pair("No memos yet",
                          "メモはまだありません"),
  new Pair("Save",
                          "保存"),
  new Pair("Save failed — please try again",
                          "保存に失敗しました。もう一度お試しください"),
  new Pair("Things to remember — they rotate through the date card when the keyboard opens. Stored only on this device.",
                          "覚えておきたいこと — キーボードを開くと日付カードで順に表示されます。この端末内にのみ保存されます。"),
  new Pair("To-dos rotate in the date card",
                          "予定が日付カードで順に表示されます"),

  // Gestures
  new Pair("Scroll the ring",
                          "リングをスクロール"),
  new Pair("Initials ⇄ Finals",
                          "ページ切替"),
  new Pair("Hold the ring to scale",
                          "リング長押しでサイズ変更"),
  new Pair("Hold to move",
                          "長押しで移動"),
  new Pair("Double-tap to swap hands",
                          "ダブルタップで左右切替"),
  new Pair("◀ Finals",
                          "◀ ページ"),
  new Pair("Initials ▶",
                          "ページ ▶"),
  new Pair("Swipe left/right to turn pages",
                          "左右にスワイプしてページ切替"),

  new Pair("Hold the ring, drag out/in to scale",
                          "リングを押したまま半径方向にドラッグしてサイズ変更"),
  new Pair("Drag to move the keyboard",
                          "ドラッグでキーボードを移動"),
  new Pair("Double-tap to switch hands",
                          "ダブルタップで左右手切替"),
  new Pair("back",
                          "戻る"),
  new Pair("Next",
                          "次へ"),
  new Pair("Prev",
                          "前へ"),
  new Pair("more",
                          "もっと"),
  new Pair("Tips",
                          "ヒント"),
  new Pair("Type letters; space picks the top suggestion",
                          "文字を入力；スペースで先頭候補を確定"),
  new Pair("Enter commits the typed letters",
                          "Enterで入力中の文字を確定"),
  new Pair("Numbers — tap to type",
                          "数字 — タップで入力"),
  new Pair("Punctuation — swipe left for more",
                          "記号 — 左スワイプで次へ"),
  new Pair("Emoji — swipe to page",
                          "絵文字 — スワイプでページ切替"),
  new Pair("Swipe right or tap abc to return",
                          "右スワイプか「かな」キーで戻る"),
  new Pair("Swipe right to page back",
                          "右スワイプで前のページへ"),

  // Update check
  new Pair("Update",
                          "更新"),
  new Pair("Cannot open the update page",
                          "更新ページを開けません"),
  new Pair("No browser available",
                          "ブラウザがありません"),

  new Pair("Space",
                          "スペース"),

  // Tips
  new Pair("Full pinyin: initial, final, then a candidate",
                          "子音、かなの順に選び、候補から漢字を選ぶ"),
  new Pair("Slide along the candidate ring for more words",
                          "候補リングをスライドしてさらに候補を表示"),
  new Pair("In initial-only mode, tap initials and pick a word",
                          "文字をタップして候補から単語を選ぶ"),
  new Pair("Swipe left from initials to finals, and right from finals to initials",
                          "左右にスワイプしてページ切替"),
  new Pair("Finals use vowel colors and depend on the initial",
                          "キーは入力方法によって変わります"),
  new Pair("Symbols/emoji: swipe left for next, right for previous",
                          "記号・絵文字：左スワイプで次、右スワイプで前へ"),
  new Pair("Swipe right on the first symbols/emoji page, abc or 123 to go back",
                          "記号・絵文字の最初のページ、かな・123で右スワイプして戻る"),
  new Pair("Space picks the first candidate for a completed syllable",
                          "スペースで先頭候補を確定"),
  new Pair("Tap Paste 📋 to insert clipboard text",
                          "貼り付け📋でクリップボードの文字を挿入"),
  new Pair("Hold the candidate ring; pull out to grow, in to shrink",
                          "候補リングを長押し、外側で拡大・内側で縮小"),
  new Pair("Hold anywhere except the candidate ring, then drag to move the keyboard",
                          "候補リング以外を長押ししてドラッグでキーボード移動"),
  new Pair("Double-tap the blank side beside the fan to switch hands",
                          "扇の横の空白をダブルタップで左右手切替"),
  new Pair("Settings → Appearance → Theme changes keyboard colors",
                          "設定→外観→テーマでキーボードの色を変更"),
  new Pair("Settings → Appearance → Backdrop includes your own photo",
                          "設定→外観→背景で自分の写真を設定できます"),
  new Pair("Hold and drag exposed background to move the photo",
                          "見えている背景を長押しドラッグで写真を移動"),

  new Pair("Pinch to zoom the background photo",
                          "ピンチで背景写真をズーム"),

  // Feedback and bug report
  new Pair("Feedback channel not configured",
                          "フィードバック機能は未設定です"),
  new Pair("Upload",
                          "アップロード"),
  new Pair("Uploading…",
                          "アップロード中…"),
  new Pair("Uploads a screenshot of the keyboard area, a redacted action log (no typed text) and device info (model, OS, app version) to help diagnose the problem.\n\nThe screenshot may show suggestion candidates — upload anyway?",
                          "キーボード領域のスクリーンショット、匿名化された操作ログ（入力文字を含まない）、デバイス情報（機種・OS・アプリ版）をアップロードして問題の診断に役立てます。\n\nスクリーンショットに入力候補が写っている場合があります。アップロードしますか？"),
  new Pair("Screenshot and action log may contain input",
                          "スクリーンショットと操作ログに入力内容が含まれる場合があります"),
  new Pair("Submitted recently — try again later",
                          "最近送信済みです — しばらくしてからお試しください"),
  new Pair("Send",
                          "送信")});

  /**
   * Checked in list order, and at most one rule applies, because translate stops at the first
   * prefix that matches. Each pair is raw, so its halves are cast to String when used. Only the
   * matched prefix is swapped. For example, "Memo · groceries" becomes "メモ · groceries", and "All
   * memos (4)" becomes "メモ (4)".
   */
  public static final List<Pair> PREFIX_RULES = CollectionsKt.listOf(new Pair[]{new Pair("Update ", "更新 "), new Pair("Memo · ", "メモ · "), new Pair("New version ", "新バージョン "), new Pair("All memos ", "メモ ")});
  /**
   * A single rule that replaces an English tail with its Japanese counterpart. For example, "Build
   * 7 — tap to install" ends up as "Build 7 — タップしてインストール".
   */
  public static final List<Pair> SUFFIX_RULES = CollectionsKt.listOf(new Pair(" — tap to install", " — タップしてインストール"));

  /** Translates an English string to Japanese, falling back to itself for unmapped strings. */
  public static String translate(String en) {
    // A full-string hit returns at once and skips both rule passes, so text already in the table
    // is never partly rewritten.
    String hit = TRANSLATIONS.get(en);
    if (hit != null) return hit;
    // Looks for the first rule whose prefix starts the input, swaps it, and leaves the loop so
    // that no second prefix is tried on the rewritten text.
    for (Pair r : PREFIX_RULES) {
      String prefix = (String) r.getFirst();
      String replacement = (String) r.getSecond();
      // Matching is case-sensitive because ignoreCase is false: "update now" stays English, while
      // "Update now" becomes "更新 now". Text equal to just the prefix, such as "Update ", becomes
      // the replacement alone, because removePrefix leaves an empty remainder.
      if (StringsKt.startsWith(en, prefix, false)) {
        // en is reassigned so the suffix pass below sees the already-prefixed text. The remainder
        // is not looked up in TRANSLATIONS again, so it stays as given.
        en = replacement + StringsKt.removePrefix(en, prefix);
        break;
      }
    }
    // Runs even after a prefix rewrite, so both ends can change. "New version 5 — tap to install"
    // first becomes "新バージョン 5 — tap to install" and then "新バージョン 5 — タップしてインストール". Unlike the
    // prefix loop there is no break, so each matching suffix rule in the list applies in turn to
    // the result of the one before.
    for (Pair r : SUFFIX_RULES) {
      String suffix = (String) r.getFirst();
      String replacement = (String) r.getSecond();
      // Also case-sensitive, so a tail written in different capitals is left in English.
      if (StringsKt.endsWith(en, suffix, false)) {
        if (StringsKt.endsWith(en, suffix, false)) {
          // Cuts exactly suffix.length() characters off the end, leaving the text before the
          // English suffix so the replacement can be appended to it.
          en = en.substring(0, en.length() - suffix.length());
        }
        en = en + replacement;
      }
    }
    // Returns the rewritten string if a rule fired; otherwise, such as for an empty string or any
    // unlisted label, it is the input unchanged and is shown in English.
    return en;
  }
}
