/*
 * Groups stateless static helpers, all overloaded as m, that forward their arguments unchanged to
 * one Android framework or library call and return its result, if any. No state is shared and
 * calls may come in any order, since overloads are chosen purely by argument types.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The layout is not checked, so a null argument throws NullPointerException.
     */
    public static WindowInsets m(FrameLayout snackbarBaseLayout) {
        return snackbarBaseLayout.getRootWindowInsets();
    }

    /**
     * Builds a fresh TouchDelegateInfo from the map on each call; nothing is cached.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map touchDelegateInfos) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(touchDelegateInfos);
    }

    /**
     * Returns a new loader on every call; this loader type searches the dex path before asking its
     * parent.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * Returns at once and has no effect.
     */
    public static void m() {
    }

    /**
     * Replaces any earlier MIME type list with the caller's array rather than merging with it.
     */
    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    /**
     * All six values pass through in the same order; the ViewPager2 overload below does likewise.
     */
    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * Sets, rather than toggles, the app bar's cluster flag.
     */
    public static void m(AppBarLayout appBarLayout, boolean keyboardNavigationCluster) {
        appBarLayout.setKeyboardNavigationCluster(keyboardNavigationCluster);
    }
}
