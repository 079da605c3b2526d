/*
 * Starts Fresco with an image pipeline that downloads through OkHttpStore's image client. It
 * caches on disk under the given directory in two folders, default for ordinary images and small
 * for small ones. Fresco expects this to run once before any of its views loads an image.
 */
package com.cysalix.mita.store;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

/**
 * 为Fresco 配置okhttp缓存
 */
public class FrescoStore {

    public static void init(Context context, File cacheDir) {
        Fresco.initialize(context, initImagePipelineConfig(context, cacheDir));
    }

    private static ImagePipelineConfig initImagePipelineConfig(Context context, File cacheDir) {
        // Downsampling and network resize and rotate let Fresco decode images closer to the view
        // size instead of at full size.
        return OkHttpImagePipelineConfigFactory
                .newBuilder(context, OkHttpStore.getImageClint())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(initMainDiskCacheConfig(context, cacheDir))
                .setResizeAndRotateEnabledForNetwork(true)
                .setSmallImageDiskCacheConfig(initSmallDiskCacheConfig(context, cacheDir)).
                        setDownsampleEnabled(true)
                .build();
    }

    /**
     * Small-image cache: up to 30 MB, shrinking to 10 MB when disk space is low and to 5 MB when
     * it is very low, with its index loaded at startup.
     */
    private static DiskCacheConfig initSmallDiskCacheConfig(Context context, File cacheDir) {
        return DiskCacheConfig
                .newBuilder(context)
                .setBaseDirectoryPath(cacheDir)
                .setBaseDirectoryName("small")
                .setMaxCacheSize(30 * ByteConstants.MB)//小图片的磁盘缓存上限
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * ByteConstants.MB)
                .setIndexPopulateAtStartupEnabled(true)
                .build();
    }


    /**
     * Same scheme as the small cache at four times the size: 120, 40 and 20 MB.
     */
    private static DiskCacheConfig initMainDiskCacheConfig(Context context, File cacheDir) {
        return DiskCacheConfig
                .newBuilder(context)
                .setBaseDirectoryPath(cacheDir)

                .setBaseDirectoryName("default")
                .setMaxCacheSize(120 * ByteConstants.MB)//默认图片的磁盘缓存上限
                .setMaxCacheSizeOnLowDiskSpace(40 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(20 * ByteConstants.MB)
                .setIndexPopulateAtStartupEnabled(true)
                .build();
    }


}
