/*
 * Defines a protobuf-lite message with a nested Payload message and a Status enum, each wired to
 * the lite runtime through dynamicMethod. Parsing enters through MERGE_FROM_STREAM, which reads
 * tagged fields into the public fields and appends repeated ones to lists. getSerializedSize and
 * writeTo must apply the same presence tests in the same field order, because the cached size has
 * to match the bytes written. Scalar, string and bytes fields count as present only when non-zero
 * or non-empty, so default values never reach the wire. Each message class keeps a shared frozen
 * default instance and a parser built lazily from it.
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
import java.util.List;

public final class TrafficReport extends GeneratedMessageLite<TrafficReport, TrafficReport.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared empty message; the static initializer freezes it, and the Builder, the parser and the
     * dynamicMethod branches that break all hand out this object.
     */
    public static final TrafficReport DEFAULT_INSTANCE = new TrafficReport();
    /**
     * Created on the first GET_PARSER request; volatile so that the double-checked lock publishes
     * a fully built parser to other threads.
     */
    public static volatile Parser<TrafficReport> PARSER = null;
    public int bitField0_;
    public long bytesIn_;
    public long bytesOut_;
    public ByteString checksum_ = ByteString.EMPTY;
    public long drjps_;
    public long duration_;
    public long endtime_;
    public long error_;
    /**
     * Null until field 7 is parsed or merged; getPayload substitutes the Envelope2 default, but
     * size and write code test this field directly.
     */
    public Envelope2 env_;
    public String label_ = "";
    public long retries_;
    public ByteString session_ = ByteString.EMPTY;
    public ByteString signature_ = ByteString.EMPTY;
    public long starttime_;
    /**
     * Raw enum number as read from the wire, so numbers outside Status are kept; zero is
     * Status.SUCESS and is never written.
     */
    public int status_;
    public long timeouts_;
    public long total_;
    /**
     * Each repeated list starts as the shared immutable empty list and is replaced by a mutable
     * copy when the first element is parsed.
     */
    public Internal.ProtobufList<ByteString> chunk_ = GeneratedMessageLite.emptyProtobufList();
    public Internal.ProtobufList<Payload> entries_ = GeneratedMessageLite.emptyProtobufList();
    public Internal.ProtobufList<Event2> events_ = GeneratedMessageLite.emptyProtobufList();

    /**
     * Builder started from the shared default instance; it declares no setters and relies on the
     * inherited lite builder for all field handling.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<TrafficReport, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(TrafficReport.defaultInstance());
        }
    }

    /**
     * Nested message with a key on field 1, a repeated list of byte values on field 2 and an extra
     * blob on field 3; its dynamicMethod uses the same dispatch as the outer message.
     */
    public static final class Payload extends GeneratedMessageLite<Payload, Payload.Builder> implements MessageLiteOrBuilder {
        public static final Payload DEFAULT_INSTANCE = new Payload();
        public static volatile Parser<Payload> PARSER = null;
        public int bitField0_;
        public ByteString extra_ = ByteString.EMPTY;
        public ByteString key_ = ByteString.EMPTY;
        public Internal.ProtobufList<ByteString> values_ = GeneratedMessageLite.emptyProtobufList();

        public static final class Builder extends GeneratedMessageLite.Builder<Payload, Builder> implements MessageLiteOrBuilder {
            public Builder() {
                super(Payload.defaultInstance());
            }
        }

        static {
            // Freezing the shared default stops any code from appending to its values_ list
            // through it.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static Payload defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Payload> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            // Single entry point the lite runtime calls for each generic operation; branches that
            // break end at the final return of DEFAULT_INSTANCE, the others return their own
            // result.
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new Payload();
                case IS_INITIALIZED:
                    // No field here is required, so no check runs and a non-null object is
                    // returned at once.
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    // Only the list needs freezing; ByteString values are already immutable.
                    this.values_.makeImmutable();
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT:
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) obj;
                    Payload payload = (Payload) obj2;
                    // Presence for bytes means not being the EMPTY constant by reference; under
                    // merging a present value on the other message replaces this one, and an
                    // absent one leaves it alone.
                    this.key_ = visitor.visitByteString(this.key_ != ByteString.EMPTY, this.key_, payload.key_ != ByteString.EMPTY, payload.key_);
                    // Under merging the other message's values are appended after this message's
                    // own.
                    this.values_ = visitor.visitList(this.values_, payload.values_);
                    this.extra_ = visitor.visitByteString(this.extra_ != ByteString.EMPTY, this.extra_, payload.extra_ != ByteString.EMPTY, payload.extra_);
                    // Only a merge unions the presence bits; other visitors leave bitField0_ as it
                    // is.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= payload.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    CodedInputStream codedInputStream = (CodedInputStream) obj;
                    ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) obj2;
                    boolean z = false;
                    // Reads one tagged field per pass until readTag returns 0 at end of input, or
                    // until skipField reports an end-group tag.
                    while (!z) {
                        try {
                            int tag = codedInputStream.readTag();
                            if (tag == 0) {
                                z = true;
                            } else if (tag == 10) {
                                // A repeated key occurrence overwrites the earlier one, so the
                                // last one read wins.
                                this.key_ = codedInputStream.readBytes();
                            } else if (tag == 18) {
                                // values_ may still be the shared immutable list, so it is copied
                                // once before the first append; later appends reuse that copy.
                                if (!this.values_.isModifiable()) {
                                    this.values_ = GeneratedMessageLite.mutableCopy(this.values_);
                                }
                                this.values_.add(codedInputStream.readBytes());
                            } else if (tag == 26) {
                                this.extra_ = codedInputStream.readBytes();
                            } else if (!codedInputStream.skipField(tag)) {
                                z = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // dynamicMethod cannot throw checked exceptions, so the failure goes
                            // out unchecked, carrying the partly filled message for the caller to
                            // recover.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            // Plain I/O errors are first turned into a protocol exception, so
                            // callers see a single failure type.
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    break;
                case GET_PARSER:
                    // The unlocked test avoids locking after the first call; the second test
                    // inside the lock stops two threads from each building a parser.
                    if (PARSER == null) {
                        synchronized (Payload.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            // Reached after MERGE_FROM_STREAM has parsed into this object, and for
            // GET_DEFAULT_INSTANCE.
            return DEFAULT_INSTANCE;
        }

        /**
         * Returns the backing list without copying; once the message is frozen, changes through
         * this view fail.
         */
        public List<ByteString> getValuesList() {
            return this.values_;
        }

        @Override // com.google.protobuf.GeneratedMessageLite, com.google.protobuf.MessageLite
        public int getSerializedSize() {
            // A cached value of -1 means not yet computed; once stored it is reused, so fields
            // must not change after the first size or write call.
            int i = this.memoizedSerializedSize;
            if (i != -1) {
                return i;
            }
            int i2 = 0;
            if (!this.key_.isEmpty()) {
                i2 = 0 + CodedOutputStream.computeBytesSize(1, this.key_);
            }
            int i3 = 0;
            for (int i4 = 0; i4 < this.values_.size(); i4++) {
                // Each value costs its length varint plus its bytes; the tag bytes are added
                // together below.
                i3 += CodedOutputStream.computeBytesSizeNoTag(this.values_.get(i4));
            }
            // Tag 18 fits in one byte, so each element adds one: a 4-byte key and values of 3 and
            // 0 bytes give 6 for the key, 4 + 1 for the value bodies and 2 tag bytes, 13 in all.
            int size = i2 + i3 + (getValuesList().size() * 1);
            if (!this.extra_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(3, this.extra_);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        @Override // com.google.protobuf.MessageLite
        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            // Uses the same emptiness tests as getSerializedSize so the two stay in step; empty
            // entries in values_ are still written, since repeated elements have no presence test.
            if (!this.key_.isEmpty()) {
                codedOutputStream.writeBytes(1, this.key_);
            }
            for (int i = 0; i < this.values_.size(); i++) {
                codedOutputStream.writeBytes(2, this.values_.get(i));
            }
            if (!this.extra_.isEmpty()) {
                codedOutputStream.writeBytes(3, this.extra_);
            }
        }
    }

    /**
     * Numbers for the status field; status_ stores the raw int, and getNumber links a constant to
     * a stored value, as in the SUCESS test during serialization.
     */
    public enum Status implements Internal.EnumLite {
        SUCESS(0),
        FAILED(1),
        UNRECOGNIZED(-1);
        
        public final int value;

        private Status(int i) {
            this.value = i;
        }

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            return this.value;
        }
    }

    static {
        // Freezes the three lists of the shared default so nothing can append to them through it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returns the same object as defaultInstance(), the one the Builder is seeded with.
     */
    public static TrafficReport getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TrafficReport defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the backing list without copying; size and write code read chunk_ directly and use
     * this view only for its count.
     */
    public List<ByteString> getChunksList() {
        return this.chunk_;
    }

    public String getLabel() {
        return this.label_;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new TrafficReport();
            case IS_INITIALIZED:
                // No field is required, so a non-null object is returned without any check.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // All three repeated fields are frozen here; env_ is left as it is.
                this.chunk_.makeImmutable();
                this.entries_.makeImmutable();
                this.events_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) obj;
                TrafficReport trafficReport = (TrafficReport) obj2;
                // Each scalar or bytes field passes whether this message and the other hold a
                // non-default value; under merging only a non-default value on the other side
                // replaces this one, so a zero counter never overwrites a set one.
                this.session_ = visitor.visitByteString(this.session_ != ByteString.EMPTY, this.session_, trafficReport.session_ != ByteString.EMPTY, trafficReport.session_);
                this.starttime_ = visitor.visitLong(this.starttime_ != 0, this.starttime_, trafficReport.starttime_ != 0, trafficReport.starttime_);
                this.endtime_ = visitor.visitLong(this.endtime_ != 0, this.endtime_, trafficReport.endtime_ != 0, trafficReport.endtime_);
                this.duration_ = visitor.visitLong(this.duration_ != 0, this.duration_, trafficReport.duration_ != 0, trafficReport.duration_);
                this.chunk_ = visitor.visitList(this.chunk_, trafficReport.chunk_);
                this.checksum_ = visitor.visitByteString(this.checksum_ != ByteString.EMPTY, this.checksum_, trafficReport.checksum_ != ByteString.EMPTY, trafficReport.checksum_);
                // Under merging, when both sides have an envelope, the two are merged field by
                // field rather than one replacing the other.
                this.env_ = (Envelope2) visitor.visitMessage(this.env_, trafficReport.env_);
                this.entries_ = visitor.visitList(this.entries_, trafficReport.entries_);
                // Status 0 (SUCESS) counts as absent, which matches the test against SUCESS during
                // serialization.
                this.status_ = visitor.visitInt(this.status_ != 0, this.status_, trafficReport.status_ != 0, trafficReport.status_);
                this.signature_ = visitor.visitByteString(this.signature_ != ByteString.EMPTY, this.signature_, trafficReport.signature_ != ByteString.EMPTY, trafficReport.signature_);
                // Strings count as present when non-empty, a test on content rather than the
                // reference test used for bytes.
                this.label_ = visitor.visitString(!this.label_.isEmpty(), this.label_, !trafficReport.label_.isEmpty(), trafficReport.label_);
                this.bytesIn_ = visitor.visitLong(this.bytesIn_ != 0, this.bytesIn_, trafficReport.bytesIn_ != 0, trafficReport.bytesIn_);
                this.bytesOut_ = visitor.visitLong(this.bytesOut_ != 0, this.bytesOut_, trafficReport.bytesOut_ != 0, trafficReport.bytesOut_);
                this.events_ = visitor.visitList(this.events_, trafficReport.events_);
                this.retries_ = visitor.visitLong(this.retries_ != 0, this.retries_, trafficReport.retries_ != 0, trafficReport.retries_);
                this.timeouts_ = visitor.visitLong(this.timeouts_ != 0, this.timeouts_, trafficReport.timeouts_ != 0, trafficReport.timeouts_);
                this.error_ = visitor.visitLong(this.error_ != 0, this.error_, trafficReport.error_ != 0, trafficReport.error_);
                this.drjps_ = visitor.visitLong(this.drjps_ != 0, this.drjps_, trafficReport.drjps_ != 0, trafficReport.drjps_);
                this.total_ = visitor.visitLong(this.total_ != 0, this.total_, trafficReport.total_ != 0, trafficReport.total_);
                // Only a merge unions the presence bits.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= trafficReport.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream codedInputStream = (CodedInputStream) obj;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) obj2;
                boolean z = false;
                // Reads one tagged field per pass until end of input or an end-group tag stops the
                // loop.
                while (!z) {
                    try {
                        int tag = codedInputStream.readTag();
                        // Tags are field number times 8 plus wire type: 16 is field 2 as a varint,
                        // 42 is field 5 length-delimited, 138 is field 17 length-delimited and 176
                        // is field 22 as a varint; any other tag goes to the default branch.
                        switch (tag) {
                            case 0:
                                z = true;
                                break;
                            case 10:
                                this.session_ = codedInputStream.readBytes();
                                break;
                            case 16:
                                // readInt64 decodes a plain varint, so a negative time takes ten
                                // bytes on the wire.
                                this.starttime_ = codedInputStream.readInt64();
                                break;
                            case 24:
                                this.endtime_ = codedInputStream.readInt64();
                                break;
                            case 32:
                                this.duration_ = codedInputStream.readInt64();
                                break;
                            case 42:
                                // chunk_ is copied once before the first append, because the
                                // initial list is the shared immutable one.
                                if (!this.chunk_.isModifiable()) {
                                    this.chunk_ = GeneratedMessageLite.mutableCopy(this.chunk_);
                                }
                                this.chunk_.add(codedInputStream.readBytes());
                                break;
                            case 50:
                                this.checksum_ = codedInputStream.readBytes();
                                break;
                            case 58:
                                // A later occurrence of field 7 merges into the earlier envelope:
                                // the old value becomes a builder before the new one is read, and
                                // the new fields are merged over it; with no earlier value the
                                // parsed message is kept as is.
                                Envelope2.Builder builder = this.env_ != null ? (Envelope2.Builder) this.env_.toBuilder() : null;
                                this.env_ = (Envelope2) codedInputStream.readMessage(Envelope2.parser(), extensionRegistryLite);
                                if (builder != null) {
                                    builder.mergeFrom(this.env_);
                                    // buildPartial skips the required-field check, so a partly
                                    // filled envelope is kept.
                                    this.env_ = (Envelope2) builder.buildPartial();
                                    break;
                                } else {
                                    break;
                                }
                            case 66:
                                if (!this.entries_.isModifiable()) {
                                    this.entries_ = GeneratedMessageLite.mutableCopy(this.entries_);
                                }
                                // Each field 8 occurrence is parsed as its own Payload and
                                // appended, so the order on the wire is kept.
                                this.entries_.add(codedInputStream.readMessage(Payload.parser(), extensionRegistryLite));
                                break;
                            case 72:
                                // Stored with no range check, so numbers other than 0 and 1
                                // survive parsing.
                                this.status_ = codedInputStream.readEnum();
                                break;
                            case 82:
                                this.signature_ = codedInputStream.readBytes();
                                break;
                            case 114:
                                // Invalid UTF-8 throws InvalidProtocolBufferException, which the
                                // handler below wraps.
                                this.label_ = codedInputStream.readStringRequireUtf8();
                                break;
                            case 120:
                                this.bytesIn_ = codedInputStream.readInt64();
                                break;
                            case 128:
                                this.bytesOut_ = codedInputStream.readInt64();
                                break;
                            case 138:
                                if (!this.events_.isModifiable()) {
                                    this.events_ = GeneratedMessageLite.mutableCopy(this.events_);
                                }
                                // Each field 17 occurrence is parsed as its own Event2 and
                                // appended in the order read.
                                this.events_.add(codedInputStream.readMessage(Event2.parser(), extensionRegistryLite));
                                break;
                            case 144:
                                this.retries_ = codedInputStream.readInt64();
                                break;
                            case 152:
                                this.timeouts_ = codedInputStream.readInt64();
                                break;
                            case 160:
                                this.error_ = codedInputStream.readInt64();
                                break;
                            case 168:
                                this.drjps_ = codedInputStream.readInt64();
                                break;
                            case 176:
                                this.total_ = codedInputStream.readInt64();
                                break;
                            default:
                                // Other tags are skipped; skipField returns false on an end-group
                                // tag, which ends the loop.
                                if (codedInputStream.skipField(tag)) {
                                    break;
                                } else {
                                    z = true;
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message travels with the unchecked exception, so the
                        // caller can recover both the cause and the data read so far.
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
                // Double-checked lock: at most one parser is built, and after the first call no
                // lock is taken.
                if (PARSER == null) {
                    synchronized (TrafficReport.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached after MERGE_FROM_STREAM has parsed into this object, and for
        // GET_DEFAULT_INSTANCE.
        return DEFAULT_INSTANCE;
    }

    public long getStartTime() {
        return this.starttime_;
    }

    /**
     * Never returns null, so an unset envelope and an empty one look the same here; size and write
     * code tell them apart by testing env_.
     */
    public Envelope2 getPayload() {
        Envelope2 envelope2 = this.env_;
        return envelope2 == null ? Envelope2.getDefaultInstance() : envelope2;
    }

    @Override // com.google.protobuf.GeneratedMessageLite, com.google.protobuf.MessageLite
    public int getSerializedSize() {
        // A cached value of -1 means not yet computed; any later change to fields leaves the
        // cached size stale.
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        if (!this.session_.isEmpty()) {
            i2 = 0 + CodedOutputStream.computeBytesSize(1, this.session_);
        }
        long j = this.starttime_;
        if (j != 0) {
            i2 += CodedOutputStream.computeInt64Size(2, j);
        }
        long j2 = this.endtime_;
        if (j2 != 0) {
            i2 += CodedOutputStream.computeInt64Size(3, j2);
        }
        long j3 = this.duration_;
        if (j3 != 0) {
            i2 += CodedOutputStream.computeInt64Size(4, j3);
        }
        int i3 = 0;
        for (int i4 = 0; i4 < this.chunk_.size(); i4++) {
            i3 += CodedOutputStream.computeBytesSizeNoTag(this.chunk_.get(i4));
        }
        // Tag 42 is one byte, so each chunk adds one: chunks of 10 and 200 bytes add (1 + 10) + (2
        // + 200) + 2 = 215, because a length of 200 needs a two-byte varint.
        int size = i2 + i3 + (getChunksList().size() * 1);
        if (!this.checksum_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(6, this.checksum_);
        }
        if (this.env_ != null) {
            // Counted whenever env_ is non-null, even if the envelope is empty; an empty one still
            // costs 2 bytes, one for the tag and one for the zero length.
            size += CodedOutputStream.computeMessageSize(7, getPayload());
        }
        for (int i5 = 0; i5 < this.entries_.size(); i5++) {
            size += CodedOutputStream.computeMessageSize(8, this.entries_.get(i5));
        }
        // Status 0 is the default and is omitted; any other stored number is counted, including
        // ones outside Status.
        if (this.status_ != Status.SUCESS.getNumber()) {
            size += CodedOutputStream.computeEnumSize(9, this.status_);
        }
        if (!this.signature_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(10, this.signature_);
        }
        if (!this.label_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(14, getLabel());
        }
        long j4 = this.bytesIn_;
        if (j4 != 0) {
            size += CodedOutputStream.computeInt64Size(15, j4);
        }
        long j5 = this.bytesOut_;
        if (j5 != 0) {
            // From field 16 on the tag no longer fits in one byte: tag 128 takes two, and the
            // helper counts them, so bytesOut_ = 1 costs 3 bytes.
            size += CodedOutputStream.computeInt64Size(16, j5);
        }
        for (int i6 = 0; i6 < this.events_.size(); i6++) {
            size += CodedOutputStream.computeMessageSize(17, this.events_.get(i6));
        }
        long j6 = this.retries_;
        if (j6 != 0) {
            size += CodedOutputStream.computeInt64Size(18, j6);
        }
        long j7 = this.timeouts_;
        if (j7 != 0) {
            size += CodedOutputStream.computeInt64Size(19, j7);
        }
        long j8 = this.error_;
        if (j8 != 0) {
            size += CodedOutputStream.computeInt64Size(20, j8);
        }
        long j9 = this.drjps_;
        if (j9 != 0) {
            size += CodedOutputStream.computeInt64Size(21, j9);
        }
        long j10 = this.total_;
        if (j10 != 0) {
            size += CodedOutputStream.computeInt64Size(22, j10);
        }
        // Stored so that later calls, and writeTo's callers that need the length first, skip the
        // recount.
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override // com.google.protobuf.MessageLite
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Writes fields in ascending number under the same presence tests as getSerializedSize; a
        // change to one must be mirrored in the other, or the cached size will differ from the
        // bytes written.
        if (!this.session_.isEmpty()) {
            codedOutputStream.writeBytes(1, this.session_);
        }
        long j = this.starttime_;
        if (j != 0) {
            codedOutputStream.writeInt64(2, j);
        }
        long j2 = this.endtime_;
        if (j2 != 0) {
            codedOutputStream.writeInt64(3, j2);
        }
        long j3 = this.duration_;
        if (j3 != 0) {
            codedOutputStream.writeInt64(4, j3);
        }
        // Every chunk is written, empty ones included, since repeated elements have no presence
        // test.
        for (int i = 0; i < this.chunk_.size(); i++) {
            codedOutputStream.writeBytes(5, this.chunk_.get(i));
        }
        if (!this.checksum_.isEmpty()) {
            codedOutputStream.writeBytes(6, this.checksum_);
        }
        if (this.env_ != null) {
            // With the null case ruled out, getPayload() here is env_ itself.
            codedOutputStream.writeMessage(7, getPayload());
        }
        for (int i2 = 0; i2 < this.entries_.size(); i2++) {
            codedOutputStream.writeMessage(8, this.entries_.get(i2));
        }
        // Skips the default status 0, matching the size computation.
        if (this.status_ != Status.SUCESS.getNumber()) {
            codedOutputStream.writeEnum(9, this.status_);
        }
        if (!this.signature_.isEmpty()) {
            codedOutputStream.writeBytes(10, this.signature_);
        }
        if (!this.label_.isEmpty()) {
            codedOutputStream.writeString(14, getLabel());
        }
        long j4 = this.bytesIn_;
        if (j4 != 0) {
            codedOutputStream.writeInt64(15, j4);
        }
        long j5 = this.bytesOut_;
        if (j5 != 0) {
            codedOutputStream.writeInt64(16, j5);
        }
        // Each event is written as its own field 17 occurrence, in list order, which is the order
        // a parse rebuilds.
        for (int i3 = 0; i3 < this.events_.size(); i3++) {
            codedOutputStream.writeMessage(17, this.events_.get(i3));
        }
        long j6 = this.retries_;
        if (j6 != 0) {
            codedOutputStream.writeInt64(18, j6);
        }
        long j7 = this.timeouts_;
        if (j7 != 0) {
            codedOutputStream.writeInt64(19, j7);
        }
        long j8 = this.error_;
        if (j8 != 0) {
            codedOutputStream.writeInt64(20, j8);
        }
        long j9 = this.drjps_;
        if (j9 != 0) {
            codedOutputStream.writeInt64(21, j9);
        }
        long j10 = this.total_;
        // Last field written, matching the last field counted in getSerializedSize.
        if (j10 != 0) {
            codedOutputStream.writeInt64(22, j10);
        }
    }
}
