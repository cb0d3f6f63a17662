package nativefilter;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * The picture styles of the effects row, worked out in Java on the pixel array. Each call returns
 * a new bitmap of the source's size and leaves the source as it is. Alpha is kept.
 */
public class NativeProcessor {

    /**
     * Row-major 3x3 kernels, top-left first, in the order sum3 reads them.
     */
    private static final int[] EMBOSS = {-1, -1, 0, -1, 0, 1, 0, 1, 1};
    private static final int[] SHARPEN = {0, -1, 0, -1, 5, -1, 0, -1, 0};
    private static final int[] SOBEL_X = {-1, 0, 1, -2, 0, 2, -1, 0, 1};
    private static final int[] SOBEL_Y = {-1, -2, -1, 0, 0, 0, 1, 2, 1};

    /**
     * Styles 1 to 19, numbered as in ImageFilters.applyFilter, with that method's options. Any
     * other number returns the source itself.
     */
    public static Bitmap process(Bitmap source, Integer style, Object... options) {
        // Out-of-range numbers return the same object, not a copy, unlike every other path.
        if (style < 1 || style > 19) {
            return source;
        }
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h], grey = new int[w * h], out = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Grey is made for every style. Styles 1, 4, 5, 9, 17 and 19 read it.
            grey[i] = lum(pixels[i]);
        }
        // The styles that work on a neighbourhood build it first; the pixel loop below reads it.
        int[] soft = null;
        switch (style) {
            case 3:
                soft = blur(pixels, w, h, box((int) arg(options, 0)));
                break;
            case 4:
                soft = oil(pixels, grey, w, h, (int) arg(options, 0));
                break;
            case 6:
                soft = pixelate(pixels, w, h, (int) arg(options, 0));
                break;
            case 14:
                // Sigma 4 gives radius 12, a 25-tap kernel.
                soft = blur(pixels, w, h, gauss(4));
                break;
            case 15:
            case 16:
                // 15 shows the blur as it is, and 16 screens it over the photo.
                soft = blur(pixels, w, h, gauss(arg(options, 0)));
                break;
            case 17: {
                // The inverted grey, blurred, for the colour dodge.
                int[] inverted = new int[grey.length];
                for (int i = 0; i < grey.length; i++) {
                    // Multiplying by 0x010101 copies the value into all three channels, so 0x40
                    // becomes 0x404040.
                    inverted[i] = (255 - grey[i]) * 0x010101;
                }
                soft = blur(inverted, w, h, gauss(3));
                break;
            }
            case 18:
                // Options are dx and dy in pixels.
                soft = motion(pixels, w, h, (int) arg(options, 0), (int) arg(options, 1));
                break;
        }
        // Centre and radius of the light (12) and of the lomo vignette (13).
        double ox = w / 2.0, oy = h / 2.0, radius = 0, far = Math.hypot(ox, oy);
        if (style == 12) {
            // Style 12 options are the light's centre x, its centre y and its radius, in pixels.
            ox = arg(options, 0);
            oy = arg(options, 1);
            radius = arg(options, 2);
        } else if (style == 13) {
            radius = arg(options, 0);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, c = pixels[i], l = grey[i], s = soft == null ? 0 : soft[i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                int sr = (s >> 16) & 0xff, sg = (s >> 8) & 0xff, sb = s & 0xff;
                double d = Math.sqrt((x - ox) * (x - ox) + (y - oy) * (y - oy));
                switch (style) {
                    case 1:
                        r = g = b = l;
                        break;
                    case 2:
                    case 11: {
                        // Relief is the difference across the diagonal over mid-grey; sharpen
                        // adds the difference from the four neighbours.
                        int[] k = style == 2 ? EMBOSS : SHARPEN;
                        // The emboss kernel sums to 0, so flat areas land on the bias 128. The
                        // sharpen kernel sums to 1, so flat areas stay unchanged.
                        int bias = style == 2 ? 128 : 0;
                        r = sum3(pixels, w, h, x, y, k, 16) + bias;
                        g = sum3(pixels, w, h, x, y, k, 8) + bias;
                        b = sum3(pixels, w, h, x, y, k, 0) + bias;
                        break;
                    }
                    case 5: {
                        // The edge strength of the grey picture, in the given colour over black.
                        int e = Math.min(255, Math.abs(sum3(grey, w, h, x, y, SOBEL_X, 0))
                                + Math.abs(sum3(grey, w, h, x, y, SOBEL_Y, 0)));
                        r = (int) arg(options, 0) * e / 255;
                        g = (int) arg(options, 1) * e / 255;
                        b = (int) arg(options, 2) * e / 255;
                        break;
                    }
                    case 7:
                        // Scan lines: every other pair of rows at half brightness.
                        if ((y & 2) != 0) {
                            r /= 2;
                            g /= 2;
                            b /= 2;
                        }
                        break;
                    case 8:
                        r = 255 - r;
                        g = 255 - g;
                        b = 255 - b;
                        break;
                    case 9:
                        r = g = b = l < 128 ? 0 : 255;
                        break;
                    case 10: {
                        int r0 = r, g0 = g, b0 = b;
                        // Every row reads the original r0, g0 and b0. White gives 344, 306, 238,
                        // which clamps to 255, 255, 238.
                        r = (int) (0.393 * r0 + 0.769 * g0 + 0.189 * b0);
                        g = (int) (0.349 * r0 + 0.686 * g0 + 0.168 * b0);
                        b = (int) (0.272 * r0 + 0.534 * g0 + 0.131 * b0);
                        break;
                    }
                    case 12:
                        if (d < radius) {
                            // Linear falloff: +120 at the centre, +60 halfway out and 0 at the
                            // radius.
                            int add = (int) (120 * (1 - d / radius));
                            r += add;
                            g += add;
                            b += add;
                        }
                        break;
                    case 13:
                        // Outside the radius the picture fades to black at the corners.
                        if (d > radius) {
                            // f is 1 at the radius and 0 at a corner. A radius at or beyond far
                            // leaves the picture unchanged.
                            double f = 1 - (d - radius) / (far - radius);
                            r = (int) (r * f);
                            g = (int) (g * f);
                            b = (int) (b * f);
                        }
                        break;
                    case 14:
                        // Unsharp mask adds 1.5 times the difference from the blur. For example, r
                        // 100 with blur 80 gives 130.
                        r += (r - sr) * 3 / 2;
                        g += (g - sg) * 3 / 2;
                        b += (b - sb) * 3 / 2;
                        break;
                    case 16:
                        // Screen: the glow only ever lightens.
                        r = 255 - (255 - r) * (255 - sr) / 255;
                        g = 255 - (255 - g) * (255 - sg) / 255;
                        b = 255 - (255 - b) * (255 - sb) / 255;
                        break;
                    case 17:
                        // Colour dodge of the grey by its blurred inverse leaves the outlines.
                        r = g = b = sb == 255 ? 255 : l * 255 / (255 - sb);
                        break;
                    case 19:
                        // A fifth of the colour, more contrast, darker and bluer.
                        r = (int) ((l + (r - l) * 0.2 - 128) * 1.4 + 100);
                        g = (int) ((l + (g - l) * 0.2 - 128) * 1.4 + 105);
                        b = (int) ((l + (b - l) * 0.2 - 128) * 1.4 + 120);
                        break;
                    default:
                        // 3, 4, 6, 15 and 18 show their neighbourhood result as it is.
                        r = sr;
                        g = sg;
                        b = sb;
                }
                // Every style ends here. Overshoots clamp to 0..255, and the source alpha is kept.
                out[i] = (c & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static double arg(Object[] options, int index) {
        // Each option the style reads must be a Number at that index. A short array throws
        // ArrayIndexOutOfBoundsException.
        return ((Number) options[index]).doubleValue();
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    private static int lum(int c) {
        // The weights 77 + 150 + 29 sum to 256, so >> 8 divides by it. White gives 255.
        return (77 * ((c >> 16) & 0xff) + 150 * ((c >> 8) & 0xff) + 29 * (c & 0xff)) >> 8;
    }

    // The pixel at (x, y), with the coordinates held inside the picture.
    private static int at(int[] a, int w, int h, int x, int y) {
        // A neighbour outside the picture reads the nearest edge pixel.
        return a[Math.min(h - 1, Math.max(0, y)) * w + Math.min(w - 1, Math.max(0, x))];
    }

    // The 3x3 kernel k over the channel at the given shift around (x, y).
    private static int sum3(int[] a, int w, int h, int x, int y, int[] k, int shift) {
        int sum = 0;
        for (int j = 0; j < 9; j++) {
            // j % 3 - 1 and j / 3 - 1 give offsets -1..1, across first and then down.
            sum += k[j] * ((at(a, w, h, x + j % 3 - 1, y + j / 3 - 1) >> shift) & 0xff);
        }
        return sum;
    }

    private static float[] box(int size) {
        float[] k = new float[size];
        // Equal weights that sum to 1, so size 5 gives 0.2 each.
        Arrays.fill(k, 1f / size);
        return k;
    }

    private static float[] gauss(double sigma) {
        // Covers three sigma on each side. For example, sigma 2 gives radius 6 and 13 taps.
        int radius = (int) Math.ceil(3 * sigma);
        float[] k = new float[2 * radius + 1];
        float sum = 0;
        for (int j = 0; j < k.length; j++) {
            k[j] = (float) Math.exp(-(j - radius) * (j - radius) / (2 * sigma * sigma));
            sum += k[j];
        }
        for (int j = 0; j < k.length; j++) {
            // Normalised to sum 1, so the blur keeps the overall brightness.
            k[j] /= sum;
        }
        return k;
    }

    // Separable blur: the kernel runs along the rows, then along the columns.
    private static int[] blur(int[] pixels, int w, int h, float[] k) {
        int[] rows = new int[pixels.length], out = new int[pixels.length];
        // Rows are h lines of w adjacent pixels, w apart. Columns are w lines of h pixels, 1
        // apart, with their pixels w apart.
        pass(pixels, rows, h, w, w, 1, k);
        pass(rows, out, w, h, 1, w, k);
        return out;
    }

    // One blur pass over lines of len pixels, each starting lineStep apart, their pixels step apart.
    private static void pass(int[] src, int[] dst, int lines, int len, int lineStep, int step, float[] k) {
        int half = k.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                float r = 0, g = 0, b = 0;
                for (int j = 0; j < k.length; j++) {
                    // The sample index is clamped to the line, so the ends repeat their edge
                    // pixel.
                    int c = src[base + Math.min(len - 1, Math.max(0, i + j - half)) * step];
                    r += k[j] * ((c >> 16) & 0xff);
                    g += k[j] * ((c >> 8) & 0xff);
                    b += k[j] * (c & 0xff);
                }
                // The result has no alpha. process puts the source alpha back at the end.
                dst[base + i * step] = Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
            }
        }
    }

    /**
     * Oil paint: each pixel takes the most frequent of 20 brightness bands within the radius, as
     * the mean colour of that band. The window's counts slide along each row, one column in and
     * one out.
     */
    private static int[] oil(int[] pixels, int[] grey, int w, int h, int radius) {
        int bands = 20;
        int[] out = new int[pixels.length];
        for (int y = 0; y < h; y++) {
            int top = Math.max(0, y - radius), bottom = Math.min(h - 1, y + radius);
            // Counts restart on each row.
            int[] count = new int[bands], sr = new int[bands], sg = new int[bands], sb = new int[bands];
            // Starting at -radius adds columns 0..radius-1 before x = 0, so the window at x always
            // covers x - radius..x + radius.
            for (int x = -radius; x < w; x++) {
                for (int side = 1; side >= -1; side -= 2) {
                    // side +1 adds the column entering on the right, and -1 removes the one
                    // leaving on the left.
                    int cx = side > 0 ? x + radius : x - radius - 1;
                    if (cx < 0 || cx >= w) {
                        continue;
                    }
                    for (int yy = top; yy <= bottom; yy++) {
                        // grey * 20 / 256 maps 0..255 to bands 0..19. For example, grey 128 is
                        // band 10.
                        int c = pixels[yy * w + cx], band = grey[yy * w + cx] * bands / 256;
                        count[band] += side;
                        sr[band] += side * ((c >> 16) & 0xff);
                        sg[band] += side * ((c >> 8) & 0xff);
                        sb[band] += side * (c & 0xff);
                    }
                }
                if (x >= 0) {
                    int best = 0;
                    for (int j = 1; j < bands; j++) {
                        // Ties keep the lower band.
                        if (count[j] > count[best]) {
                            best = j;
                        }
                    }
                    // count[best] is above 0 because column x is always in the window.
                    out[y * w + x] = sr[best] / count[best] << 16 | sg[best] / count[best] << 8 | sb[best] / count[best];
                }
            }
        }
        return out;
    }

    // Each block of size x size pixels takes its mean colour.
    private static int[] pixelate(int[] pixels, int w, int h, int size) {
        int[] out = new int[pixels.length];
        for (int by = 0; by < h; by += size) {
            for (int bx = 0; bx < w; bx += size) {
                // Edge blocks are cut to the picture, so n counts only real pixels. For example,
                // width 10 with size 4 leaves a last block 2 wide.
                int ex = Math.min(w, bx + size), ey = Math.min(h, by + size), n = (ex - bx) * (ey - by);
                int r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = pixels[y * w + x];
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                for (int y = by; y < ey; y++) {
                    Arrays.fill(out, y * w + bx, y * w + ex, r / n << 16 | g / n << 8 | b / n);
                }
            }
        }
        return out;
    }

    // Each pixel is the mean of the picture shifted by up to (dx, dy) either way.
    private static int[] motion(int[] pixels, int w, int h, int dx, int dy) {
        // For example, dx 6 and dy 3 give steps 6, so n is 13 samples.
        int steps = Math.max(Math.abs(dx), Math.abs(dy)), n = 2 * steps + 1;
        int[] out = new int[pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = -steps; k <= steps; k++) {
                    // Integer division spreads the offsets. With dx 6 and dy 3, k = 1 gives (1, 0)
                    // and k = 2 gives (2, 1).
                    int c = at(pixels, w, h, x + k * dx / steps, y + k * dy / steps);
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[y * w + x] = r / n << 16 | g / n << 8 | b / n;
            }
        }
        return out;
    }
}
