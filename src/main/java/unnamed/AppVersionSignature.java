package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Caches one Key per package name for the life of the process, built from the app's
 * versionCode.
 */
public final class AppVersionSignature {
  public static final ConcurrentMap<String, Key> instances = new ConcurrentHashMap<>();

  /**
   * Returns null when the package manager cannot resolve this package.
   */
  @Nullable
  public static PackageInfo getPackageInfo2(@NonNull Context context) {
    try {
      return context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0 /* flags */);
    } catch (PackageManager.NameNotFoundException e) {
      String packageName = context.getPackageName();
      String message = "Cannot resolve info for" + packageName;
      return null;
    }
  }

  /**
   * With null info a random UUID comes back, so each call gives a different id.
   */
  @NonNull
  public static String getVersionId(@Nullable PackageInfo packageInfo) {
    return packageInfo != null
            ? String.valueOf(packageInfo.versionCode)
            : UUID.randomUUID().toString();
  }

  /**
   * Gets a {@link Key} for the app's package, using the app version code as the signature
   * when the package info is available and a random UUID otherwise.
   */
  @NonNull
  public static Key getInstance(@NonNull Context context) {
    String packageName = context.getPackageName();
    Key result = instances.get(packageName);
    if (result == null) {
      result = createInstance(context);
      Key temp = instances.putIfAbsent(packageName, result);

      // We may have two threads racing to create an instance. It doesn't matter which one we keep,
      // so pick the one that initially made it into the map (ie the one from the winning thread).
      result = temp != null ? temp : result;
    }
    return result;
  }

  @NonNull
  public static Key createInstance(@NonNull Context context) {
    String versionId = getVersionId(getPackageInfo2(context));
    return new ObjectKey(versionId);
  }
}
