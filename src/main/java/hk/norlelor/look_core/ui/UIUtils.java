/*
 * Builds rounded background drawables in code: a tinted fill, a border ring, the two stacked, and
 * a focus-dependent choice between two drawables.
 */
package hk.norlelor.look_core.ui;

import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import androidx.core.graphics.drawable.DrawableCompat;

public class UIUtils {

    public static GradientDrawable getBkgNoBorder(int color, float cornerSize) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.RECTANGLE);
        g.setCornerRadius(cornerSize);
        DrawableCompat.setTint(g, color);
        return g;
    }

    public static ShapeDrawable getBorder(int borderColor, float thickness, float cornerSize) {
        // Keeps the inner curve concentric: corner 10 with thickness 4 gives 6; a thickness at or
        // above the corner gives square inner corners.
        float innerRadius = thickness < cornerSize ? cornerSize - thickness : 0;
        // RoundRectShape takes eight radii, an x and y pair for each corner, and reads the RectF
        // as left, top, right and bottom insets for the hole.
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(
                new float[]{cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize},
                new RectF(thickness, thickness, thickness, thickness),
                new float[]{innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius}
        ));
        DrawableCompat.setTintList(shape, ColorStateList.valueOf(borderColor));
        shape.getPaint().setAntiAlias(true);
        return shape;
    }

    public static LayerDrawable getBkgWithBorder(int bkgColor, int borderColor, float thickness, float cornerSize) {
        Drawable bkg = UIUtils.getBkgNoBorder(bkgColor, cornerSize);
        Drawable border = UIUtils.getBorder(borderColor, thickness, cornerSize);
        // Later layers draw on top, so the border sits over the fill.
        return new LayerDrawable(new Drawable[]{bkg, border});
    }

    public static StateListDrawable getBkgState(Drawable focus, Drawable unfocus) {
        StateListDrawable shape = new StateListDrawable();
        shape.addState(new int[]{android.R.attr.state_focused}, focus);
        // The empty state set matches everything and the first match wins, so it must follow the
        // focused entry.
        shape.addState(new int[]{}, unfocus);
        return shape;
    }
}
