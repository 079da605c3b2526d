/*
 * Holds one shared instance that loads avatars into Fresco drawee views, center-cropped and
 * decoded as static images at the view's layout size, using the small-image cache. An empty URI
 * clears the view instead.
 */
package com.cysalix.mita.commonui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class AvatarLoader {

    private AvatarLoader() {
    }

    public static AvatarLoader get() {
        return AvatarLoaderHolder.INSTANCE;
    }

    public void loadAvatar(SimpleDraweeView imageView, String uri) {
        if (TextUtils.isEmpty(uri)) {
            imageView.setImageURI("");
        } else {
            // The decode size is the width and height in the layout params as set, not the view's
            // measured size.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            loadHeaderUri(imageView, Uri.parse(uri), layoutParams.width, layoutParams.height);
        }

    }

    private void loadHeaderUri(SimpleDraweeView imageView, Uri uri, int width, int height) {
        if (uri == null) {
            imageView.setImageURI("");
            return;
        }
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        // Forcing a static image means an animated avatar shows only a single frame.
        ImageDecodeOptions decodeOptions = new ImageDecodeOptionsBuilder<>().setForceStaticImage(true).build();

        // Resize options scale the decode down to the view size, and SMALL sends the image to
        // Fresco's separate small-image disk cache.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setImageDecodeOptions(decodeOptions)
                .build();
        DraweeController controller = Fresco.getDraweeControllerBuilderSupplier()
                .get()
                .setOldController(imageView.getController())
                .setImageRequest(imageRequest)
                .build();
        imageView.setController(controller);
    }

    /**
     * The holder class creates the instance lazily and thread-safely on first get().
     */
    private static class AvatarLoaderHolder {
        private static final AvatarLoader INSTANCE = new AvatarLoader();
    }
}
