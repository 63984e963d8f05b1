/*
 * Protocol-buffer lite message with four fields: key and value bytes, a UTF-8 name and an int64
 * timestamp. writeTo and getSerializedSize skip any field still at its default (empty or zero), so
 * a default message encodes to zero bytes. dynamicMethod is the dispatch point the protobuf
 * runtime calls to create instances, builders and the parser, to merge another message and to read
 * fields from a stream. The default instance is built and made immutable in the static block and
 * backs the builder and the parser.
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

public final class KeyValueMessage extends GeneratedMessageLite<KeyValueMessage, KeyValueMessage.Builder>
        implements MessageLiteOrBuilder {

    public final static KeyValueMessage DEFAULT_INSTANCE;

    public static KeyValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static KeyValueMessage getInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * volatile so that the double-checked creation in GET_PARSER publishes a fully built parser to
     * other threads.
     */
    public static volatile Parser<KeyValueMessage> PARSER;

    /**
     * key字段
     */
    public ByteString key = ByteString.EMPTY;
    /**
     * value字段
     */
    public ByteString value = ByteString.EMPTY;
    /**
     * name字段
     */
    public String name = "";
    /**
     * <code>int64 timestamp = 4;</code>
     */
    public long timestamp;

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (!this.key.isEmpty()) {
            output.writeBytes(1, this.key);
        }
        if (!this.value.isEmpty()) {
            output.writeBytes(2, this.value);
        }
        if (!this.name.isEmpty()) {
            output.writeString(3, getName());
        }
        if (this.timestamp != 0L) {
            output.writeInt64(4, this.timestamp);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet; once set, the cached value is returned, so
        // fields must not change after the first call.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!this.key.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(1, this.key);
        }
        if (!this.value.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(2, this.value);
        }
        if (!this.name.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, getName());
        }
        if (this.timestamp != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(4, this.timestamp);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public String getName() {
        return name;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            // Creates a fresh mutable instance for the runtime to fill, for example while parsing.
            case NEW_MUTABLE_INSTANCE: {
                return new KeyValueMessage();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            // Each field is passed with a flag telling whether it differs from its default on this
            // and on the other message, and the visitor's return value becomes the new field
            // value.
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                KeyValueMessage other = (KeyValueMessage) arg1;
                this.key = visitor.visitByteString(this.key != ByteString.EMPTY,
                        this.key,
                        other.key != ByteString.EMPTY,
                        other.key);
                this.value = visitor.visitByteString(this.value != ByteString.EMPTY,
                        this.value,
                        other.value != ByteString.EMPTY,
                        other.value);
                this.name = visitor.visitString(!this.name.isEmpty(),
                        this.name,
                        !other.name.isEmpty(),
                        other.name);
                this.timestamp = visitor.visitLong(this.timestamp != 0L,
                        this.timestamp,
                        other.timestamp != 0L,
                        other.timestamp);
                if (visitor == MergeFromVisitor
                        .INSTANCE) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        // A tag is the field number shifted left by three plus the wire type: 10,
                        // 18 and 26 are fields 1 to 3 as length-delimited, and 32 is field 4 as
                        // varint. Tag 0 marks the end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                this.key = input.readBytes();
                                break;
                            }
                            case 18: {
                                this.value = input.readBytes();
                                break;
                            }
                            case 26: {
                                String tagName = input.readStringRequireUtf8();
                                this.name = tagName;
                                break;
                            }
                            case 32: {
                                this.timestamp = input.readInt64();
                                break;
                            }
                            default: {
                                // Unknown fields are skipped; skipField returning false ends the
                                // loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse errors are wrapped in a RuntimeException that carries the partly
                    // filled message.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (java.io.IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(
                            e.getMessage()).setUnfinishedMessage(this));
                }
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking creates the parser at most once, even when several
                // threads ask at the same time.
                if (PARSER == null) {
                    synchronized (KeyValueMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<KeyValueMessage, Builder>
            implements MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

    }

    static {
        // Made immutable right after creation, so the shared default can't be changed through its
        // fields' merge paths.
        DEFAULT_INSTANCE = new KeyValueMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }
}
