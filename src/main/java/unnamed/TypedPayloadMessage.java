/*
 * Holds a protobuf-lite message with a payload byte string, an enum-valued kind and an extra byte
 * string, and does its own wire encoding and decoding. Values come in through the Builder, whose
 * setters call the static apply methods on the builder's instance and then the instance setters,
 * which reject null. writeTo and getSerializedSize share the rule that a field is written only
 * when it differs from its default, so they must change together. dynamicMethod is the single
 * entry GeneratedMessageLite uses for instances, builders, merges, parsing and the shared parser.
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

public final class TypedPayloadMessage extends
        GeneratedMessageLite<TypedPayloadMessage, TypedPayloadMessage.Builder> implements
        MessageLiteOrBuilder {
    public static final TypedPayloadMessage DEFAULT_INSTANCE;
    public static volatile Parser<TypedPayloadMessage> PARSER;
    public ByteString payload_ = ByteString.EMPTY;
    /**
     * Stored as the enum's number, not the enum object, so values read from the wire that no
     * TrxCallback constant matches are kept unchanged.
     */
    public int kind_;
    public ByteString extra_ = ByteString.EMPTY;

    /**
     * A null value throws NullPointerException; an empty ByteString is accepted but is then left
     * out of the encoding.
     */
    public final void setPayload(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            payload_ = value;
        }
    }

    /**
     * Only the enum's getNumber value is kept, so it is what writeTo compares against and emits.
     */
    public final void setKind(TrxCallback type) {
        if (type == null) {
            throw new NullPointerException();
        } else {
            kind_ = type.getNumber();
        }
    }

    public static void applyPayload(TypedPayloadMessage message, ByteString value) {
        message.setPayload(value);
    }

    public static void applyKind(TypedPayloadMessage message, TrxCallback type) {
        message.setKind(type);
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        if (!payload_.isEmpty()) {
            codedOutputStream.writeBytes(1, payload_);
        }
        // The number of TrxCallback.BANDWIDTH is treated as the default here, so a message whose
        // kind has that number emits no field 10.
        if (kind_ != TrxCallback.BANDWIDTH.getNumber()) {
            codedOutputStream.writeEnum(10, kind_);
        }
        if (!extra_.isEmpty()) {
            codedOutputStream.writeBytes(15, extra_);
        }
    }

    @Override
    public int getSerializedSize() {
        int cachedSize = memoizedSerializedSize;
        // -1 marks the size as not yet computed; the cached value stays correct only while no
        // field changes after the first call.
        if (cachedSize != -1) {
            return cachedSize;
        } else {
            int size = 0;
            if (!payload_.isEmpty()) {
                // For example, a 2-byte payload costs 1 tag byte, 1 length byte and 2 payload
                // bytes, 4 in all; a kind of 3 adds one tag byte and one varint byte, giving 6.
                size += CodedOutputStream.computeBytesSize(1, payload_);
            }
            if (kind_ != TrxCallback.BANDWIDTH.getNumber()) {
                size += CodedOutputStream.computeEnumSize(10, kind_);
            }
            if (!extra_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(15, extra_);
            }
            memoizedSerializedSize = size;
            return size;
        }
    }

    /**
     * The builder starts from the shared default instance, so every field begins empty or zero.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static TypedPayloadMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TypedPayloadMessage getSharedInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        // Freezing the shared instance keeps builders and the parser that start from it from
        // altering it.
        DEFAULT_INSTANCE=new TypedPayloadMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TypedPayloadMessage();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder(null);
            }
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
                TypedPayloadMessage other = (TypedPayloadMessage) arg2;
                // Each field is combined with the other message's value through the visitor, which
                // is told whether each side holds a non-default value.
                payload_ = visitor.visitByteString(payload_ != ByteString.EMPTY, payload_,
                        other.payload_ != ByteString.EMPTY, other.payload_);
                kind_ = visitor.visitInt(kind_ != 0, kind_, other.kind_ != 0, other.kind_);
                extra_ = visitor.visitByteString(extra_ != ByteString.EMPTY, extra_,
                        other.extra_ != ByteString.EMPTY, other.extra_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg1;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg2;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // The tags follow field number shifted left 3 bits OR'd with the wire
                        // type: (10<<3)|0 = 80 for the varint enum and (15<<3)|2 = 122 for
                        // length-delimited bytes; a zero tag ends the input.
                        if (tag != 0) {
                            // tag 10: field 1 (bytes), tag 80: field 10 (enum), tag 122: field 15 (bytes)
                            if (tag == 10) {
                                payload_ = input.readBytes();
                                continue;
                            }
                            if (tag == 80) {
                                // The raw number is stored without checking it against
                                // TrxCallback, and a repeated field overwrites the earlier value.
                                kind_ = input.readEnum();
                                continue;
                            }
                            if (tag == 122) {
                                extra_ = input.readBytes();
                                continue;
                            }
                            // Unknown fields are skipped and not kept; skipField returns false on
                            // an end-group tag, which ends the loop like tag 0.
                            if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Parse failures leave as unchecked exceptions that carry this partly
                        // filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage())
                                .setUnfinishedMessage(this));
                    }
                }
                // After the break, control falls to the final return of DEFAULT_INSTANCE.
                break;
            }
            case GET_DEFAULT_INSTANCE: {
                break;
            }
            case GET_PARSER: {
                // The first check avoids the lock once the parser exists, and the second keeps
                // racing threads from each creating one; PARSER is volatile so the parser is fully
                // published.
                if (PARSER == null) {
                    synchronized (TypedPayloadMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }

                return PARSER;
            }
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<TypedPayloadMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(TypedPayloadMessage.getDefaultInstance());
        }

        public Builder(ProtoAccess access) {
            this();
        }

        /**
         * copyOnWrite runs before the change, as GeneratedMessageLite.Builder requires before
         * editing instance; a null value then throws from the message setter.
         */
        public Builder setPayload(ByteString value) {
            copyOnWrite();
            TypedPayloadMessage.applyPayload(instance, value);
            return this;
        }

        /**
         * Same order as setPayload: copyOnWrite first, then the message setter stores the enum's
         * number and throws on null.
         */
        public Builder setKind(TrxCallback type) {
            copyOnWrite();
            TypedPayloadMessage.applyKind(instance, type);
            return this;
        }
    }
}
