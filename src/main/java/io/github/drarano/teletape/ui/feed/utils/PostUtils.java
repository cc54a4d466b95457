/*
 * Turns message text and its TdApi entities into a Spannable. Each entity inside the text's bounds
 * becomes either a style span or a click span that opens a URI, and link-like entities also get
 * the highlight color. One shared instance holds that color, so createInstance must be called
 * before getInstance, which returns null until then. getShortViewsCount is a static helper that
 * produces compact view counts.
 */
package io.github.drarano.teletape.ui.feed.utils;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import io.github.drarano.teletape.App;

import org.drinkless.td.libcore.telegram.TdApi;

public class PostUtils {

    private static PostUtils instance;
    /**
     * The color given to createInstance, applied as a ForegroundColorSpan to mention, link, email,
     * phone, hashtag and cashtag entities.
     */
    private int highlightColor;

    private PostUtils(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public static String getShortViewsCount(int viewsCount) {
        StringBuilder shortViewsCount = new StringBuilder();

        // Each pass divides by 1000 and appends one K, truncating rather than rounding. For 1500,
        // the first pass leaves 1 and adds "K", then 1/1000 is 0, so the result is "1K". 1999 also
        // gives "1K" and 2500000 gives "2KK", while values under 1000, negatives included, come
        // back unchanged.
        while (viewsCount / 1000 > 0) {
            viewsCount /= 1000;
            shortViewsCount.append("K");
        }

        shortViewsCount.insert(0, viewsCount);
        return shortViewsCount.toString();
    }

    public Spannable getTextWithActions(String text, TdApi.TextEntity[] actions) {
        Spannable spannableText = new SpannableString(text);

        if (actions.length == 0) {
            return spannableText;
        }

        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == null) {
                continue;
            }

            // The check is written as length <= text.length() - offset so that offset plus length
            // cannot overflow. For "hi @bob", an entity at offset 3 passes with length 4 but is
            // skipped with length 5. Empty text rejects every entity.
            if (actions[i].offset >= 0 && actions[i].length >= 0 && actions[i].offset < text.length()
                    && actions[i].length <= text.length() - actions[i].offset) {
                // Entity types that the switch does not list add no span.
                switch (actions[i].type.getConstructor()) {
                    // t.me link built from the entity text without its first character
                    case TdApi.TextEntityTypeMentionName.CONSTRUCTOR:
                    case TdApi.TextEntityTypeMention.CONSTRUCTOR:
                        // A zero-length mention is skipped because the link drops its first
                        // character, and subSequence would then get a start past its end.
                        if (actions[i].length == 0) {
                            break;
                        }
                        ClickableSpan prefixSpan = getUriClickableSpan("https://t.me/" + spannableText.subSequence(actions[i].offset + 1, actions[i].offset + actions[i].length));
                        setSpan(spannableText, prefixSpan, actions[i], true);
                        break;
                    case TdApi.TextEntityTypeTextUrl.CONSTRUCTOR:
                        // The target URL comes from the entity type, not from the visible text, so
                        // the words shown and the link opened can differ.
                        ClickableSpan clickableSpanSite = getSiteClickableSpan(((TdApi.TextEntityTypeTextUrl) actions[i].type).url);
                        setSpan(spannableText, clickableSpanSite, actions[i], true);
                        break;
                    case TdApi.TextEntityTypeEmailAddress.CONSTRUCTOR:
                        ClickableSpan clickableSpanEmail = getUriClickableSpan("mailto:" + spannableText.subSequence(actions[i].offset, actions[i].offset + actions[i].length));
                        setSpan(spannableText, clickableSpanEmail, actions[i], true);
                        break;
                    case TdApi.TextEntityTypePhoneNumber.CONSTRUCTOR:
                        ClickableSpan clickableSpanPhone = getUriClickableSpan("tel:" + spannableText.subSequence(actions[i].offset, actions[i].offset + actions[i].length));
                        setSpan(spannableText, clickableSpanPhone, actions[i], true);
                        break;
                    // site link taken from the entity text itself
                    case TdApi.TextEntityTypeUrl.CONSTRUCTOR:
                        ClickableSpan clickableSpanLink = getSiteClickableSpan(spannableText.subSequence(actions[i].offset, actions[i].offset + actions[i].length).toString());
                        setSpan(spannableText, clickableSpanLink, actions[i], true);
                        break;
                    // highlighted only, without an action
                    case TdApi.TextEntityTypeHashtag.CONSTRUCTOR:
                    case TdApi.TextEntityTypeCashtag.CONSTRUCTOR:
                        setSpan(spannableText, null, actions[i], true);
                        break;
                    case TdApi.TextEntityTypeBold.CONSTRUCTOR:
                        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
                        setSpan(spannableText, boldStyleSpan, actions[i], false);
                        break;
                    case TdApi.TextEntityTypeItalic.CONSTRUCTOR:
                        StyleSpan italicStyleSpan = new StyleSpan(Typeface.ITALIC);
                        setSpan(spannableText, italicStyleSpan, actions[i], false);
                        break;
                    case TdApi.TextEntityTypeStrikethrough.CONSTRUCTOR:
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        setSpan(spannableText, strikethroughSpan, actions[i], false);
                        break;
                    case TdApi.TextEntityTypeUnderline.CONSTRUCTOR:
                        UnderlineSpan underlineSpan = new UnderlineSpan();
                        setSpan(spannableText, underlineSpan, actions[i], false);
                        break;
                }
            }
        }
        return spannableText;
    }

    private void setSpan(Spannable text, Object span, TdApi.TextEntity action, boolean setColorSpan) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the span. Both
        // spans cover the same range.
        text.setSpan(span, action.offset, action.offset + action.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (setColorSpan) {
            text.setSpan(new ForegroundColorSpan(highlightColor), action.offset, action.offset + action.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private ClickableSpan getSiteClickableSpan(String url) {
        // Only a link that has no scheme of its own gets one.
        if (!url.matches("(?i)[a-z][a-z0-9+.-]*://.*")) {
            url = "https://" + url;
        }
        return getUriClickableSpan(url);
    }

    private ClickableSpan getUriClickableSpan(final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A click opens the URI with an ACTION_VIEW intent through
                // App.startActivityForIntent, which leaves the choice of handler to the system.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                App.startActivityForIntent(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws with the paint's link color and no underline instead of the default
                // underlined link look.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
    }

    public static void createInstance(int highlightColor) {
        // Each call replaces the shared instance, so later getInstance calls use the newest color.
        instance = new PostUtils(highlightColor);
    }

    public static PostUtils getInstance() {
        return instance;
    }
}
