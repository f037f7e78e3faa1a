// Stand-in for the photo-picker library (com.mirarel): the image types a pick may have.
package com.mirarel;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg");

    private final String mKey;

    MimeType(String key) {
        mKey = key;
    }

    /**
     * @return the MediaStore mime type string of this type.
     */
    public String getKey() {
        return mKey;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }
}
