package unnamed;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import io.grpc.Codec;
import io.grpc.Decompressor;

/**
 * Immutable set of decompressors keyed by message encoding; adding one always yields a new
 * registry and leaves this one unchanged.
 */
public final class DecompressorRegistry {

  public static final Joiner MESSAGE_ENCODING_JOINER = Joiner.on(',');

  /**
   * Gzip is advertised to peers; identity is accepted but not advertised.
   */
  public static final DecompressorRegistry DEFAULT_REGISTRY =
      emptyRegistry().withDecompressor(new Codec.Gzip(), true)
          .withDecompressor(Codec.Identity.NONE, false);

  public final Map<String, DecompressorEntry> decompressors;
  public final byte[] encodedAdvertisedMessageEncodings;

  /**
   * Creates an empty registry.
   */
  public DecompressorRegistry() {
    this.decompressors = new LinkedHashMap<String, DecompressorEntry>(0);
    this.encodedAdvertisedMessageEncodings = new byte[0];
  }

  /**
   * Creates a registry with the entries from the current registry plus the new one. In the case
   * where a previous decompressor had already been added to the registry, the new one replaces the
   * old one.
   */
  public DecompressorRegistry(Decompressor d, boolean advertised, DecompressorRegistry previous) {
    String messageEncoding = d.getMessageEncoding();
    // Advertised encodings are later joined with commas, so a comma inside one would split it into
    // two names.
    Preconditions.checkArgument(!messageEncoding.contains(","), "Comma is currently not allowed "
        + "in message encoding");

    // Sized exactly: one extra slot only when the encoding is not already present.
    int capacity = previous.decompressors.size();
    // If the previous didn't have the new decompressor, then we are adding one decompressor
    if (!previous.decompressors.containsKey(d.getMessageEncoding())) {
      capacity += 1;
    }

    // Copy existing decompressors to the new map
    Map<String, DecompressorEntry> newDecompressors =
        new LinkedHashMap<String, DecompressorEntry>(capacity);
    for (DecompressorEntry entry : previous.decompressors.values()) {
      String previousMessageEncoding = entry.decompressor.getMessageEncoding();
      // The old entry for this encoding is skipped and the new one is put last, so a replaced
      // encoding moves to the end of the iteration order.
      if (!previousMessageEncoding.equals(messageEncoding)) {
        newDecompressors.put(
            previousMessageEncoding, new DecompressorEntry(entry.decompressor, entry.advertised));
      }
    }

    // Add the new decompressor
    newDecompressors.put(messageEncoding, new DecompressorEntry(d, advertised));

    decompressors = Collections.unmodifiableMap(newDecompressors);
    // Computed once per registry. An empty advertised set gives an empty array. The order follows
    // HashSet iteration, not insertion order.
    encodedAdvertisedMessageEncodings =
        MESSAGE_ENCODING_JOINER.join(getAdvertisedMessageEncodings())
            .getBytes(Charset.forName("US-ASCII"));
  }

  /**
   * Returns a new copy of an empty {@link DecompressorRegistry}. You can register supported
   * decompressors using {@link #withDecompressor(Decompressor, boolean)}.
   */
  public static DecompressorRegistry emptyRegistry() {
    return new DecompressorRegistry();
  }

  /**
   * Returns the shared default registry.
   */
  public static DecompressorRegistry getDefaultInstance() {
    return DEFAULT_REGISTRY;
  }

  /**
   * Returns message encodings that are advertised.
   */
  public Set<String> getAdvertisedMessageEncodings() {
    Set<String> advertisedDecompressors = new HashSet<String>(decompressors.size());
    for (Map.Entry<String, DecompressorEntry> entry: decompressors.entrySet()) {
      if (entry.getValue().advertised) {
        advertisedDecompressors.add(entry.getKey());
      }
    }
    // Only return an unmodifiable set to users.
    return Collections.unmodifiableSet(advertisedDecompressors);
  }

  /**
   * Returns an encoded list of the advertised message encodings.
   */
  public byte[] getAdvertisedMessageEncodingsBytes() {
    // Returns the stored array itself, so callers must not modify it.
    return encodedAdvertisedMessageEncodings;
  }

  /**
   * Returns the decompressor for the given message encoding.
   *
   * @return Decompressor or null if not found.
   */
  public Decompressor lookupDecompressor(String messageEncoding) {
    // Unknown encodings return null rather than throwing.
    DecompressorEntry entry = decompressors.get(messageEncoding);
    return entry != null ? entry.decompressor : null;
  }

  /**
   * Returns a new registry adding {@code d} to the current set of decompressors. If a decompressor
   * already exists with the same message encoding, it will be overridden.
   */
  public DecompressorRegistry withDecompressor(Decompressor d, boolean advertised) {
    return new DecompressorRegistry(d, advertised, this);
  }

  public static final class DecompressorEntry {
    public final Decompressor decompressor;
    public final boolean advertised;

    public DecompressorEntry(Decompressor decompressor, boolean advertised) {
      this.decompressor = Preconditions.checkNotNull(decompressor, "decompressor");
      this.advertised = advertised;
    }
  }
}
