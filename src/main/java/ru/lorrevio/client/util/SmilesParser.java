/*
 * Turns smiley codes inside text into inline drawable images. The nested enum pairs each drawable
 * with one or more codes and, when the class loads, builds a lowercase lookup map and one
 * case-insensitive regex. addSmileySpans runs that regex over the text and attaches an ImageSpan
 * to each match. init must be called with a Context before getInstance returns anything but null.
 */
package ru.lorrevio.client.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.lorrevio.client.R;

public class SmilesParser {

    /**
     * The one shared parser; it stays null until init runs, and each init call replaces it.
     */
    private static SmilesParser instance;

    private final Context context;

    public static SmilesParser getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new SmilesParser(context);
    }

    private SmilesParser(Context context) {
        this.context = context;
    }

    /**
     * The regex runs on the original text but spans go on the copy; the offsets agree because the
     * builder holds the same characters. Exclusive-exclusive flags keep text typed at either edge
     * of a smiley out of its image.
     */
    public CharSequence addSmileySpans(CharSequence text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        Matcher matcher = Smile.getPattern().matcher(text);

        while (matcher.find()) {
            spannable.setSpan(
                    new ImageSpan(context, Smile.findResId(matcher.group())),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        return spannable;
    }

    enum Smile {
        HAPPY(R.drawable.smile_min_01, ":)"),
        LAUGHING(R.drawable.smile_min_02, ":D"),
        SAD(R.drawable.smile_min_03, ";(", ":("),
        WINKING(R.drawable.smile_min_04, ";)"),
        TONGUE(R.drawable.smile_min_05, ":P"),
        YELLING(R.drawable.smile_min_06, ":O"),
        COOL(R.drawable.smile_min_07, "*cool*"),
        /**
         * Listed before KISSING because the alternation takes the first code that fits: ":*)" then
         * matches whole, rather than ":*" matching and leaving ")" behind.
         */
        LOVE_STRUCT(R.drawable.smile_min_09, ":*)", ";*)"),
        KISSING(R.drawable.smile_min_08, ":*"),
        LOVE(R.drawable.smile_min_10, "*love*"),
        CRAZY(R.drawable.smile_min_11, "*crazy*"),
        SLEEPY(R.drawable.smile_min_12, "|-)"),
        ANGRY(R.drawable.smile_min_13, "*angry*"),
        SURPRISE(R.drawable.smile_min_14, ":$"),
        CRYING(R.drawable.smile_min_15, ":'(", ";'("),
        CAT_SMILE(R.drawable.smile_min_16, "*cat-smile*"),
        CAT_TEAR(R.drawable.smile_min_17, "*cat-tear*"),
        CAT_INLOVE(R.drawable.smile_min_18, "*cat-inlove*"),
        CAT_KISS(R.drawable.smile_min_19, "*cat-kiss*"),
        KISS(R.drawable.smile_min_20, "*kiss*"),
        DEVIL(R.drawable.smile_min_21, "*devil*"),
        ANGEL(R.drawable.smile_min_22, "*angel*"),
        Y(R.drawable.smile_min_23, "*y*"),
        OK(R.drawable.smile_min_24, "*ok*"),
        N(R.drawable.smile_min_25, "*n*"),
        DRINK(R.drawable.smile_min_26, "*drink*"),
        STEPS(R.drawable.smile_min_27, "*steps*"),
        EYES(R.drawable.smile_min_28, "*eyes*"),
        TELEGRAM(R.drawable.smile_min_29, "*telegram*"),
        LIPS(R.drawable.smile_min_30, "*lips*"),
        HEART(R.drawable.smile_min_31, "*heart*"),
        GIFT(R.drawable.smile_min_32, "*gift*");

        private static final Map<String, Integer> smileMap = new HashMap<String, Integer>();
        private static final Pattern pattern;
        private int smileId;
        private String[] texts;

        /**
         * Codes are kept on each constant because an enum constructor may not touch the
         * non-constant static map; the static block indexes them afterwards.
         */
        Smile(int smileId, String... texts) {
            this.smileId = smileId;
            this.texts = texts;
        }

        // Builds a lowercase text-to-drawable map and one alternation pattern over all smiley texts
        static {
            // Static parts run in source order, so this runs after smileMap's initializer and the
            // map already exists.
            StringBuilder smilePattern = new StringBuilder("(");
            for (Smile smile : Smile.values()) {
                if (smile.texts != null) {

                    for (String txt : smile.texts) {
                        txt = txt.toLowerCase();
                        smileMap.put(txt, smile.smileId);
                        // Pattern.quote escapes characters such as "*", "$", "|" and ")" so each
                        // code matches literally.
                        smilePattern.append(Pattern.quote(txt)).append("|");
                    }
                }
            }
            // Swaps the trailing "|" for the closing parenthesis, so "(a|b|" becomes "(a|b)".
            smilePattern.replace(smilePattern.length() - 1, smilePattern.length(), ")");
            pattern = Pattern.compile(smilePattern.toString(), Pattern.CASE_INSENSITIVE);
        }

        /**
         * Lowercasing mirrors how the keys were stored, so a case-insensitive match such as ":p"
         * finds the ":P" entry.
         */
        public static int findResId(String smileyText) {
            return smileMap.get(smileyText.toLowerCase());
        }

        public static Pattern getPattern() {
            return pattern;
        }
    }
}
