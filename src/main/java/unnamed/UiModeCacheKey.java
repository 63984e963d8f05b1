/*
 * Glide cache key that combines the signature from AppVersionSignature with the night-mode bits of
 * the current configuration, so images cached under light and dark themes are kept apart.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class UiModeCacheKey implements Key {

    public final Key signature;
    public final int uiMode;

    public UiModeCacheKey(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @NonNull
    public static Key create(@NonNull Context context) {
        Key signature = AppVersionSignature.getInstance(context);
        // Masking with UI_MODE_NIGHT_MASK keeps only the night bits, so other uiMode changes leave
        // the key unchanged.
        int uiMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeCacheKey(uiMode, signature);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        signature.updateDiskCacheKey(messageDigest);
        // The mode is appended as four big-endian bytes after the signature's bytes. equals and
        // hashCode use the same two fields, as Glide's Key contract requires.
        messageDigest.update(
                ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeCacheKey) {
            UiModeCacheKey other = (UiModeCacheKey) o;
            return uiMode == other.uiMode && signature.equals(other.signature);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Util.hashCode(signature, uiMode);
    }
}
