/*
 * Wraps an Android Bitmap with its cached width, height and mutability, and creates instances by
 * decoding streams, files and byte arrays, from pixel arrays, by cropping and rotating, or blank.
 * Every decode path writes into one shared static BitmapFactory.Options just before decoding.
 * Drawing goes through getCanvas, which reuses one CanvasGraphics per image. Memory is freed by
 * setHighlighted2, which runs run at once or posts it to the UI thread to recycle the bitmap and
 * any mipmaps.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;

import shared.onyx.microedition.lcdui.ContentHolder;

public class BitmapImage implements Runnable, ContentHolder {
    public int mipmapCount;
    /**
     * Set by buildMipmaps: entry 0 is mBitmap itself and each later entry is half the size of the
     * one before.
     */
    public Object[] mipmaps;
    CanvasGraphics canvasGraphics;
    public Bitmap mBitmap;
    int width;
    int height;
    boolean mutable;
    /**
     * Each factory sets inSampleSize and inPreferredConfig before decoding; inMutable, once set by
     * fromStreamMutable, stays set for every later decode.
     */
    static BitmapFactory.Options decodeOptions;

    public static BitmapImage fromStream(InputStream stream) {
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return new BitmapImage(BitmapFactory.decodeStream(stream, null, decodeOptions));
    }


    /**
     * Unlike fromStream, returns null when decoding fails. RGB_565 is only a preference, so a
     * result that still has alpha is copied into a mutable RGB_565 bitmap.
     */
    public static BitmapImage fromStreamRgb(InputStream stream) {
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
        if (bitmap != null) {
            if (bitmap.hasAlpha())
                return new BitmapImage(bitmap.copy(Bitmap.Config.RGB_565, true));
            return new BitmapImage(bitmap);
        }
        return null;

    }


    BitmapImage(int w, int h, boolean argb) {
        this.mBitmap = Bitmap.createBitmap(w, h, argb ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
        if (this.mBitmap != null) {
            this.width = this.mBitmap.getWidth();
            this.height = this.mBitmap.getHeight();
            this.mutable = this.mBitmap.isMutable();
        }
    }

    /**
     * A null bitmap, as a failed decode returns, raises IllegalArgumentException("Bitmap Format").
     */
    public BitmapImage(Bitmap bitmap) {
        this.mBitmap = bitmap;
        if (this.mBitmap == null)
            throw new IllegalArgumentException("Bitmap Format");
        this.width = this.mBitmap.getWidth();
        this.height = this.mBitmap.getHeight();
        this.mutable = this.mBitmap.isMutable();
    }

    public static BitmapImage fromFile(String path) {
        decodeOptions.inSampleSize = 2;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return new BitmapImage(BitmapFactory.decodeFile(path, decodeOptions));
    }

    /**
     * transform must be 0..7 and the rectangle must lie inside the source with positive size. Only
     * 3, 5 and 6 rotate, by 180, 90 and 270 degrees; other values crop without rotating. Example:
     * a full 100x50 rectangle with transform 5 yields a 50x100 bitmap.
     */
    public static BitmapImage cropRotate(BitmapImage source, int x, int y, int w, int h, int transform) {
        if ((transform & ~7) != 0)
            throw new IllegalArgumentException();
        if ((x < 0) || (y < 0) || (x + w > source.getWidth()) || (y + h > source.getHeight()) || (w <= 0) || (h <= 0))
            throw new IllegalArgumentException();
        // The full image with no transform returns the same object, so recycling one recycles
        // both.
        if ((x == 0) && (y == 0) && (w == source.getWidth()) && (h == source.getHeight()) && (transform == 0))
            return source;
        final Matrix matrix = new Matrix();
        float f = 0;
        switch (transform) {
            case 0:
                break;
            case 3:
                f = 180;
                break;
            case 5:
                f = 90;
                break;
            case 6:
                f = 270;
                break;
            default:
        }
        matrix.preRotate(f);
        return new BitmapImage(Bitmap.createBitmap(source.mBitmap, x, y, w, h, matrix, true));
    }


    public static BitmapImage fromBytes(byte[] data, int offset, int length) {
        return fromBytesConfig(data, offset, length, true);
    }

    public static BitmapImage fromBytesConfig(byte[] data, int offset, int length, boolean alpha) {
        // An empty array, or offset equal to data.length even with length 0, is rejected:
        // data.length 10, offset 10, length 0 throws.
        if ((offset < 0) || (offset >= data.length) || (length < 0) || ((offset + length > data.length)))
            throw new ArrayIndexOutOfBoundsException();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = (alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, decodeOptions);
        return new BitmapImage(bitmap);
    }

    @SuppressLint("NewApi")
    private static BitmapImage fromStreamMutable(InputStream stream) {
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        boolean canMutate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        if (canMutate)
            decodeOptions.inMutable = true;
        BitmapImage image = new BitmapImage(BitmapFactory.decodeStream(stream, null, decodeOptions));
        image.mutable = canMutate;
        return image;
    }

    public static BitmapImage fromStreamOptional(InputStream stream, boolean mutable) {
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        if (mutable)
            return fromStreamMutable(stream);

        return fromStreamRgb(stream);
    }

    /**
     * sampleSize above 1 takes the sampled path and ignores mutable. A nonzero scale splits the
     * image into a 2^scale by 2^scale grid and replaces mBitmap with tile (subCol, subRow)
     * stretched back to full size.
     */
    public static BitmapImage fromStreamScaled(InputStream inputStream, boolean mutable, int scale, int subCol, int subRow, int sampleSize) {
        BitmapImage image = null;
        if (sampleSize > 1)
            image = BitmapImage.fromStreamSampled(inputStream, sampleSize);
        else
            image = BitmapImage.fromStreamOptional(inputStream, mutable);
        if (scale == 0)
            return image;
        else {
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                int subWidth = width >> scale;
                int subHeight = height >> scale;
                // Example: a 256-wide image with scale 1 has 128-pixel tiles; subCol 1 starts at x
                // 128, while subCol 2 gives 256, not below the width, and throws "subCol(2) out of
                // range. (256)".
                subRow *= subHeight;
                subCol *= subWidth;
                if (subCol >= width)
                    throw new IllegalArgumentException("subCol(" + subCol / subWidth + ") out of range. (" + subCol + ")");
                else if (subRow >= height)
                    throw new IllegalArgumentException("subRow(" + subRow / subHeight + ") out of range. (" + subRow + ")");
                else {
                    Bitmap draw = Bitmap.createBitmap(image.mBitmap, subCol, subRow, subWidth, subHeight, null, false);
                    // The tile is its own bitmap, so the source and its mipmaps are recycled now,
                    // and the tile once it has been scaled.
                    image.setHighlighted2(false);
                    image.mBitmap = Bitmap.createScaledBitmap(draw, width, height, true);
                    draw.recycle();
                }
            }

        }
        return image;
    }

    public static BitmapImage fromStreamSampled(InputStream stream, int sampleSize) {
        // Sample size 4 decodes an 800x600 image as 200x150.
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return new BitmapImage(BitmapFactory.decodeStream(stream, null, decodeOptions));
    }

    public static BitmapImage fromPixels(int[] pixels, int w, int h, boolean alpha) {
        if ((w <= 0) || (h <= 0))
            throw new IllegalArgumentException();
        if (w * h > pixels.length)
            throw new ArrayIndexOutOfBoundsException();
        return new BitmapImage(Bitmap.createBitmap(pixels, w, h, alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565));
    }

    @Override
    public BitmapImage getContent() {
        return null;
    }

    public static BitmapImage createBlank(int w, int h) {
        return create(w, h, true);
    }


    public int getWidth() {
        return this.width;
    }

    public boolean isMutable() {
        return this.mutable;
    }

    public void recycleNow() {
        setHighlighted2(true);
    }

    public void writePng(OutputStream out) throws Exception {
        Bitmap bitmap = this.mBitmap;
        if (bitmap == null)
            throw new Exception("mBitmap==null!");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    @Override
    public void setHighlighted2(boolean defer) {
        if ((this.mBitmap != null) && (!this.mBitmap.isRecycled())) {
            if (defer) {
                PlatformHost activity = PlatformHost.instance;
                if (activity != null) {
                    activity.runOnUiThread(this);
                }
            } else
                run();
        }
    }

    /**
     * Halves each side per level, never below 1, until a 1x1 level or 11 entries; each level is
     * scaled from the previous one. Example: 8x2 gives 8x2, 4x1, 2x1, 1x1.
     */
    public void buildMipmaps() {
        if (this.mBitmap == null)
            return;
        Bitmap current = this.mBitmap;
        int w = getWidth();
        int h = getHeight();
        Object[] maps = new Object[11];
        int i = 0;
        maps[i] = this.mBitmap;
        while (i + 1 < maps.length) {
            if (w > 1)
                w /= 2;
            if (h > 1)
                h /= 2;
            boolean last = (w == 1) && (h == 1);
            current = Bitmap.createScaledBitmap(current, w, h, true);
            maps[(i + 1)] = current;
            if (last)
                break;
            i++;
        }
        this.mipmaps = maps;
        this.mipmapCount = (i + 1);
    }

    public int getHeight() {
        return this.height;
    }

    public static BitmapImage create(int w, int h, boolean alpha) {
        if ((w <= 0) || (h <= 0))
            throw new IllegalArgumentException("w " + w + " h " + h);
        // Any failure, including OutOfMemoryError, becomes an IllegalArgumentException carrying
        // the requested size.
        try {
            BitmapImage ubm = new BitmapImage(w, h, alpha);
            return ubm;
        } catch (Throwable e) {
            throw new IllegalArgumentException("w " + w + " h " + h + " " + e);
        }
    }

    /**
     * Android's Canvas rejects immutable bitmaps, so this needs a mutable image. The one
     * CanvasGraphics kept per image is repointed at the new Canvas, then its color and translation
     * are reset before it is returned.
     */
    public CanvasGraphics getCanvas() {
        Canvas canvas = new Canvas(this.mBitmap);
        canvas.clipRect(0, 0, getWidth(), getHeight());
        if (this.canvasGraphics == null) {
            this.canvasGraphics = new CanvasGraphics(canvas, getWidth(), getHeight());
        } else
            this.canvasGraphics.setCanvas(canvas);
        this.canvasGraphics.setColor(0);
        this.canvasGraphics.translate(-this.canvasGraphics.getOriginX(), -this.canvasGraphics.getOriginY());
        return this.canvasGraphics;
    }

    @Override
    public void run() {
        // mBitmap goes first; mipmap entry 0 is that same bitmap, so the isRecycled test skips it.
        if (this.mBitmap != null)
            this.mBitmap.recycle();
        Bitmap mipmap;
        if (this.mipmaps != null)
            for (int i = 0; i < this.mipmaps.length; i++) {
                mipmap = (Bitmap) this.mipmaps[i];
                if ((mipmap != null) && (!mipmap.isRecycled()))
                    mipmap.recycle();
            }
    }

    public void getPixels(int[] pixels, int offset, int stride, int x,
                          int y, int width, int height) {
        if (mBitmap != null)
            mBitmap.getPixels(pixels, offset, stride, x, y, width, height);
    }

    static {
        decodeOptions = new BitmapFactory.Options();
    }

    public BitmapImage scale(int w, int h)
    {
        return new BitmapImage(Bitmap.createScaledBitmap(mBitmap,w,h,true));
    }
}
