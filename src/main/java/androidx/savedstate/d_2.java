package androidx.savedstate;

import android.content.Context;

import com.fentato.photoeditfilter.R;

import adjust.BrightnessFilter;
import adjust.ContrastFilter;
import adjust.SaturationFilter;

import thumbnail.FilterEffect;

/**
 * The preset pack of the presets row. Each method builds a new preset from the adjust filters,
 * named from strings.xml.
 */
public class d_2 {

    public static FilterEffect s(Context context) {
        return new FilterEffect(context.getString(R.string.filter_bright), new BrightnessFilter(40));
    }

    public static FilterEffect g(Context context) {
        return new FilterEffect(context.getString(R.string.filter_dim), new BrightnessFilter(-40));
    }

    public static FilterEffect i(Context context) {
        return new FilterEffect(context.getString(R.string.filter_vivid), new SaturationFilter(1.8f));
    }

    public static FilterEffect r(Context context) {
        return new FilterEffect(context.getString(R.string.filter_muted), new SaturationFilter(0.45f));
    }

    public static FilterEffect o(Context context) {
        return new FilterEffect(context.getString(R.string.filter_mono), new SaturationFilter(0f));
    }

    public static FilterEffect t(Context context) {
        return new FilterEffect(context.getString(R.string.filter_punch),
                new ContrastFilter(1.5f), new SaturationFilter(1.3f));
    }

    public static FilterEffect e(Context context) {
        return new FilterEffect(context.getString(R.string.filter_faded),
                new BrightnessFilter(25), new ContrastFilter(0.7f), new SaturationFilter(0.75f));
    }

    public static FilterEffect d(Context context) {
        return new FilterEffect(context.getString(R.string.filter_noir),
                new BrightnessFilter(-15), new ContrastFilter(1.8f), new SaturationFilter(0f));
    }

    public static FilterEffect u(Context context) {
        return new FilterEffect(context.getString(R.string.filter_pastel),
                new BrightnessFilter(45), new ContrastFilter(0.8f), new SaturationFilter(0.55f));
    }

    public static FilterEffect q(Context context) {
        return new FilterEffect(context.getString(R.string.filter_bold),
                new ContrastFilter(1.3f), new SaturationFilter(2.4f));
    }

    public static FilterEffect n(Context context) {
        return new FilterEffect(context.getString(R.string.filter_matte),
                new BrightnessFilter(-15), new ContrastFilter(0.65f));
    }

    public static FilterEffect m(Context context) {
        return new FilterEffect(context.getString(R.string.filter_crisp), new ContrastFilter(1.25f));
    }

    public static FilterEffect h(Context context) {
        return new FilterEffect(context.getString(R.string.filter_deep),
                new BrightnessFilter(-30), new ContrastFilter(1.3f), new SaturationFilter(1.4f));
    }

    public static FilterEffect c(Context context) {
        return new FilterEffect(context.getString(R.string.filter_stark), new ContrastFilter(2.2f));
    }

    public static FilterEffect l(Context context) {
        return new FilterEffect(context.getString(R.string.filter_silver),
                new BrightnessFilter(30), new ContrastFilter(0.75f), new SaturationFilter(0f));
    }

    public static FilterEffect p(Context context) {
        return new FilterEffect(context.getString(R.string.filter_rich),
                new BrightnessFilter(-10), new ContrastFilter(1.15f), new SaturationFilter(1.7f));
    }

    public static FilterEffect f(Context context) {
        return new FilterEffect(context.getString(R.string.filter_pop),
                new BrightnessFilter(15), new ContrastFilter(1.2f), new SaturationFilter(3f));
    }
}
