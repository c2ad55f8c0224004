/*
 * Changes the colours, icons and backgrounds of the inner views of one android.widget.SearchView.
 * on() makes the wrapper. Each setter finds its target child through getView, applies one change
 * and returns the wrapper. getView resolves a framework id name such as "search_src_text" at run
 * time.
 */
package com.pelbevio.core.libs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Restyles the inner views of a framework SearchView, found by their android:id names. Every
 * setter returns this, so calls can be chained.
 */
public class SearchViewStyle {

    private final SearchView searchView;

    private SearchViewStyle(SearchView searchView) {
        this.searchView = searchView;
    }

    public static SearchViewStyle on(SearchView searchView) {
        return new SearchViewStyle(searchView);
    }

    /**
     * The name already carries the package, so the type and package arguments are null.
     * getIdentifier returns 0 for an unknown name. The cast is unchecked, so a child of another
     * type fails only where the caller uses it.
     */
    private <T extends View> T getView(String name) {
        return (T) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/" + name, null, null));
    }

    /**
     * The text cursor drawable can only be read and set from API 29; on older versions the
     * theme's cursor is kept.
     */
    public SearchViewStyle setCursorColor(int color) {
        TextView text = getView("search_src_text");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && text.getTextCursorDrawable() != null) {
            // mutate keeps the colour filter off other text fields that share the same cursor
            // drawable.
            Drawable cursor = text.getTextCursorDrawable().mutate();
            cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            text.setTextCursorDrawable(cursor);
        }
        return this;
    }

    public SearchViewStyle setTextColor(int color) {
        TextView text = getView("search_src_text");
        text.setTextColor(color);
        return this;
    }

    public SearchViewStyle setHintTextColor(int color) {
        TextView text = getView("search_src_text");
        text.setHintTextColor(color);
        return this;
    }

    /**
     * Puts the icon in front of the hint, sized like the framework's own hint icon.
     */
    public SearchViewStyle setSearchHintDrawable(int drawableId) {
        TextView text = getView("search_src_text");
        Drawable icon = searchView.getContext().getResources().getDrawable(drawableId);
        // With a 40 px text size, for example, the icon is 50 by 50 px.
        int size = (int) (text.getTextSize() * 1.25);
        icon.setBounds(0, 0, size, size);
        SpannableStringBuilder hint = new SpannableStringBuilder("   ");
        // The image replaces only the middle of the three spaces, from 1 to 2, so the icon has one
        // space on each side before the hint text.
        hint.setSpan(new ImageSpan(icon), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appends the SearchView's own hint; when it is null, the hint is only the spaced icon.
        if (searchView.getQueryHint() != null) {
            hint.append(searchView.getQueryHint());
        }
        text.setHint(hint);
        return this;
    }

    public SearchViewStyle setSearchButtonImageResource(int drawableId) {
        ImageView button = getView("search_button");
        button.setImageResource(drawableId);
        return this;
    }

    public SearchViewStyle setCloseBtnImageResource(int drawableId) {
        ImageView button = getView("search_close_btn");
        button.setImageResource(drawableId);
        return this;
    }

    public SearchViewStyle setGoBtnImageResource(int drawableId) {
        ImageView button = getView("search_go_btn");
        button.setImageResource(drawableId);
        return this;
    }

    /**
     * The commit icon of the suggestion rows is not a view of the SearchView: it is the resource
     * the SearchView hands to its suggestions adapter, so it is set on that private field.
     */
    public SearchViewStyle setCommitIcon(int drawableId) {
        try {
            // getDeclaredField sees only fields declared in SearchView itself. If the field is
            // missing or cannot be accessed, the exception is swallowed and nothing changes.
            Field field = SearchView.class.getDeclaredField("mSuggestionCommitIconResId");
            field.setAccessible(true);
            field.setInt(searchView, drawableId);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return this;
    }

    public SearchViewStyle setSubmitAreaDrawableId(int drawableId) {
        // setBackgroundResource replaces the background, so call the two background setters before
        // the tint setters, which tint whatever background is set at that moment.
        getView("submit_area").setBackgroundResource(drawableId);
        return this;
    }

    public SearchViewStyle setSearchPlateDrawableId(int drawableId) {
        getView("search_plate").setBackgroundResource(drawableId);
        return this;
    }

    public SearchViewStyle setSearchPlateTint(int color) {
        // The view must already have a background. mutate keeps the tint off other views that
        // share the same drawable.
        getView("search_plate").getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public SearchViewStyle setSubmitAreaTint(int color) {
        getView("submit_area").getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }
}
