package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Cache key combining the app version signature with the night-mode bits, so cached entries differ
 * between light and dark themes.
 */
public final class UiModeCacheKey implements CacheKey {

    public final CacheKey signature;
    public final int uiMode;

    public UiModeCacheKey(int uiMode, CacheKey signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @NonNull
    public static CacheKey create(@NonNull Context context) {
        CacheKey signature = AppVersionSignature.obtain(context);
        // Only the night-mode bits are kept, so other uiMode changes do not change the key.
        int uiMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeCacheKey(uiMode, signature);
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // Signature first, then uiMode as 4 big-endian bytes. Changing this order changes every
        // digest.
        signature.updateDigest(messageDigest);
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
        return HashUtils.hash(signature, uiMode);
    }
}
