/*
 * Immutable transfer record with direction, amount, fee, timestamp and token, built through a
 * generated AutoValue_TransferEvent builder.
 */
package unnamed;

import com.google.common.base.Preconditions;

public abstract class TransferEvent {
    public abstract Direction getDirection();
    public abstract long getAmount();
    public abstract long getFee();
    public abstract long getTimestamp();

    /**
     * Direction is required, and checkNotNull throws NullPointerException with message "type" if
     * it is missing. Amount and fee start at 0, so callers may leave them unset, as for a received
     * event with no fee.
     */
    public static Builder builder(Direction type, long timestamp) {
        AutoValue_TransferEvent.Builder builder = new AutoValue_TransferEvent.Builder();
        builder.setDirection(Preconditions.checkNotNull(type, "type"));
        builder.setTimestamp(timestamp);
        builder.setAmount(0L);
        builder.setFee(0L);
        return builder;
    }

    public abstract EventToken getToken();

    public abstract static class Builder {

        public abstract Builder setTimestamp(long timestamp);

        public abstract Builder setAmount(long amount);

        public abstract Builder setFee(long fee);

        public abstract TransferEvent build();
    }

    public enum Direction {
        SENT, RECV
    }

}
