/*
 * Defines a protobuf-lite message that holds one bytes value as field 1, following the pattern of
 * generated lite code. Every runtime operation reaches it through dynamicMethod: creating
 * instances and builders, merging, parsing and fetching the parser. A frozen default instance,
 * built in the static block, seeds builders and parsing. Builders change their own copy through
 * copyOnWrite before calling setValue. Serialization writes the field only when it is non-empty,
 * and the computed size is memoized.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Message with a single bytes field (field 1).
 */
public final class BytesMessage extends
        GeneratedMessageLite<BytesMessage, BytesMessage.Builder> implements
        MessageLiteOrBuilder {
    public BytesMessage() {
        value_ = ByteString.EMPTY;
    }

    public ByteString value_;

    /**
     * Rejects null so that value_ is never null; ByteString.EMPTY stands for an unset value.
     */
    public final void setValue(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }

        value_ = value;
    }

    public static void applyValue(BytesMessage message, ByteString value) {
        message.setValue(value);
    }

    public static BytesMessage internalDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    BytesMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(internalDefaultInstance());
        }


        /**
         * copyOnWrite gives the builder a private copy first, so the shared default instance it
         * started from is never changed.
         */
        public Builder setValue(ByteString value) {
            copyOnWrite();
            applyValue(instance, value);
            return this;
        }
    }
    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new BytesMessage();
            }
            // The runtime treats any non-null answer as initialized, and with only an optional
            // bytes field this message always is.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                BytesMessage other = (BytesMessage) arg1;
                // Merges other into this message. Each side counts as set when it differs from the
                // EMPTY constant, and under the merge visitor a set value in other replaces this
                // one.
                value_ = visitor.visitByteString(value_ != ByteString.EMPTY,
                        value_,           other.value_ != ByteString.EMPTY,
                        other.value_);
                MergeFromVisitor mergeFromVisitor = MergeFromVisitor.INSTANCE;
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 0 marks the end of input. Tag 10 is field 1 with length-delimited
                        // wire type, since (1 << 3) | 2 = 10. Other tags are skipped, and the loop
                        // also stops when skipField returns false for an end-group tag.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {

                                // A repeated field 1 overwrites the earlier value, so the last
                                // occurrence wins.
                                value_ = input.readBytes();
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // falls through to return the default instance
            }
            // Reached directly and also by fall-through after a stream merge; the parsed data
            // lives in this instance, not in the default returned here.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Builds the parser with double-checked locking on the class lock. Because PARSER
                // is volatile, other threads see the fully built parser.
                if (PARSER == null) {    synchronized (BytesMessage.class) {
                    if (PARSER == null) {
                        PARSER = new DefaultInstanceBasedParser<BytesMessage>(
                                DEFAULT_INSTANCE);
                    }
                }
                }
                return PARSER;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }


    public static final BytesMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new BytesMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static BytesMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static volatile Parser<BytesMessage> PARSER;

    public static Parser<BytesMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * @return The default instance of the BytesMessage class.
     */
    public static BytesMessage getDefault() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size is not yet computed; after the first call the cached size is returned,
        // which assumes the message no longer changes.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // An empty value adds no bytes, so a message holding only EMPTY serializes to zero bytes.
        if (!value_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(1, value_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (!value_.isEmpty()) {
            output.writeBytes(1, value_);
        }
    }
}
