package unnamed;

import java.util.LinkedList;
import java.util.Queue;
import com.facebook.common.internal.Preconditions;

/**
 * Holds queued values together with a count of values currently handed out.
 *
 * <p>This class is not thread safe.
 */
public class ValueBucket<V> {
  public final int maxSize;
  public final int batchSize;
  public final boolean strict;

  public final Queue<V> values;
  /**
   * Counts values handed out and not yet released. isOverLimit adds these to the queued values.
   */
  public int tokens;

  public ValueBucket(int batchSize, int maxSize, int startTokens, boolean strict) {
    Preconditions.checkArgument(batchSize > 0);
    Preconditions.checkArgument(maxSize >= 0);
    Preconditions.checkArgument(startTokens >= 0);
    this.batchSize = batchSize;
    this.maxSize = maxSize;
    values = new LinkedList<>();
    tokens = startTokens;
    this.strict = strict;
  }

  /** Enqueue a value. */
  public void enqueue(V value) {
    values.add(value);
  }

  /** Increase the number of tokens in this bucket. */
  public void addToken() {
    tokens++;
  }

  /** Poll a value off the front and bump the number of tokens. */
  @Deprecated
  public V acquireValue() {
    // A token is added only when a value was queued. An empty queue returns null.
    V value = poll();
    if (value != null) {
      tokens++;
    }
    return value;
  }

  /** Consume one token. */
  public void consumeToken() {
    // Throws IllegalArgumentException at zero, so tokens never goes negative here.
    Preconditions.checkArgument(tokens > 0);
    tokens--;
  }

  /** Get the number of values in this bucket. */
  public int size() {
    return values.size();
  }

  /** Determine whether the queued values plus the tokens exceed the maximum size. */
  public boolean isOverLimit() {
    // With maxSize 4, 3 queued values and 2 tokens, 5 > 4 gives true.
    return size() + tokens > maxSize;
  }

  /** Poll off the first value, possibly returning null. */
  public V poll() {
    return values.poll();
  }

  /** Release a value which was acquired using {@link #acquireValue}. */
  public void release(V value) {
    Preconditions.checkNotNull(value);
    // Strict mode throws when releasing at zero tokens. Otherwise the call is logged and the value
    // is not queued.
    if (strict) {
      Preconditions.checkArgument(tokens > 0);
      tokens--;
      enqueue(value);
    } else {
      if (tokens > 0) {
        tokens--;
        enqueue(value);
      } else {
        LogUtils.log("BUCKET", "Tried to release value %s from an empty bucket!", value);
      }
    }
  }
}
