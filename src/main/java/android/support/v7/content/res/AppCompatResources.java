/*
 * Resolves drawables and color state lists for a Context. On API 23 and up, color state lists come
 * straight from the platform. Below that, getColorStateList first checks a per-Context cache keyed
 * by resource id, then inflates the XML with AppCompatColorStateListInflater and caches the
 * result, and finally falls back to ContextCompat when inflation yields null. The cache is shared
 * static state guarded by cacheLock, and a cached entry is used only while the context's
 * configuration still equals the one it was stored with.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources {
    /**
     * Weak keys let a Context's cache entries go once that Context is otherwise unreachable; each
     * SparseArray maps resource id to entry. WeakHashMap is not synchronized, so every read and
     * write goes through cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> colorStateCaches;
    private static final Object cacheLock;
    /**
     * One scratch TypedValue per thread for isColorInt, so lookups allocate once per thread
     * without sharing a mutable object between threads.
     */
    private static final ThreadLocal<TypedValue> typedValues;

    /**
     * Pairs an inflated list with the configuration it was inflated under, so a later lookup can
     * tell whether it is stale.
     */
    private static class ColorStateListCacheEntry {
        final ColorStateList value;
        final Configuration configuration;

        ColorStateListCacheEntry(ColorStateList value, Configuration configuration) {
            super();
            this.value = value;
            this.configuration = configuration;
        }
    }

    static {
        typedValues = new ThreadLocal<TypedValue>();
        colorStateCaches = new WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>>(0);
        cacheLock = new Object();
    }

    /**
     * Creates the per-context array on first use and stores the entry under the lock.
     */
    private static void addColorStateListToCache(Context context, int resId, ColorStateList colorStateList) {
        SparseArray<ColorStateListCacheEntry> entries;
        synchronized(cacheLock) {
            entries = colorStateCaches.get(context);
            if(entries == null) {
                entries = new SparseArray<ColorStateListCacheEntry>();
                colorStateCaches.put(context, entries);
            }

            // SparseArray.append falls back to put when the id is not above the largest key, so an
            // existing entry for the same id is replaced.
            entries.append(resId, new ColorStateListCacheEntry(colorStateList,
                            context.getResources().getConfiguration()));
        }
    }

    /**
     * Drawable loading is handed entirely to the AppCompatDrawableManager singleton; nothing here
     * is cached.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    /**
     * Returns null on any miss: no array for the context, an empty array, no entry for the id, or
     * an entry whose configuration differs from the current one.
     */
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        SparseArray<ColorStateListCacheEntry> entries;
        synchronized(cacheLock) {
            entries = colorStateCaches.get(context);
            if(entries != null && entries.size() > 0) {
                ColorStateListCacheEntry colorStateListEntry = entries.get(resId);
                if(colorStateListEntry != null) {
                    if(colorStateListEntry.configuration.equals(context.getResources().getConfiguration())) {
                        return colorStateListEntry.value;
                    }

                    // Dropping the stale entry lets the caller inflate afresh under the new
                    // configuration and cache that result.
                    entries.remove(resId);
                    return null;
                }
            }

            return null;
        }
    }

    private static TypedValue getTypedValue() {
        TypedValue typedValue = typedValues.get();
        if(typedValue == null) {
            typedValue = new TypedValue();
            typedValues.set(typedValue);
        }

        return typedValue;
    }

    /**
     * Returns null both for literal colors, which have no XML, and when inflation throws; either
     * way getColorStateList then asks ContextCompat.
     */
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        ColorStateList list = null;
        if(!isColorInt(context, resId)) {
            Resources resources = context.getResources();
            XmlResourceParser parser = resources.getXml(resId);

            try {
                list = AppCompatColorStateListInflater.createFromXml(resources, parser, context.getTheme());
            } catch(Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                list = null;
            }
            // The catch does not rethrow, so the parser is closed after success and after failure
            // alike.
            parser.close();
        }

        return list;
    }

    /**
     * True when the resource resolves to a literal color, a type in TypedValue's
     * TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT range. Such values have no XML to parse.
     */
    private static boolean isColorInt(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // resolveRefs is true, so a reference chain ending in a color literal also counts as a
        // color int.
        resources.getValue(resId, typedValue, true);
        if(typedValue.type < TypedValue.TYPE_FIRST_COLOR_INT || typedValue.type > TypedValue.TYPE_LAST_COLOR_INT) {
            return false;
        }

        return true;
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        ColorStateList colorStateList = null;
        // API 23 and up use the platform lookup and bypass the cache entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorStateList = context.getColorStateList(resId);
        } else {
            // Order is cache, inflate, fallback. Only inflated lists are cached, so a literal
            // color resource goes through ContextCompat on every call.
            colorStateList = getCachedColorStateList(context, resId);
            if(colorStateList == null) {
                colorStateList = inflateColorStateList(context, resId);
                if(colorStateList == null) {
                    colorStateList = ContextCompat.getColorStateList(context, resId);
                } else {
                    addColorStateListToCache(context, resId, colorStateList);
                }
            }
        }

        return colorStateList;
    }
}
