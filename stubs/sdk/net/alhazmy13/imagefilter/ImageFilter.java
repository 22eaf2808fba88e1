// Stand-in for alhazmy13's ImageFilters library (ImageFilter.applyFilter): the same filters, computed in Java on
// the pixels of a copy of the bitmap, with the options as that library takes them (Integer or Double).
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

public class ImageFilter {

    public enum Filter {
        GRAY, RELIEF, AVERAGE_BLUR, OIL, NEON, PIXELATE, TV, INVERT, BLOCK, OLD, SHARPEN, LIGHT, LOMO, HDR,
        GAUSSIAN_BLUR, SOFT_GLOW, SKETCH, MOTION_BLUR, GOTHAM
    }

    private interface PixelOp {
        int at(int x, int y, int c);
    }

    // Options: AVERAGE_BLUR mask size, OIL range, PIXELATE pixel size (Integer); NEON r, g, b (Integer);
    // LIGHT centre x, centre y, radius (Integer); LOMO radius, GAUSSIAN_BLUR and SOFT_GLOW sigma (Double);
    // MOTION_BLUR x speed, y speed (Integer).
    public static Bitmap applyFilter(Bitmap src, Filter filter, Object... options) {
        int w = src.getWidth(), h = src.getHeight();
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        int[] o;
        switch (filter) {
            case GRAY:
                o = map(p, w, (x, y, c) -> gray(c, lum(c)));
                break;
            case RELIEF:
                o = map(p, w, (x, y, c) -> {
                    int q = p[Math.max(y - 1, 0) * w + Math.max(x - 1, 0)];
                    return rgb(c, r(c) - r(q) + 128, g(c) - g(q) + 128, b(c) - b(q) + 128);
                });
                break;
            case AVERAGE_BLUR:
                o = convolve(p, w, h, box((Integer) options[0]));
                break;
            case OIL:
                int range = (Integer) options[0];
                int[] level = map(p, w, (x, y, c) -> lum(c) * 19 / 255 * 4);
                o = map(p, w, (x, y, c) -> oil(p, level, w, h, x, y, range));
                break;
            case NEON:
                int nr = (Integer) options[0], ng = (Integer) options[1], nb = (Integer) options[2];
                o = map(p, w, (x, y, c) -> {
                    int l = lum(c);
                    int edge = Math.abs(l - lum(p[y * w + Math.min(x + 1, w - 1)]))
                            + Math.abs(l - lum(p[Math.min(y + 1, h - 1) * w + x]));
                    double e = Math.min(1, edge / 48.0);
                    return rgb(c, nr * e, ng * e, nb * e);
                });
                break;
            case PIXELATE:
                int size = (Integer) options[0];
                o = map(p, w, (x, y, c) -> p[y / size * size * w + x / size * size]);
                break;
            case TV:
                o = map(p, w, (x, y, c) -> y % 3 == 2 ? rgb(c, r(c) * 0.4, g(c) * 0.4, b(c) * 0.4) : c);
                break;
            case INVERT:
                o = map(p, w, (x, y, c) -> rgb(c, 255 - r(c), 255 - g(c), 255 - b(c)));
                break;
            case BLOCK:
                o = map(p, w, (x, y, c) -> gray(c, (r(c) + g(c) + b(c)) / 3 >= 100 ? 255 : 0));
                break;
            case OLD:
                o = map(p, w, (x, y, c) -> rgb(c, 0.393 * r(c) + 0.769 * g(c) + 0.189 * b(c),
                        0.349 * r(c) + 0.686 * g(c) + 0.168 * b(c), 0.272 * r(c) + 0.534 * g(c) + 0.131 * b(c)));
                break;
            case SHARPEN:
                o = convolve(p, w, h, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0});
                break;
            case LIGHT:
                int cx = (Integer) options[0], cy = (Integer) options[1], radius = (Integer) options[2];
                o = map(p, w, (x, y, c) -> {
                    double d = Math.hypot(x - cx, y - cy);
                    double add = d < radius ? 150 * (1 - d / radius) : 0;
                    return rgb(c, r(c) + add, g(c) + add, b(c) + add);
                });
                break;
            case LOMO:
                double round = (Double) options[0];
                o = map(p, w, (x, y, c) -> {
                    double d = Math.hypot(x - w / 2.0, y - h / 2.0);
                    double f = d <= round ? 1 : round * round / (d * d);
                    return rgb(c, r(c) * f, g(c) * f, b(c) * f);
                });
                break;
            case HDR:
                int[] smooth = convolve(p, w, h, box(9));
                o = map(p, w, (x, y, c) -> {
                    int s = smooth[y * w + x];
                    return rgb(c, 2 * r(c) - r(s), 2 * g(c) - g(s), 2 * b(c) - b(s));
                });
                break;
            case GAUSSIAN_BLUR:
                o = convolve(p, w, h, gauss((Double) options[0]));
                break;
            case SOFT_GLOW:
                int[] glow = convolve(p, w, h, gauss((Double) options[0]));
                o = map(p, w, (x, y, c) -> {
                    int s = glow[y * w + x];
                    return rgb(c, screen(r(c), r(s)), screen(g(c), g(s)), screen(b(c), b(s)));
                });
                break;
            case SKETCH:
                int[] negative = convolve(map(p, w, (x, y, c) -> gray(c, 255 - lum(c))), w, h, gauss(1.5));
                o = map(p, w, (x, y, c) -> {
                    int n = r(negative[y * w + x]);
                    return gray(c, n >= 255 ? 255 : lum(c) * 255 / (255 - n));
                });
                break;
            case MOTION_BLUR:
                o = convolve(p, w, h, motion((Integer) options[0], (Integer) options[1]));
                break;
            case GOTHAM:
                o = map(p, w, (x, y, c) -> {
                    int l = lum(c);
                    return rgb(c, gotham(l, r(c)) - 10, gotham(l, g(c)), gotham(l, b(c)) + 20);
                });
                break;
            default:
                o = p;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(o, 0, w, 0, 0, w, h);
        return out;
    }

    private static int[] map(int[] p, int w, PixelOp op) {
        int[] o = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            o[i] = op.at(i % w, i / w, p[i]);
        }
        return o;
    }

    // Square kernel k (odd side), centred on each pixel; edges repeat the border pixels.
    private static int[] convolve(int[] p, int w, int h, float[] k) {
        int n = (int) Math.sqrt(k.length), half = n / 2;
        return map(p, w, (x, y, c) -> {
            double r = 0, g = 0, b = 0;
            for (int j = 0; j < n; j++) {
                for (int i = 0; i < n; i++) {
                    float f = k[j * n + i];
                    if (f != 0) {
                        int q = p[Math.min(Math.max(y + j - half, 0), h - 1) * w + Math.min(Math.max(x + i - half, 0), w - 1)];
                        r += f * r(q);
                        g += f * g(q);
                        b += f * b(q);
                    }
                }
            }
            return rgb(c, r, g, b);
        });
    }

    private static float[] box(int size) {
        float[] k = new float[size * size];
        java.util.Arrays.fill(k, 1f / k.length);
        return k;
    }

    private static float[] gauss(double sigma) {
        int n = 2 * (int) Math.ceil(3 * sigma) + 1, half = n / 2;
        float[] k = new float[n * n];
        float sum = 0;
        for (int i = 0; i < k.length; i++) {
            int dx = i % n - half, dy = i / n - half;
            k[i] = (float) Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
            sum += k[i];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return k;
    }

    // Averages each pixel with the pixels along the motion (xSpeed, ySpeed) behind it.
    private static float[] motion(int xSpeed, int ySpeed) {
        int steps = Math.max(Math.abs(xSpeed), Math.abs(ySpeed)), n = 2 * steps + 1;
        float[] k = new float[n * n];
        for (int i = 0; i <= steps; i++) {
            int dx = steps == 0 ? 0 : Math.round((float) i * xSpeed / steps);
            int dy = steps == 0 ? 0 : Math.round((float) i * ySpeed / steps);
            k[(steps + dy) * n + steps + dx] += 1f / (steps + 1);
        }
        return k;
    }

    // The average colour of the most common brightness level around (x, y).
    private static int oil(int[] p, int[] level, int w, int h, int x, int y, int range) {
        int[] levels = new int[20 * 4];
        int best = 0;
        for (int j = Math.max(y - range, 0); j <= Math.min(y + range, h - 1); j++) {
            for (int i = Math.max(x - range, 0); i <= Math.min(x + range, w - 1); i++) {
                int q = p[j * w + i], l = level[j * w + i];
                levels[l]++;
                levels[l + 1] += r(q);
                levels[l + 2] += g(q);
                levels[l + 3] += b(q);
                if (levels[l] > levels[best]) {
                    best = l;
                }
            }
        }
        int count = levels[best];
        return rgb(p[y * w + x], levels[best + 1] / count, levels[best + 2] / count, levels[best + 3] / count);
    }

    private static int screen(int a, int b) {
        return 255 - (255 - a) * (255 - b) / 255;
    }

    // Mostly grey, with more contrast.
    private static double gotham(int lum, int channel) {
        return (lum + 0.3 * (channel - lum) - 128) * 1.3 + 128;
    }

    private static int r(int c) {
        return (c >> 16) & 255;
    }

    private static int g(int c) {
        return (c >> 8) & 255;
    }

    private static int b(int c) {
        return c & 255;
    }

    private static int lum(int c) {
        return (r(c) * 299 + g(c) * 587 + b(c) * 114) / 1000;
    }

    private static int gray(int c, int v) {
        return rgb(c, v, v, v);
    }

    // The colour (r, g, b), each clamped to 0..255, with the alpha of c.
    private static int rgb(int c, double r, double g, double b) {
        return (c & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }
}
