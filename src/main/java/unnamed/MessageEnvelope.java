/*
 * Holds a protobuf-lite message with a repeated EnvelopeEntry list (field 1), a nested
 * WrapperMessage (2) and a byte payload (3). The protobuf runtime drives it through dynamicMethod.
 * Parsing appends entries and merges repeated wrappers, and merging through the visitor appends
 * lists and ORs the presence bits. getSerializedSize and writeTo walk the fields in number order
 * under matching conditions.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class MessageEnvelope extends
        GeneratedMessageLite<MessageEnvelope, MessageEnvelope.Builder> implements
        MessageLiteOrBuilder {
    public MessageEnvelope() {
        // Starts with the shared empty list, which cannot be modified; parsing copies it before
        // the first add.
        entries_ = emptyProtobufList();
        payload_ = ByteString.EMPTY;
    }

    /**
     * Presence bits; this class changes them only when merging, by OR-ing in other's bits.
     */
    public int bitField0_;

    public Internal.ProtobufList<EnvelopeEntry> entries_;

    public WrapperMessage wrapper_;

    /**
     * Never returns null: an unset wrapper gives WrapperMessage's default, yet the size and write
     * steps still test wrapper_ itself.
     */
    public WrapperMessage getWrapper() {
        return wrapper_ == null ? WrapperMessage.getDefault() : wrapper_;
    }

    public ByteString payload_;

    public static MessageEnvelope getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MessageEnvelope getDefault() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<MessageEnvelope> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @java.lang.Override
    public final java.lang.Object dynamicMethod(
            MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new MessageEnvelope();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezes the entry list, so instances such as DEFAULT_INSTANCE cannot be changed
                // through it.
                entries_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                MessageEnvelope other = (MessageEnvelope) arg1;
                // When merging, other's entries are added after this message's own.
                entries_= visitor.visitList(entries_, other.entries_);
                wrapper_ = visitor.visitMessage(wrapper_, other.wrapper_);
                payload_ = visitor.visitByteString(
                        payload_ != ByteString.EMPTY,
                        payload_,
                        other.payload_ != ByteString.EMPTY,
                        other.payload_);
                if (visitor == MergeFromVisitor
                        .INSTANCE) {
                    // Only the merge visitor combines presence bits; other visitors leave
                    // bitField0_ as it is.
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tag 10 is field 1 with wire type 2; each occurrence appends one
                            // entry, so the order on the wire becomes the list order.
                            case 10: {
                                // The list may still be the immutable empty one or a frozen list,
                                // so it is copied before anything is added.
                                if (!entries_.isModifiable()) {
                                    entries_ = GeneratedMessageLite.mutableCopy(entries_);
                                }
                                entries_.add(
                                        input.readMessage(EnvelopeEntry.parser(), extensionRegistry));
                                break;
                            }
                            // Tag 18 (field 2): a second occurrence is merged into the wrapper
                            // already read rather than replacing it.
                            case 18: {
                                WrapperMessage.Builder subBuilder = null;
                                if (wrapper_ != null) {
                                    subBuilder = wrapper_.toBuilder();
                                }
                                wrapper_ = input.readMessage(WrapperMessage.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(wrapper_);
                                    wrapper_ = subBuilder.buildPartial();
                                }

                                break;
                            }
                            // Tag 26 (field 3): a later payload replaces an earlier one.
                            case 26: {

                                payload_ = input.readBytes();
                                break;
                            }
                            // Unknown tags are skipped and discarded; a tag that skipField rejects
                            // ends parsing.
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Errors surface as unchecked exceptions that hold this partly parsed message.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
                // falls through to return the default instance
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the class, relying on PARSER being volatile.
                if (PARSER == null) {
                    synchronized (MessageEnvelope.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<MessageEnvelope>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }


    public static final MessageEnvelope DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new MessageEnvelope();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static volatile Parser<MessageEnvelope> PARSER;

    @java.lang.Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 marks the size as not yet computed; later calls reuse the cached value.
        if (size != -1) return size;

        size = 0;
        // Each entry costs its tag, a length prefix and its own size: two 4-byte entries give 2 ×
        // (1 + 1 + 4) = 12.
        for (int i = 0; i < entries_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(1, entries_.get(i));
        }
        if (wrapper_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(2, getWrapper());
        }
        if (!payload_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(3, payload_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Same fields, order and conditions as getSerializedSize, so the number of bytes written
        // matches it.
        for (int i = 0; i < entries_.size(); i++) {
            output.writeMessage(1, entries_.get(i));
        }
        if (wrapper_ != null) {
            output.writeMessage(2, getWrapper());
        }
        if (!payload_.isEmpty()) {
            output.writeBytes(3, payload_);
        }
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    MessageEnvelope, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
