/*
 * Protobuf-lite message with a bytes field (number 1) and an int64 field (number 2), with parsing,
 * merging and serialization written out by hand. The runtime drives the whole lifecycle through
 * dynamicMethod: parsing fills a fresh instance from a CodedInputStream, VISIT merges another
 * instance into this one, and GET_PARSER lazily builds a shared parser from the immutable default
 * instance. getSerializedSize and writeTo skip fields at their default value (empty bytes, zero),
 * so the two must change together.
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

public final class BytesMessage2 extends GeneratedMessageLite<BytesMessage2, BytesMessage2.Builder> implements MessageLiteOrBuilder {
    /**
     * Field 1; an empty payload is treated as unset, so it is neither counted nor written.
     */
    public ByteString payload = ByteString.EMPTY;
    /**
     * Field 2; zero is treated as unset, and writeTo never emits it.
     */
    public long offset;
    /**
     * Shared instance created and made immutable in the static block; it is the parser prototype
     * and the builder seed.
     */
    public static final BytesMessage2 defaultInstance;
    /**
     * Volatile so that the double-checked creation in GET_PARSER hands other threads a fully built
     * parser.
     */
    public static volatile Parser<BytesMessage2> parser;

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg1, Object arg2) {
        // Each case answers one request from the protobuf-lite runtime; MERGE_FROM_STREAM and
        // GET_DEFAULT_INSTANCE break out and fall through to returning the default instance.
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new BytesMessage2();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
                BytesMessage2 other = (BytesMessage2) arg2;
                // The presence flags let the visitor treat an empty payload or a zero offset as
                // unset when it picks which value to keep.
                this.payload = visitor.visitByteString(this.payload != ByteString.EMPTY, this.payload, other.payload != ByteString.EMPTY, other.payload);
                this.offset = visitor.visitLong(this.offset != 0, this.offset, other.offset != 0, other.offset);
                GeneratedMessageLite.MergeFromVisitor merger = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg1;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag packs field number and wire type as number<<3|type: 10 is field 1
                        // length-delimited (1<<3|2), 16 is field 2 varint (2<<3|0), and 0 means
                        // end of input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag != 10) {
                            if (tag != 16) {
                                // Unknown fields are skipped, not kept; skipField returns false on
                                // an end-group tag, which also ends this message.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                            } else {
                                this.offset = input.readInt64();
                            }
                        } else {
                            // Both fields are assigned, not accumulated, so if a field number
                            // appears twice the last occurrence wins.
                            this.payload = input.readBytes();
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the exception; plain I/O
                        // failures are converted to the same exception type first.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (parser == null) {
                    synchronized (BytesMessage2.class) {
                        if (parser == null) {
                            // Built only once under the class lock; the parser creates new
                            // messages from the default instance.
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    public static BytesMessage2 getDefaultInstance() {
        return defaultInstance;
    }

    static {
        // Runs at class initialization, so the default instance exists and is frozen before any
        // parser or builder refers to it.
        BytesMessage2 bytesMessage2 = new BytesMessage2();
        defaultInstance = bytesMessage2;
        bytesMessage2.makeImmutable();
    }

    public static BytesMessage2 getDefaultMessage() {
        return defaultInstance;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; the cached value stays correct only if fields do
        // not change after the first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if (!this.payload.isEmpty()) {
            // Example: a 5-byte payload costs 1 tag byte + 1 length byte + 5 data bytes = 7; an
            // offset of 300 adds 1 tag byte + 2 varint bytes = 3, for 10 in total, while any
            // negative offset takes a 10-byte varint.
            size2 = 0 + CodedOutputStream.computeBytesSize(1, this.payload);
        }
        long j = this.offset;
        if (j != 0) {
            size2 += CodedOutputStream.computeInt64Size(2, j);
        }
        this.memoizedSerializedSize = size2;
        return size2;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Uses the same skip rules and field order as getSerializedSize, so the bytes written
        // match the cached size.
        if (!this.payload.isEmpty()) {
            output.writeBytes(1, this.payload);
        }
        long j = this.offset;
        if (j != 0) {
            output.writeInt64(2, j);
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<BytesMessage2, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            // Builder starts from the shared default instance rather than from a new empty
            // message.
            super(BytesMessage2.getDefaultInstance());
        }
    }
}
