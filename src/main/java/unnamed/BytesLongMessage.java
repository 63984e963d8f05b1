/*
 * Holds a protobuf-lite message with two fields, a byte string and a 64-bit integer, and does its
 * own wire encoding and decoding. writeTo and getSerializedSize follow the same rule and emit a
 * field only when it differs from its default, so the two must change together. dynamicMethod is
 * the single entry through which GeneratedMessageLite asks for new instances, builders, merges,
 * stream parsing and the parser. One immutable default instance, built in the static block, is the
 * shared prototype for builders and the parser.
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

public final class BytesLongMessage extends
        GeneratedMessageLite<BytesLongMessage, BytesLongMessage.Builder> implements
        MessageLiteOrBuilder {
    public static final BytesLongMessage DEFAULT_INSTANCE;
    /**
     * Created lazily by the GET_PARSER branch of dynamicMethod; it is volatile so the
     * double-checked lock there publishes a fully built parser to other threads.
     */
    public static volatile Parser<BytesLongMessage> PARSER;
    public ByteString data_ = ByteString.EMPTY;
    public long amount_;

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Empty bytes and a zero amount are left out entirely and read back as their defaults, so
        // a message with both unset serialises to zero bytes.
        if (!data_.isEmpty()) {
            codedOutputStream.writeBytes(1, data_);
        }
        if (amount_ != 0L) {
            codedOutputStream.writeInt64(2, amount_);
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
            if (!data_.isEmpty()) {
                // For example, a 3-byte data_ costs 1 tag byte, 1 length byte and 3 payload bytes,
                // 5 in all; an amount_ of 1 adds a tag and one varint byte, giving 7, while any
                // negative amount_ takes a 10-byte varint.
                size += CodedOutputStream.computeBytesSize(1, data_);
            }
            if (amount_ != 0L) {
                size += CodedOutputStream.computeInt64Size(2, amount_);
            }
            memoizedSerializedSize = size;
            return size;
        }
    }

    public static BytesLongMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static BytesLongMessage getSharedInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE=new BytesLongMessage();
        // Freezing the shared instance keeps builders and the parser that start from it from
        // altering it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new BytesLongMessage();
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
                BytesLongMessage other = (BytesLongMessage) arg2;
                // Each field is combined with the other message's value through the visitor, which
                // is told whether each side holds a non-default value.
                data_ = visitor.visitByteString(data_ != ByteString.EMPTY, data_,
                        other.data_ != ByteString.EMPTY, other.data_);
                amount_ = visitor.visitLong(amount_ != 0L, amount_, other.amount_ != 0L, other.amount_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg1;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg2;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Each tag is the field number shifted left 3 bits, OR'd with the wire
                        // type: (1<<3)|2 = 10 for length-delimited bytes and (2<<3)|0 = 16 for a
                        // varint; a zero tag means the input has ended.
                        if (tag != 0) {
                            // tag 10: field 1 (bytes), tag 16: field 2 (int64)
                            if (tag == 10) {
                                // A field seen more than once overwrites the earlier value, so the
                                // last occurrence wins.
                                data_ = input.readBytes();
                                continue;
                            }
                            if (tag == 16) {
                                amount_ = input.readInt64();
                                continue;
                            }
                            // Unknown fields are skipped and not kept; skipField returns false on
                            // an end-group tag, which ends the loop just as tag 0 does.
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
                // The first check avoids taking the lock once the parser exists, and the second
                // keeps two racing threads from each creating one.
                if (PARSER == null) {
                    synchronized (BytesLongMessage.class) {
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
            GeneratedMessageLite.Builder<BytesLongMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
             super(BytesLongMessage.getDefaultInstance());
        }

        public Builder(ProtoAccess access) {
            this();
        }
    }
}
