/*
 * Protobuf-lite message with two int64 fields (numbers 1 and 2) and a bytes field (number 3), with
 * parse, merge and size logic written out by hand. The runtime calls dynamicMethod to create
 * instances, merge through a visitor, read from a CodedInputStream and get a lazily built parser.
 * getSerializedSize and writeTo treat zero and empty bytes as unset, so the two methods must keep
 * matching rules.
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

public final class RangeRequest extends GeneratedMessageLite<RangeRequest, RangeRequest.Builder> implements MessageLiteOrBuilder {
    /**
     * Field 1; zero means unset and is neither counted nor written.
     */
    public long first;
    /**
     * Field 2; same zero-means-unset rule as field 1.
     */
    public long second;
    /**
     * Field 3; an empty payload counts as unset.
     */
    public ByteString payload = ByteString.EMPTY;
    /**
     * Immutable shared instance set up in the static block; it seeds builders and the parser.
     */
    public static final RangeRequest defaultInstance;
    /**
     * Volatile so the double-checked creation in GET_PARSER publishes a complete parser to other
     * threads.
     */
    public static volatile Parser<RangeRequest> parser;

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg1, Object arg2) {
        // Each case serves one runtime request; MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE break
        // and end by returning the default instance.
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new RangeRequest();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
                RangeRequest other = (RangeRequest) arg2;
                // Passing whether each side is non-zero or non-empty lets the visitor treat
                // default values as unset when choosing the value to keep.
                this.first = visitor.visitLong(this.first != 0, this.first, other.first != 0, other.first);
                this.second = visitor.visitLong(this.second != 0, this.second, other.second != 0, other.second);
                this.payload = visitor.visitByteString(this.payload != ByteString.EMPTY, this.payload, other.payload != ByteString.EMPTY, other.payload);
                GeneratedMessageLite.MergeFromVisitor merger = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg1;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
                boolean done = false;
                while (!done) {
                    try {
                        // Tags are number<<3|type: 8 is field 1 varint, 16 is field 2 varint, 26
                        // is field 3 length-delimited (3<<3|2), and 0 means the input has ended.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.first = input.readInt64();
                        } else if (tag == 16) {
                            this.second = input.readInt64();
                        } else if (tag == 26) {
                            // Values are assigned, so a field number that repeats in the stream
                            // keeps only its last value.
                            this.payload = input.readBytes();
                        } else if (!input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The message as read so far is attached to the exception; other I/O
                        // failures are converted to the same exception type before being rethrown.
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
                    synchronized (RangeRequest.class) {
                        if (parser == null) {
                            // Created at most once under the class lock, with the default instance
                            // as the prototype for new messages.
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

    public static RangeRequest getDefaultInstance() {
        return defaultInstance;
    }

    static {
        // Class initialization builds and freezes the default instance before anything else can
        // use it.
        RangeRequest rangeRequest = new RangeRequest();
        defaultInstance = rangeRequest;
        rangeRequest.makeImmutable();
    }

    public static RangeRequest getDefaultMessage() {
        return defaultInstance;
    }

    @Override
    public int getSerializedSize() {
        // -1 means not computed yet; the cache is only right while the fields stay unchanged after
        // the first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        long j = this.first;
        if (j != 0) {
            // Example: first = 1 costs 1 tag byte + 1 varint byte = 2, second = 150 costs 1 + 2 =
            // 3, and a 4-byte payload costs 1 tag + 1 length + 4 = 6, giving 11 bytes.
            size2 = 0 + CodedOutputStream.computeInt64Size(1, j);
        }
        long j2 = this.second;
        if (j2 != 0) {
            size2 += CodedOutputStream.computeInt64Size(2, j2);
        }
        if (!this.payload.isEmpty()) {
            size2 += CodedOutputStream.computeBytesSize(3, this.payload);
        }
        this.memoizedSerializedSize = size2;
        return size2;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes fields 1, 2, 3 in order with the same skip rules as getSerializedSize, so the
        // output length equals the computed size.
        long j = this.first;
        if (j != 0) {
            output.writeInt64(1, j);
        }
        long j2 = this.second;
        if (j2 != 0) {
            output.writeInt64(2, j2);
        }
        if (!this.payload.isEmpty()) {
            output.writeBytes(3, this.payload);
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<RangeRequest, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            // Builder starts from the shared default instance.
            super(RangeRequest.getDefaultInstance());
        }
    }
}
