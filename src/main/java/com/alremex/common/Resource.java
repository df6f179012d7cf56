/*
 * Central access point for strings, numbers, colors, images, branding and the EULA file, all
 * delegated to one static, replaceable ResourceProvider. Until setResourceProvider is called, a
 * DefaultResourceProvider reads the app's own resources but throws when asked for the analytics
 * tracking id, so a real provider must be installed before that call. On top of the provider, the
 * static helpers add view logic. setTextColor finds the nearest background up the view tree and
 * lets the provider choose text and hint colors for it. tintImage recolors image drawables, and
 * getScreenDensity folds some dpi values into standard buckets.
 */
package com.alremex.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Resource {
    /**
     * Shared state for every static method below; a replacement takes effect for all later calls.
     */
    private static ResourceProvider provider = new DefaultResourceProvider() {
        @Override
        public String getAnalyticsTrackingId(Context context) {
            throw new IllegalStateException("Must set up a real resource provider before getting analytics ID");
        }
    };

    public static void setResourceProvider(ResourceProvider provider) {
        Resource.provider = provider;
    }

    public static String getString(Context context, int resource) {
        return provider.getString(resource, context);
    }

    public static int getInteger(Context context, int resource) {
        return provider.getInteger(resource, context);
    }

    public static boolean getBoolean(Context context, int resource) {
        return provider.getBoolean(resource, context);
    }

    public static int getColor(Context context, int colorId) {
        return provider.getColor(colorId, context);
    }

    public static Drawable getLogoDrawable(Activity activity) {
        return getLogoDrawable(activity, true);
    }

    public static Drawable getLogoDrawable(Activity activity, boolean isPrimary) {
        // The flag chooses between two fixed names; getImage later drops the extension, so with
        // the default provider these resolve to drawables named header and header_light.
        return isPrimary ? getDrawable("header.png", activity) : getDrawable("header_light.png", activity);
    }

    public static Drawable getDrawable(String resourceName, Activity activity) {
        return provider.getDrawable(resourceName, activity);
    }

    public static Bitmap getBitmap(String resourceName, FragmentActivity activity) {
        return provider.getBitmap(resourceName, activity);
    }

    public static Drawable getIcon(FragmentActivity activity) {
        // With the default provider this is looked up in the mipmap directory rather than
        // drawable.
        return provider.getIcon("icon.png", activity);
    }

    public static void setTextColor(View over, Context context, TextView... views) {
        Drawable drawable = over.getBackground();
        // A view with no background of its own takes its color context from the nearest ancestor
        // that has one.
        if (drawable == null) {
            ViewParent parent = over.getParent();
            // If the direct parent is not a View, the method ends without changing any text color.
            if (parent instanceof View) {
                View check = (View) parent;
                drawable = check.getBackground();

                // Climbs until a background is found; reaching a non-View parent first returns and
                // leaves every TextView untouched.
                while (drawable == null) {
                    ViewParent next = check.getParent();
                    if (next instanceof View) {
                        check = (View) next;
                        drawable = check.getBackground();
                    } else {
                        return;
                    }
                }

                setTextColor(drawable, context, views);
            }
        } else {
            setTextColor(drawable, context, views);
        }

    }

    public static void setHintColor(TextView textView, boolean isDark, Resources resources) {
        // Only editable fields get a hint color; a plain TextView is left unchanged.
        if (textView instanceof EditText) {
            int hintTextColor;
            if (isDark) {
                hintTextColor = resources.getColor(R.color.hint_color_dark_bg);
            } else {
                hintTextColor = resources.getColor(R.color.hint_color_light_bg);
            }

            textView.setHintTextColor(hintTextColor);
        }

    }

    private static void setTextColor(Drawable drawable, Context context, TextView... views) {
        // Each view is colored on its own against the same background drawable.
        for (TextView view : views) {
            provider.setTextColor(view, drawable, context);
        }

    }

    public static void tintImage(Context context, int colorId, ImageView... imageViews) {
        for (ImageView imageView : imageViews) {
            // Each ImageView must already hold a drawable, because the tint is applied to that
            // existing instance and the same object is set back.
            imageView.setImageDrawable(tintDrawable(context, imageView.getDrawable(), colorId));
        }

    }

    private static Drawable tintDrawable(Context context, Drawable drawable, int colorId) {
        int color = getColor(context, colorId);
        // SRC_IN keeps the image's alpha shape and replaces the color of every visible pixel with
        // the tint.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    public static File getEulaFile() {
        return provider.getEulaFile();
    }

    public static void setBranding(View rootView, FragmentActivity activity) {
        setBranding(rootView, activity, true);
    }

    public static void setBranding(View rootView, FragmentActivity activity, boolean showBackButton) {
        provider.setBranding(rootView, activity, showBackButton);
    }

    public static String getAnalyticsTrackingId(Context context) {
        return provider.getAnalyticsTrackingId(context);
    }

    public static int getScreenDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Starting from the raw dpi means any value not listed below, such as 160 or 440, is
        // returned unchanged.
        int density = metrics.densityDpi;
        // In-between densities are mapped down to the next standard bucket
        switch (metrics.densityDpi) {
            // E.g. 280 becomes 240, 360 and 400 become 320, and 420 and 560 become 480.
            case DisplayMetrics.DENSITY_280:
                density = DisplayMetrics.DENSITY_HIGH;
                break;
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
                density = DisplayMetrics.DENSITY_XHIGH;
                break;
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_560:
                density = DisplayMetrics.DENSITY_XXHIGH;
                break;
        }

        return density;
    }

    /**
     * Source-only marker with no members, so it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Density {

    }

    /**
     * All of Resource's lookups pass through this contract; only setHintColor and getScreenDensity
     * read the platform directly.
     */
    public interface ResourceProvider {
        String getString(int resource, Context context);

        int getInteger(int resource, Context context);

        boolean getBoolean(int resource, Context context);

        int getColor(int colorId, Context context);

        Drawable getDrawable(String resourceName, Activity activity);

        Drawable getIcon(String resourceName, Activity activity);

        void setTextColor(TextView view, Drawable drawable, Context context);

        File getEulaFile();

        void setBranding(View rootView, FragmentActivity activity, boolean showBackButton);

        String getAnalyticsTrackingId(Context context);

        Bitmap getBitmap(String resourceName, FragmentActivity activity);
    }

    /**
     * Implements every interface method except getAnalyticsTrackingId, which each concrete
     * subclass must supply.
     */
    public abstract static class DefaultResourceProvider implements ResourceProvider {
        public String getString(int resource, Context context) {
            return context.getString(resource);
        }

        public int getInteger(int resource, Context context) {
            return context.getResources().getInteger(resource);
        }

        public boolean getBoolean(int resource, Context context) {
            return context.getResources().getBoolean(resource);
        }

        public int getColor(int colorId, Context context) {
            return context.getResources().getColor(colorId);
        }

        public Drawable getDrawable(String resourceName, Activity activity) {
            return getImage(resourceName, "drawable", activity);
        }

        public Drawable getIcon(String resourceName, Activity activity) {
            return getImage(resourceName, "mipmap", activity);
        }

        private Drawable getImage(String resourceName, String directory, Activity activity) {
            // Only the part before the first dot is kept, so "header.png" looks up "header" and
            // "a.b.png" would look up "a"; a name without a dot is used as it is.
            String baseName = resourceName;
            if (resourceName.indexOf(".") > -1) {
                baseName = resourceName.split("\\.")[0];
            }

            String packageName = activity.getPackageName();
            // getIdentifier returns 0 when no resource of that name exists in the given directory
            // of the app's own package.
            return activity.getDrawable(activity.getResources().getIdentifier(baseName, directory, packageName));
        }

        public Bitmap getBitmap(String resourceName, FragmentActivity activity) {
            // The name is resolved in the drawable directory, not mipmap, before the conversion.
            return this.drawableToBitmap(this.getDrawable(resourceName, activity));
        }

        public void setTextColor(TextView view, Drawable drawable, Context context) {
            Resources resources = context.getResources();
            int primaryColor = resources.getColor(R.color.primary);
            boolean isDark = this.getBoolean(R.bool.theme_dark, context);
            // Only a solid ColorDrawable background can be compared with the primary color; images
            // and other drawables get the generic background text color.
            if (drawable instanceof ColorDrawable) {
                int drawableColor = ((ColorDrawable) drawable).getColor();
                // Exact ARGB match only, so the primary color with a different alpha counts as
                // some other color.
                if (drawableColor == primaryColor) {
                    view.setTextColor(this.getColor(R.color.primaryTextContrast, context));
                    Resource.setHintColor(view, isDark, resources);
                } else {
                    // Any other solid color is treated as light: black text and the
                    // light-background hint, whatever the theme flag says.
                    view.setTextColor(Color.BLACK);
                    Resource.setHintColor(view, false, resources);
                }
            } else {
                view.setTextColor(this.getColor(R.color.backgroundText, context));
                Resource.setHintColor(view, isDark, resources);
            }

        }

        private Bitmap drawableToBitmap(Drawable drawable) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                // A BitmapDrawable's own bitmap is returned directly, so callers get the very
                // Bitmap object the drawable draws.
                if (bitmapDrawable.getBitmap() != null) {
                    return bitmapDrawable.getBitmap();
                }
            }

            Bitmap bitmap;
            // Drawables without an intrinsic size, such as a ColorDrawable, which reports -1, are
            // rendered into a 1x1 bitmap; e.g. a ColorDrawable becomes one pixel of its color.
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas, otherwise the drawable draws at whatever bounds it
            // had before and may be clipped or empty.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        public File getEulaFile() {
            // By default there is no EULA file, so Resource.getEulaFile returns null unless a
            // provider overrides this.
            return null;
        }

        /**
         * Does nothing by default, so branding is applied only by a provider that overrides this
         * method.
         */
        public void setBranding(View rootView, FragmentActivity activity, boolean showBackButton) {
        }
    }
}
