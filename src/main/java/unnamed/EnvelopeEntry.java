/*
 * A protobuf lite message that declares no fields. Reading keeps each field in unknownFields, and
 * writing and sizing use nothing else, so a decoded entry re-encodes to the same bytes. All
 * lifecycle work that the lite runtime does (new instances, builders, merging input, finding the
 * parser) goes through dynamicMethod. The shared immutable DEFAULT_INSTANCE is where parseFrom,
 * parser() and the Builder begin.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf lite message for one entry of a MessageEnvelope. Its fields are kept as unknown fields and written back unchanged.
 */
public final class EnvelopeEntry extends GeneratedMessageLite<EnvelopeEntry, EnvelopeEntry.Builder>
        implements MessageLiteOrBuilder {

    public static final EnvelopeEntry DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new EnvelopeEntry();
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Filled in on first use by GET_PARSER; volatile, so the double-checked lock there publishes
     * the parser safely to other threads.
     */
    public static volatile Parser<EnvelopeEntry> PARSER;

    public static EnvelopeEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static EnvelopeEntry getDefault() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<EnvelopeEntry> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static EnvelopeEntry parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // A cached value other than -1 is returned at once; otherwise the size of the unknown
        // fields is measured and stored for later calls.
        if (size != -1) return size;
        size = unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Because there are no declared fields, the unknown fields are the whole message, and
        // writing them gives back the input.
        unknownFields.writeTo(output);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Method values missing from this switch end at the UnsupportedOperationException below
        // it.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new EnvelopeEntry();
            case IS_INITIALIZED:
                // Returning an instance rather than null means "initialized". With no required
                // fields this case always answers yes.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // Unknown fields are merged by the caller of VISIT.
                return this;
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        // The loop stops when readTag gives 0 at the end of the data, or when
                        // parseUnknownField meets an end-group tag and returns false; all other
                        // tags are kept as unknown fields.
                        if (tag == 0 || !parseUnknownField(tag, input)) {
                            done = true;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The checked exception is wrapped because dynamicMethod cannot declare it;
                    // setUnfinishedMessage attaches whatever was read before the failure.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // Other I/O errors become an InvalidProtocolBufferException first, so callers
                    // see a single kind of parse failure.
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through
            case GET_DEFAULT_INSTANCE:
                // Parsed data stays in this message; after the merge falls through, the return
                // value is just the default instance.
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    // The lock with a second null check means racing threads create at most one
                    // parser.
                    synchronized (EnvelopeEntry.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<EnvelopeEntry>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
        }
        throw new UnsupportedOperationException();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<EnvelopeEntry, Builder>
            implements MessageLiteOrBuilder {
        public Builder() {
            // The builder starts from the default instance, so building with no changes yields an
            // empty entry.
            super(DEFAULT_INSTANCE);
        }
    }
}
