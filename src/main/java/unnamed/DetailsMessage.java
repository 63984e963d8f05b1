/*
 * Holds a protobuf-lite message with three byte-string fields (1, 2, 4), a nested Metadata message
 * (3) and an int32 count (5). The protobuf runtime calls dynamicMethod as the single entry point
 * to create instances, merge, parse from a stream and fetch the parser. getSerializedSize and
 * writeTo emit only fields that differ from their defaults, in field-number order. Both read the
 * same public fields, so those fields should not change once the size has been cached.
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

public final class DetailsMessage extends
        GeneratedMessageLite<DetailsMessage, DetailsMessage.Builder> implements
        MessageLiteOrBuilder {
    /**
     * Byte fields start as ByteString.EMPTY rather than null, so the isEmpty checks never
     * dereference null; only meta_ uses null to mean absent.
     */
    public DetailsMessage() {
        firstBytes_ = ByteString.EMPTY;
        secondBytes_ = ByteString.EMPTY;
        thirdBytes_ = ByteString.EMPTY;
    }

    public ByteString firstBytes_;

    public ByteString secondBytes_;

    public Metadata meta_;

    /**
     * Never returns null: an absent meta_ yields Metadata's default instance, though serialization
     * still tests meta_ itself.
     */
    public Metadata getMeta() {
        return meta_ == null ? Metadata.getDefault() : meta_;
    }

    public ByteString thirdBytes_;

    /**
     * Zero counts as unset: it is never written, so a count of 0 and a missing count read back the
     * same.
     */
    public int count_;

    public static DetailsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DetailsMessage getDefault() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final java.lang.Object dynamicMethod(
            MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new DetailsMessage();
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
            // Presence of each scalar field is judged against its default (EMPTY or 0), and the
            // visitor decides per field whether this message's value or other's wins.
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                DetailsMessage other = (DetailsMessage) arg1;
                firstBytes_ = visitor.visitByteString(
                        firstBytes_ != ByteString.EMPTY,
                        firstBytes_,
                        other.firstBytes_ != ByteString.EMPTY,
                        other.firstBytes_);
                secondBytes_ = visitor.visitByteString(
                        secondBytes_ != ByteString.EMPTY,
                        secondBytes_,
                        other.secondBytes_ != ByteString.EMPTY,
                        other.secondBytes_);
                meta_ = visitor.visitMessage(meta_, other.meta_);
                thirdBytes_ = visitor.visitByteString(
                        thirdBytes_ != ByteString.EMPTY,
                        thirdBytes_,
                        other.thirdBytes_ != ByteString.EMPTY,
                        other.thirdBytes_);
                count_ = visitor.visitInt(
                        count_ != 0,
                        count_,
                        other.count_ != 0,
                        other.count_);
                if (visitor == MergeFromVisitor
                        .INSTANCE) {
                }
                return this;
            }
            // Reads tags until tag 0 (end of input) or until skipField refuses a tag; either one
            // ends the loop.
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
                            // A tag is (field number << 3) | wire type: 10 is field 1 with wire
                            // type 2 (length-delimited), 18 is field 2, 26 is field 3 and 34 is
                            // field 4; 40 is field 5 with wire type 0 (varint).
                            case 10: {

                                firstBytes_ = input.readBytes();
                                break;
                            }
                            case 18: {

                                secondBytes_ = input.readBytes();
                                break;
                            }
                            // If meta_ is already set, the message just read is merged into it
                            // instead of replacing it, so repeated occurrences of field 3 combine.
                            case 26: {
                                Metadata.Builder subBuilder = null;
                                if (meta_ != null) {
                                    subBuilder = meta_.toBuilder();
                                }
                                meta_ = input.readMessage(Metadata.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(meta_);
                                    meta_ = subBuilder.buildPartial();
                                }

                                break;
                            }
                            case 34: {

                                thirdBytes_ = input.readBytes();
                                break;
                            }
                            case 40: {

                                count_ = input.readInt32();
                                break;
                            }
                            // Unknown fields are skipped and not kept, so serializing the message
                            // again drops them.
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // A parse failure leaves as an unchecked exception that carries this partly
                    // filled message.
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
                // Double-checked locking; PARSER is volatile, so a thread that sees it non-null
                // also sees it fully built.
                if (PARSER == null) {
                    synchronized (DetailsMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<DetailsMessage>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }


    /**
     * Built once at class load and made immutable; the builder and the parser both start from it.
     */
    public static final DetailsMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new DetailsMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static volatile Parser<DetailsMessage> PARSER;

    @Override
    public int getSerializedSize() {
        // -1 means not computed yet; after the first call the cached size is returned even if
        // fields were changed since.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!firstBytes_.isEmpty()) {
            // Counts the tag, the length prefix and the bytes: 3 bytes in field 1 cost 1 + 1 + 3 =
            // 5.
            size += CodedOutputStream
                    .computeBytesSize(1, firstBytes_);
        }
        if (!secondBytes_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(2, secondBytes_);
        }
        if (meta_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(3, getMeta());
        }
        if (!thirdBytes_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(4, thirdBytes_);
        }
        if (count_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, count_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Writes fields under the same conditions and in the same order as getSerializedSize, so
        // the written length equals the computed size.
        if (!firstBytes_.isEmpty()) {
            output.writeBytes(1, firstBytes_);
        }
        if (!secondBytes_.isEmpty()) {
            output.writeBytes(2, secondBytes_);
        }
        if (meta_ != null) {
            output.writeMessage(3, getMeta());
        }
        if (!thirdBytes_.isEmpty()) {
            output.writeBytes(4, thirdBytes_);
        }
        if (count_ != 0) {
            output.writeInt32(5, count_);
        }
    }

    /**
     * Starts from DEFAULT_INSTANCE and adds no setters of its own.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    DetailsMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

    }

}
