package com.cysalix.mita.collections;

import android.content.ContentResolver;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's gallery: the host's image decoder cannot read files, so an image handed to the
 * gallery is only recorded by its path.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowGallery {

    static final List<String> inserted = new ArrayList<>();

    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
        inserted.add(imagePath);
        return "content://media/external/images/media/" + inserted.size();
    }
}
