/*
 * Checks the image scaling used for uploads and for camera thumbnails in ImageUtils. Robolectric
 * runs in native graphics mode, so pictures are really encoded and decoded. Test pictures of a set
 * size and format come from the jpeg and png helpers of MultiImageSelectorActivityTest. Each
 * result is decoded again, and its pixel size or MIME type is compared with what is expected.
 */
package com.norbeza.pickup.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.norbeza.pickup.album.MultiImageSelectorActivityTest.jpeg;
import static com.norbeza.pickup.album.MultiImageSelectorActivityTest.png;
import static org.junit.Assert.assertEquals;

/**
 * Native graphics mode lets Bitmap and BitmapFactory run real image code, which the size and MIME
 * checks read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    private static void assertSize(int w, int h, Bitmap bitmap) {
        // Both sides are compared as one "WxH" string, so a failure shows width and height
        // together.
        assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static Bitmap scaled(String path) {
        // getScaledBitmap returns encoded bytes, so they are decoded here to read the pixel size.
        byte[] data = ImageUtils.getScaledBitmap(path);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void uploadScalesTheLongestSideDownTo1280() throws Exception {
        // The longest side is brought to 1280 and the other side keeps the ratio: 3000x1500 gives
        // 1280x640, and 1350x2400 scaled by 1280/2400 gives 720x1280. A 200x100 picture is already
        // under the limit and comes back unchanged.
        assertSize(1280, 640, scaled(jpeg("wide.jpg", 3000, 1500)));
        assertSize(720, 1280, scaled(jpeg("tall.jpg", 1350, 2400)));
        assertSize(200, 100, scaled(jpeg("small.jpg", 200, 100)));
    }

    @Test
    public void uploadKeepsThePicturesFormat() throws Exception {
        for (String path : new String[]{png("keep.png", 300, 200), jpeg("keep.jpg", 300, 200)}) {
            byte[] data = ImageUtils.getScaledBitmap(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding with options fills outMimeType from the encoded bytes, which shows whether
            // PNG stayed PNG and JPEG stayed JPEG.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            assertEquals(path.endsWith(".png") ? "image/png" : "image/jpeg", options.outMimeType);
        }
    }

    @Test
    public void thumbnailIsWrittenOverTheCameraFile() throws Exception {
        String path = jpeg("camera.jpg", 2000, 3000);
        ImageUtils.createImageThumbnail(RuntimeEnvironment.getApplication(), path, path, 1600, 60, true);
        // The file is read back from the same path, so the thumbnail must replace the source. With
        // 1600 as the limit, 2000x3000 becomes 2000*1600/3000 = 1066.67 wide, and the expected
        // 1067 means the width is rounded to the nearest pixel.
        assertSize(1067, 1600, BitmapFactory.decodeFile(path));
    }
}
