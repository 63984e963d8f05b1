/*
 * Defines a protobuf-lite message with a nested InnerMessage as field 1, a bytes payload as field
 * 2 and a UTF-8 label as field 3, in the shape of generated lite code. dynamicMethod answers every
 * runtime request: new instances and builders, merging another message, stream parsing and the
 * lazily built parser. Parsing fills the fields in place. A repeated nested field merges into the
 * earlier one, while repeated payload or label values replace it. Serialization skips an unset
 * nested message, an empty payload and an empty label, and memoizes the computed size.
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
 * Message with a nested message (field 1), a bytes field (field 2) and a string field (field 3).
 */
public final class NestedDataMessage extends
        GeneratedMessageLite<NestedDataMessage, NestedDataMessage.Builder> implements
        MessageLiteOrBuilder {
    public NestedDataMessage() {
        payload_ = ByteString.EMPTY;
        label_ = "";
    }

    /**
     * Null means unset, which differs from an empty nested message; only a non-null value is
     * written out.
     */
    public InnerMessage nested_;

    /**
     * Returns the nested message, or its default instance when unset.
     */
    public InnerMessage getNested() {
        // Callers never see null, because an unset field reads as InnerMessage's default.
        return nested_ == null ? InnerMessage.getDefaultInstance() : nested_;
    }

    public ByteString payload_;

    /**
     * The empty string stands for unset; the field is only assigned from the constructor, a parsed
     * string or a merge.
     */
    public String label_;

    public String getLabel() {
        return label_;
    }

    public static NestedDataMessage internalDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NestedDataMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(internalDefaultInstance());
        }
    }
    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NestedDataMessage();
            }
            case IS_INITIALIZED: {
                // The runtime treats any non-null answer as initialized.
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
                NestedDataMessage other = (NestedDataMessage) arg1;
                // The visitor combines the nested messages. The payload and label take the other
                // side's value whenever it is set, meaning the payload is not the EMPTY constant
                // or the label is not an empty string.
                nested_ = (InnerMessage) visitor.visitMessage(nested_, other.nested_);
                payload_ = visitor.visitByteString(payload_ != ByteString.EMPTY,
                        payload_,           other.payload_ != ByteString.EMPTY,
                        other.payload_);
                label_ = visitor.visitString(!label_.isEmpty(), label_,
                        !other.label_.isEmpty(), other.label_);
                MergeFromVisitor mergeFromVisitor = MergeFromVisitor.INSTANCE;
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Each tag packs a field number with wire type 2, so 10, 18 and 26 are
                        // fields 1, 2 and 3; for example, (3 << 3) | 2 = 26. Tag 0 ends the input,
                        // and other tags are skipped until skipField reports an end-group tag.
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
                                InnerMessage.Builder subBuilder = null;
                                // If the nested field was already read, the earlier value becomes
                                // a builder, so the new occurrence merges into it instead of
                                // replacing it.
                                if (nested_ != null) {
                                    subBuilder = (InnerMessage.Builder) nested_.toBuilder();
                                }
                                nested_ = input.readMessage(InnerMessage.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(nested_);
                                    nested_ = subBuilder.buildPartial();
                                }

                                break;
                            }
                            case 18: {

                                payload_ = input.readBytes();
                                break;
                            }
                            case 26: {
                                // Invalid UTF-8 raises InvalidProtocolBufferException, which the
                                // handler below rethrows wrapped in a RuntimeException.
                                String s = input.readStringRequireUtf8();

                                label_ = s;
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
            // Also reached by fall-through after a stream merge, whose result lives in this
            // instance and not in the value returned here.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked creation under the class lock; the volatile field makes the
                // finished parser visible to other threads.
                if (PARSER == null) {    synchronized (NestedDataMessage.class) {
                    if (PARSER == null) {
                        PARSER = new DefaultInstanceBasedParser<NestedDataMessage>(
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


    public static final NestedDataMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new NestedDataMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static NestedDataMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static volatile Parser<NestedDataMessage> PARSER;

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // A set nested message is sized even when it is empty; an empty one adds 2 bytes, one for
        // the tag and one for the zero length.
        if (nested_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getNested());
        }
        if (!payload_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(2, payload_);
        }
        if (!label_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(3, getLabel());
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields are written in field-number order under the same emptiness rules as
        // getSerializedSize, so the memoized size matches the bytes written.
        if (nested_ != null) {
            output.writeMessage(1, getNested());
        }
        if (!payload_.isEmpty()) {
            output.writeBytes(2, payload_);
        }
        if (!label_.isEmpty()) {
            output.writeString(3, getLabel());
        }
    }
}
