package android.support.v7.b.a;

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

/**
 * Caches ColorStateLists inflated from XML on devices below API 23, keyed by Context and resource
 * id.
 */
public final class b {
    /**
     * Weak keys let a Context be collected without clearing its cache entries by hand.
     */
    private static final WeakHashMap<Context, SparseArray<a>> b;
    /**
     * Lock guarding every read and write of the cache map and its SparseArrays.
     */
    private static final Object c;
    /**
     * One reusable TypedValue per thread, so resource lookups allocate nothing and share no buffer
     * across threads.
     */
    private static final ThreadLocal<TypedValue> a_4;

    /**
     * Cache entry: the inflated list plus the Configuration it was inflated under, used to detect
     * stale entries.
     */
    private static class a {
        final ColorStateList a;
        final Configuration b;

        a(ColorStateList colorStateList, Configuration configuration) {
            super();
            this.a = colorStateList;
            this.b = configuration;
        }
    }

    static {
        a_4 = new ThreadLocal();
        b = new WeakHashMap(0);
        c = new Object();
    }

    /**
     * Stores a list for this Context and id, creating the per-Context SparseArray on first use.
     * Records the current Configuration so a later lookup can reject it after a configuration
     * change.
     */
    private static void a(Context context, int i, ColorStateList colorStateList) {
        Object sparseArray;
        synchronized(c) {
            sparseArray = b.get(context);
            if(sparseArray == null) {
                SparseArray sparseArray2 = new SparseArray();
                b.put(context, sparseArray2);
                sparseArray = sparseArray2;
            }

            ((SparseArray)sparseArray).append(i, new a(colorStateList,
                            context.getResources().getConfiguration()));
        }
    }

    public static Drawable b(Context context, int resource_id) {
        return AppCompatDrawableManager.get().getDrawable(context, resource_id);
    }

    /**
     * Returns the cached list only if it was made under a Configuration equal to the current one.
     * A stale entry is removed and null returned, so the caller inflates it again.
     */
    private static ColorStateList d(Context context, int i) {
        Object sparseArray;
        synchronized(c) {
            sparseArray = b.get(context);
            if(sparseArray != null && ((SparseArray)sparseArray).size() > 0) {
                a colorStateListEntry = ((a)
                        (((SparseArray<a>)sparseArray).get(i)));
                if(colorStateListEntry != null) {
                    if(((a)(colorStateListEntry))
                                    .b.equals(context.getResources().getConfiguration())) {
                        return ((a)(colorStateListEntry)).a;
                    }

                    ((SparseArray<a>)sparseArray).remove(i);
                    return null;
                }
            }

            return null;
        }
    }

    /**
     * Lazily creates this thread's TypedValue on first call and reuses it afterwards.
     */
    private static TypedValue a() {
        TypedValue typedValue = a_4.get();
        if(typedValue == null) {
            typedValue = new TypedValue();
            a_4.set(typedValue);
        }

        return typedValue;
    }

    /**
     * Inflates the resource as color-state-list XML unless it resolves to a plain color. Any
     * inflation failure is logged and yields null, leaving the framework to handle the id.
     */
    private static ColorStateList c(Context context, int i) {
        ColorStateList list = null;
        if(!e(context, i)) {
            Resources resources = context.getResources();
            XmlResourceParser parser = resources.getXml(i);

            try {
                list = android.support.v7.b.a.a.a(resources, parser, context.getTheme());
            } catch(Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                list = null;
            }
            parser.close();
        }

        return list;
    }

    /**
     * True when the resource resolves to a literal color. Types 28 to 31 are TypedValue's
     * TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT range. Such values have no XML to parse.
     */
    private static boolean e(Context context, int i) {
        Resources resources = context.getResources();
        TypedValue typedValue = a();
        // Passing true resolves references, so an alias to a color still counts as a color.
        resources.getValue(i, typedValue, true);
        if(typedValue.type < 28 || typedValue.type > 31) {
            return false;
        }

        return true;
    }

    /**
     * API 23 and up resolve themed lists natively. Below that: check the cache, then inflate XML,
     * then fall back to ContextCompat. Only lists inflated here are cached.
     */
    public static ColorStateList a(Context context, int i) {
        ColorStateList colorStateList = null;
        if(Build.VERSION.SDK_INT >= 23) {
            colorStateList = context.getColorStateList(i);
        } else {
            colorStateList = d(context, i);
            if(colorStateList == null) {
                colorStateList = c(context, i);
                if(colorStateList == null) {
                    colorStateList = ContextCompat.getColorStateList(context, i);
                } else {
                    a(context, i, colorStateList);
                }
            }
        }

        return colorStateList;
    }
}
