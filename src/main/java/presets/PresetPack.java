/*
 * Static factories, each returning a new FilterEffect that pairs a name read from the context's
 * string resources with one to three adjust filters at fixed values. FilterEffect.apply hands each
 * filter the bitmap the previous one returned, so the argument order below is the order the
 * adjustments run in. Nothing is stored between calls: every call builds fresh filter objects, so
 * no two presets share a filter instance.
 */
package presets;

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
public class PresetPack {

    public static FilterEffect bright(Context context) {
        // The name is resolved once, at build time, from the given context, so it follows that
        // context's locale; the preset holds the resulting String, not the resource id.
        return new FilterEffect(context.getString(R.string.filter_bright), new BrightnessFilter(40));
    }

    public static FilterEffect dim(Context context) {
        return new FilterEffect(context.getString(R.string.filter_dim), new BrightnessFilter(-40));
    }

    public static FilterEffect vivid(Context context) {
        return new FilterEffect(context.getString(R.string.filter_vivid), new SaturationFilter(1.8f));
    }

    public static FilterEffect muted(Context context) {
        return new FilterEffect(context.getString(R.string.filter_muted), new SaturationFilter(0.45f));
    }

    public static FilterEffect mono(Context context) {
        // Mono, noir and silver all end with SaturationFilter(0f); they differ only in the
        // brightness and contrast steps that run before it.
        return new FilterEffect(context.getString(R.string.filter_mono), new SaturationFilter(0f));
    }

    public static FilterEffect punch(Context context) {
        return new FilterEffect(context.getString(R.string.filter_punch),
                new ContrastFilter(1.5f), new SaturationFilter(1.3f));
    }

    public static FilterEffect faded(Context context) {
        // Brightness runs first here, so the contrast and then the saturation step each work on
        // the previous step's output; reordering the arguments changes what each step receives.
        return new FilterEffect(context.getString(R.string.filter_faded),
                new BrightnessFilter(25), new ContrastFilter(0.7f), new SaturationFilter(0.75f));
    }

    public static FilterEffect noir(Context context) {
        return new FilterEffect(context.getString(R.string.filter_noir),
                new BrightnessFilter(-15), new ContrastFilter(1.8f), new SaturationFilter(0f));
    }

    public static FilterEffect pastel(Context context) {
        return new FilterEffect(context.getString(R.string.filter_pastel),
                new BrightnessFilter(45), new ContrastFilter(0.8f), new SaturationFilter(0.55f));
    }

    public static FilterEffect bold(Context context) {
        return new FilterEffect(context.getString(R.string.filter_bold),
                new ContrastFilter(1.3f), new SaturationFilter(2.4f));
    }

    public static FilterEffect matte(Context context) {
        // Unlike faded and pastel, which also pass a contrast below 1, matte has no saturation
        // step.
        return new FilterEffect(context.getString(R.string.filter_matte),
                new BrightnessFilter(-15), new ContrastFilter(0.65f));
    }

    public static FilterEffect crisp(Context context) {
        return new FilterEffect(context.getString(R.string.filter_crisp), new ContrastFilter(1.25f));
    }

    public static FilterEffect deep(Context context) {
        return new FilterEffect(context.getString(R.string.filter_deep),
                new BrightnessFilter(-30), new ContrastFilter(1.3f), new SaturationFilter(1.4f));
    }

    public static FilterEffect stark(Context context) {
        return new FilterEffect(context.getString(R.string.filter_stark), new ContrastFilter(2.2f));
    }

    public static FilterEffect silver(Context context) {
        return new FilterEffect(context.getString(R.string.filter_silver),
                new BrightnessFilter(30), new ContrastFilter(0.75f), new SaturationFilter(0f));
    }

    public static FilterEffect rich(Context context) {
        return new FilterEffect(context.getString(R.string.filter_rich),
                new BrightnessFilter(-10), new ContrastFilter(1.15f), new SaturationFilter(1.7f));
    }

    public static FilterEffect pop(Context context) {
        // Pop's 3f saturation argument is the largest in the pack, above bold's 2.4f; stark's 2.2f
        // is the largest contrast argument.
        return new FilterEffect(context.getString(R.string.filter_pop),
                new BrightnessFilter(15), new ContrastFilter(1.2f), new SaturationFilter(3f));
    }
}
