/*
 * Immutable TransferEvent whose fields are fixed at construction. The Builder collects the values,
 * checks the required ones in build and generates a token when none was set. equals compares
 * against any TransferEvent through its getters, and hashCode mixes the same five fields.
 */
package unnamed;

/**
 * Value implementation of {@link TransferEvent} with its builder.
 */
final class AutoValue_TransferEvent extends TransferEvent {
    public final Direction direction;
    public final long amount;
    public final long fee;
    public final long timestamp;
    public final EventToken token;

    /**
     * Reached through Builder.build, which ensures direction and token are non-null; equals and
     * hashCode rely on that.
     */
    AutoValue_TransferEvent(Direction direction, long amount, long fee, long timestamp, EventToken token) {
        this.direction = direction;
        this.amount = amount;
        this.fee = fee;
        this.timestamp = timestamp;
        this.token = token;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public long getFee() {
        return fee;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public EventToken getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The instanceof check also returns false for null.
        if (!(o instanceof TransferEvent)) {
            return false;
        }
        TransferEvent that = (TransferEvent) o;
        // direction is compared by reference, and the token with equals on this object's non-null
        // token.
        return direction == that.getDirection() && amount == that.getAmount() && fee == that.getFee()
                && timestamp == that.getTimestamp() && token.equals(that.getToken());
    }

    @Override
    public int hashCode() {
        int h = direction.hashCode();
        // Each long is folded to an int by XOR-ing its high and low 32 bits, then mixed in with
        // the multiplier 1000003, in the same field order as equals.
        h = h * 1000003 ^ (int) (amount ^ (amount >>> 32));
        h = h * 1000003 ^ (int) (fee ^ (fee >>> 32));
        h = h * 1000003 ^ (int) (timestamp ^ (timestamp >>> 32));
        h = h * 1000003 ^ token.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "TransferEvent{direction=" + direction + ", amount=" + amount + ", fee=" + fee
                + ", timestamp=" + timestamp + ", token=" + token + "}";
    }

    static final class Builder extends TransferEvent.Builder {
        /**
         * The boxed fields use null to mean "not set yet", so a value explicitly set to 0 still
         * counts as present.
         */
        public Direction direction;
        public Long amount;
        public Long fee;
        public Long timestamp;
        public EventToken token;

        Builder setDirection(Direction direction) {
            // A null direction is refused here, at set time, instead of being reported later by
            // build.
            if (direction == null) {
                throw new NullPointerException("Null direction");
            }
            this.direction = direction;
            return this;
        }

        Builder setToken(EventToken token) {
            // A null token is allowed; build replaces it with a generated one.
            this.token = token;
            return this;
        }

        @Override
        public TransferEvent.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public TransferEvent.Builder setAmount(long amount) {
            this.amount = amount;
            return this;
        }

        @Override
        public TransferEvent.Builder setFee(long fee) {
            this.fee = fee;
            return this;
        }

        /**
         * A token that was not set is generated, so every event gets its own.
         */
        @Override
        public TransferEvent build() {
            // Collects every missing name so that a single exception lists them all. With only
            // direction and timestamp set, the message reads "Missing required properties: amount
            // fee".
            String missing = "";
            if (direction == null) missing += " direction";
            if (amount == null) missing += " amount";
            if (fee == null) missing += " fee";
            if (timestamp == null) missing += " timestamp";
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing amount, fee and timestamp cannot fail here, because the check above proved
            // them non-null.
            return new AutoValue_TransferEvent(direction, amount, fee, timestamp,
                    token != null ? token : EventToken.generate());
        }
    }
}
