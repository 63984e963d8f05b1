/*
 * Defines a protocol-buffers-lite message, Telemetry, with nested Config and Range messages, six
 * string-to-int64 map entry descriptors and a Mode enum. Each message class routes the library's
 * generic operations through dynamicMethod: creating instances, freezing collections, visiting
 * fields pairwise for merge, and reading tagged fields from a CodedInputStream. getSerializedSize
 * and writeTo walk the same fields in ascending field-number order, skipping any scalar or bytes
 * field at zero, false or empty and any sub-message that is null. Every class keeps a frozen,
 * shared DEFAULT_INSTANCE; the parser and the builders start from it and copy before any write.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Top-level message holding scalars, bytes, four repeated lists, six maps and three singular
 * sub-messages, numbered on the wire from 1 up to 59 with gaps; numbers without a case in the
 * parse switch are skipped.
 */
public final class Telemetry extends GeneratedMessageLite<Telemetry, Telemetry.Builder> implements MessageLiteOrBuilder {
    /**
     * Built lazily by GET_PARSER; volatile so the double-checked locking there hands other threads
     * a fully constructed parser.
     */
    public static volatile Parser<Telemetry> PARSER = null;
    /**
     * Shared template returned for every default lookup and used as the seed for builders and the
     * parser; the static block freezes it, so it must never be written to.
     */
    public static final Telemetry DEFAULT_INSTANCE = new Telemetry();
    /**
     * Each map field starts as the shared empty map field; parsing swaps in a mutable copy before
     * the first entry is put, because the shared empty one rejects writes.
     */
    public MapFieldLite<String, Long> attributes_ = MapFieldLite.emptyMapField();
    /**
     * Only touched in VISIT, where a merge ORs in the other message's bits; no code in this class
     * sets or reads individual bits.
     */
    public int bitField0_;
    public long bytesIn_;
    public long bytesOut_;
    public ByteString comment_;
    public Config config_;
    public MapFieldLite<String, Long> counters_ = MapFieldLite.emptyMapField();
    public ByteString data_;
    public long dropCount_;
    public boolean enabled_;
    /**
     * Repeated field 5 in wire order; starts as the shared empty list and is replaced by a mutable
     * copy when the first element is parsed.
     */
    public Internal.ProtobufList<Item> entries_ = GeneratedMessageLite.emptyProtobufList();
    public long errorCount_;
    public Detail extra_;
    public Internal.ProtobufList<Detail> history_ = GeneratedMessageLite.emptyProtobufList();
    public ByteString key_;
    public MapFieldLite<String, Long> labels_ = MapFieldLite.emptyMapField();
    public Detail meta_;
    public MapFieldLite<String, Long> metrics_ = MapFieldLite.emptyMapField();
    public int mode_;
    public ByteString origin_;
    public long packetsIn_;
    public long packetsOut_;
    public ByteString payload_;
    public long pollIntervalMs_;
    public long requestCount_;
    public long sampleCount_;
    public MapFieldLite<String, Long> scores_ = MapFieldLite.emptyMapField();
    /**
     * All bytes fields start as ByteString.EMPTY, here or in the constructor; size and write logic
     * test isEmpty(), so an empty value is never put on the wire.
     */
    public ByteString signature_ = ByteString.EMPTY;
    public Internal.ProtobufList<Range> spans_ = GeneratedMessageLite.emptyProtobufList();
    public long startTime_;
    public MapFieldLite<String, Long> tags_ = MapFieldLite.emptyMapField();
    public ByteString traceId_ = ByteString.EMPTY;
    public long ttlSeconds_;
    public boolean verbose_;
    public Internal.ProtobufList<Range> windows_ = GeneratedMessageLite.emptyProtobufList();

    static {
        // Freezing the default runs MAKE_IMMUTABLE on it, so any attempt to add to its lists or
        // maps throws instead of changing the template every message shares.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Scalars stay at Java's 0 and false and config_, meta_ and extra_ stay null, which all later
     * code reads as "not set".
     */
    public Telemetry() {
        ByteString emptyByteString = ByteString.EMPTY;
        this.key_ = emptyByteString;
        this.data_ = emptyByteString;
        this.payload_ = emptyByteString;
        this.traceId_ = emptyByteString;
        this.origin_ = emptyByteString;
        this.comment_ = emptyByteString;
        this.history_ = GeneratedMessageLite.emptyProtobufList();
    }

    /**
     * Returns the one shared frozen instance, not a copy; callers that need to change a message go
     * through newBuilder instead.
     */
    public static Telemetry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Static bridge the Builder uses to reach setData on the message instance it wraps.
     */
    public static void setDataFor(Telemetry message, ByteString value) {
        message.setData(value);
    }

    public static Telemetry getDefault() {
        return DEFAULT_INSTANCE;
    }

    /**
     * toBuilder on the default yields a Builder seeded with all defaults; the builder copies
     * before its first write, so the default itself is never changed.
     */
    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Delegates to GET_PARSER in dynamicMethod, so repeated calls share one lazily created parser.
     */
    public static Parser<Telemetry> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Rejects null so data_ is never null; getSerializedSize and writeTo call isEmpty() on it with
     * no null check. Passing ByteString.EMPTY clears the field, which then is left off the wire.
     */
    public final void setData(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.data_ = value;
    }

    /**
     * A null config_ means field 26 was never set; the default Config is returned so readers need
     * no null check, but presence must be judged by config_ != null, as writeTo does.
     */
    public Config getConfig() {
        Config config = this.config_;
        return config == null ? Config.getDefault() : config;
    }

    /**
     * Read-only wrapper over the live counters map: later puts into counters_ show through, while
     * writes through the view throw UnsupportedOperationException.
     */
    public Map<String, Long> getCountersView() {
        return Collections.unmodifiableMap(internalGetCounters());
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                // Blank message that the library fills when parsing or when a builder copies
                // before writing.
                return new Telemetry();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezes the four lists and six maps; ByteStrings and scalars are already
                // immutable values, and the sub-messages config_, meta_ and extra_ are not touched
                // here.
                this.entries_.makeImmutable();
                this.labels_.makeImmutable();
                this.counters_.makeImmutable();
                this.spans_.makeImmutable();
                this.windows_.makeImmutable();
                this.metrics_.makeImmutable();
                this.tags_.makeImmutable();
                this.scores_.makeImmutable();
                this.attributes_.makeImmutable();
                this.history_.makeImmutable();
                return null;
            case NEW_BUILDER:
                // The tag constructor receives null and simply delegates to the no-argument
                // constructor.
                return new Builder(null);
            case VISIT: {
                // Pairs each field of this with the same field of other and lets the visitor
                // choose the result; for a numeric field the "present" flag is a nonzero value, so
                // in a merge requestCount 5 against other's 0 stays 5, and against other's 7
                // becomes 7.
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                Telemetry other = (Telemetry) arg1;
                // Presence of a bytes field is tested by reference against ByteString.EMPTY,
                // whereas writeTo tests isEmpty(), so a zero-length ByteString that is not the
                // EMPTY instance counts as present here yet is still left off the wire.
                boolean hasKey = this.key_ != ByteString.EMPTY;
                ByteString key = this.key_;
                boolean otherHasKey = other.key_ != ByteString.EMPTY;
                ByteString otherKey = other.key_;
                this.key_ = visitor.visitByteString(hasKey, key, otherHasKey, otherKey);
                int mode = this.mode_;
                boolean hasMode = mode != 0;
                int otherMode = other.mode_;
                // The enum is visited as its raw int, so a mode number with no named constant
                // passes through unchanged.
                this.mode_ = visitor.visitInt(hasMode, mode, otherMode != 0, otherMode);
                ByteString data = this.data_;
                boolean hasData = data != ByteString.EMPTY;
                ByteString otherData = other.data_;
                this.data_ = visitor.visitByteString(hasData, data, otherData != ByteString.EMPTY, otherData);
                long startTime = this.startTime_;
                boolean hasStartTime = startTime != 0;
                long otherStartTime = other.startTime_;
                this.startTime_ = visitor.visitLong(hasStartTime, startTime, otherStartTime != 0, otherStartTime);
                // Lists and maps go to the visitor whole; in a merge, repeated elements of other
                // are appended after this one's and map entries from other replace entries with
                // the same key.
                this.entries_ = visitor.visitList(this.entries_, other.entries_);
                this.labels_ = visitor.visitMap(this.labels_, other.internalGetLabels());
                this.counters_ = visitor.visitMap(this.counters_, other.internalGetCounters());
                this.spans_ = visitor.visitList(this.spans_, other.spans_);
                long requestCount = this.requestCount_;
                boolean hasRequestCount = requestCount != 0;
                long otherRequestCount = other.requestCount_;
                this.requestCount_ = visitor.visitLong(hasRequestCount, requestCount, otherRequestCount != 0, otherRequestCount);
                long ttlSeconds = this.ttlSeconds_;
                boolean hasTtlSeconds = ttlSeconds != 0;
                long otherTtlSeconds = other.ttlSeconds_;
                this.ttlSeconds_ = visitor.visitLong(hasTtlSeconds, ttlSeconds, otherTtlSeconds != 0, otherTtlSeconds);
                long pollIntervalMs = this.pollIntervalMs_;
                boolean hasPollIntervalMs = pollIntervalMs != 0;
                long otherPollIntervalMs = other.pollIntervalMs_;
                this.pollIntervalMs_ = visitor.visitLong(hasPollIntervalMs, pollIntervalMs, otherPollIntervalMs != 0, otherPollIntervalMs);
                long bytesIn = this.bytesIn_;
                boolean hasBytesIn = bytesIn != 0;
                long otherBytesIn = other.bytesIn_;
                this.bytesIn_ = visitor.visitLong(hasBytesIn, bytesIn, otherBytesIn != 0, otherBytesIn);
                long bytesOut = this.bytesOut_;
                boolean hasBytesOut = bytesOut != 0;
                long otherBytesOut = other.bytesOut_;
                this.bytesOut_ = visitor.visitLong(hasBytesOut, bytesOut, otherBytesOut != 0, otherBytesOut);
                long packetsIn = this.packetsIn_;
                boolean hasPacketsIn = packetsIn != 0;
                long otherPacketsIn = other.packetsIn_;
                this.packetsIn_ = visitor.visitLong(hasPacketsIn, packetsIn, otherPacketsIn != 0, otherPacketsIn);
                long packetsOut = this.packetsOut_;
                boolean hasPacketsOut = packetsOut != 0;
                long otherPacketsOut = other.packetsOut_;
                this.packetsOut_ = visitor.visitLong(hasPacketsOut, packetsOut, otherPacketsOut != 0, otherPacketsOut);
                ByteString payload = this.payload_;
                boolean hasPayload = payload != ByteString.EMPTY;
                ByteString otherPayload = other.payload_;
                this.payload_ = visitor.visitByteString(hasPayload, payload, otherPayload != ByteString.EMPTY, otherPayload);
                boolean enabled = this.enabled_;
                boolean otherEnabled = other.enabled_;
                // For booleans the value itself serves as the presence flag, so in a merge a true
                // in other sets true, but a false in other never clears a true here.
                this.enabled_ = visitor.visitBoolean(enabled, enabled, otherEnabled, otherEnabled);
                boolean verbose = this.verbose_;
                boolean otherVerbose = other.verbose_;
                this.verbose_ = visitor.visitBoolean(verbose, verbose, otherVerbose, otherVerbose);
                this.windows_ = visitor.visitList(this.windows_, other.windows_);
                ByteString signature = this.signature_;
                boolean hasSignature = signature != ByteString.EMPTY;
                ByteString otherSignature = other.signature_;
                this.signature_ = visitor.visitByteString(hasSignature, signature, otherSignature != ByteString.EMPTY, otherSignature);
                ByteString traceId = this.traceId_;
                boolean hasTraceId = traceId != ByteString.EMPTY;
                ByteString otherTraceId = other.traceId_;
                this.traceId_ = visitor.visitByteString(hasTraceId, traceId, otherTraceId != ByteString.EMPTY, otherTraceId);
                this.metrics_ = visitor.visitMap(this.metrics_, other.internalGetMetrics());
                this.tags_ = visitor.visitMap(this.tags_, other.internalGetTags());
                long sampleCount = this.sampleCount_;
                boolean hasSampleCount = sampleCount != 0;
                long otherSampleCount = other.sampleCount_;
                this.sampleCount_ = visitor.visitLong(hasSampleCount, sampleCount, otherSampleCount != 0, otherSampleCount);
                this.scores_ = visitor.visitMap(this.scores_, other.internalGetScores());
                this.attributes_ = visitor.visitMap(this.attributes_, other.internalGetAttributes());
                long errorCount = this.errorCount_;
                boolean hasErrorCount = errorCount != 0;
                long otherErrorCount = other.errorCount_;
                this.errorCount_ = visitor.visitLong(hasErrorCount, errorCount, otherErrorCount != 0, otherErrorCount);
                long dropCount = this.dropCount_;
                boolean hasDropCount = dropCount != 0;
                long otherDropCount = other.dropCount_;
                this.dropCount_ = visitor.visitLong(hasDropCount, dropCount, otherDropCount != 0, otherDropCount);
                ByteString origin = this.origin_;
                boolean hasOrigin = origin != ByteString.EMPTY;
                ByteString otherOrigin = other.origin_;
                this.origin_ = visitor.visitByteString(hasOrigin, origin, otherOrigin != ByteString.EMPTY, otherOrigin);
                // Sub-messages are visited as objects; in a merge, two set messages are merged
                // field by field, and a null here takes other's message.
                this.config_ = (Config) visitor.visitMessage(this.config_, other.config_);
                ByteString comment = this.comment_;
                boolean hasComment = comment != ByteString.EMPTY;
                ByteString otherComment = other.comment_;
                this.comment_ = visitor.visitByteString(hasComment, comment, otherComment != ByteString.EMPTY, otherComment);
                this.meta_ = (Detail) visitor.visitMessage(this.meta_, other.meta_);
                this.extra_ = (Detail) visitor.visitMessage(this.extra_, other.extra_);
                this.history_ = visitor.visitList(this.history_, other.history_);
                // Only a merge carries presence bits across; other visitors leave bitField0_ as it
                // is.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                // Returns this because the visitor works on this instance in place.
                return this;
            }
            case MERGE_FROM_STREAM: {
                // Reads tag after tag until readTag returns 0 at the end of input; each tag is the
                // field number shifted left three bits ORed with the wire type, so 10 is 1<<3|2,
                // bytes field 1, and 16 is 2<<3|0, varint field 2. A scalar seen twice keeps its
                // last value.
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            // tag 0 marks the end of the input
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.key_ = input.readBytes();
                                break;
                            case 16:
                                // Stores the raw number without checking it against Mode; any
                                // value other than 0 stays as a number that forNumber maps to
                                // null.
                                this.mode_ = input.readEnum();
                                break;
                            case 26:
                                this.data_ = input.readBytes();
                                break;
                            case 32:
                                this.startTime_ = input.readInt64();
                                break;
                            case 42:
                                // One element arrives per tag-42 record; the shared empty or
                                // frozen list is first replaced by a mutable copy so add() can
                                // succeed.
                                if (!this.entries_.isModifiable()) {
                                    this.entries_ = GeneratedMessageLite.mutableCopy(this.entries_);
                                }
                                this.entries_.add(input.readMessage(Item.parser(), registry));
                                break;
                            case 50:
                                // Each tag-50 record is one embedded key/value entry; parseInto
                                // reads it and puts it into the map, so a key repeated on the wire
                                // keeps the later value.
                                if (!this.labels_.isMutable()) {
                                    this.labels_ = this.labels_.mutableCopy();
                                }
                                LabelsEntry.DEFAULT_ENTRY.parseInto(this.labels_, input, registry);
                                break;
                            case 58:
                                if (!this.spans_.isModifiable()) {
                                    this.spans_ = GeneratedMessageLite.mutableCopy(this.spans_);
                                }
                                // Spans and windows use the same Range parser but land in separate
                                // lists, distinguished only by field number 7 versus 16.
                                this.spans_.add(input.readMessage(Range.parser(), registry));
                                break;
                            case 64:
                                this.requestCount_ = input.readInt64();
                                break;
                            case 72:
                                this.bytesIn_ = input.readInt64();
                                break;
                            case 80:
                                this.bytesOut_ = input.readInt64();
                                break;
                            case 88:
                                this.packetsIn_ = input.readInt64();
                                break;
                            case 96:
                                this.packetsOut_ = input.readInt64();
                                break;
                            case 106:
                                this.payload_ = input.readBytes();
                                break;
                            case 112:
                                this.enabled_ = input.readBool();
                                break;
                            case 120:
                                this.verbose_ = input.readBool();
                                break;
                            // Field numbers 16 and above need a two-byte tag: 130 is 16<<3|2, that
                            // is 128 plus 2.
                            case 130:
                                if (!this.windows_.isModifiable()) {
                                    this.windows_ = GeneratedMessageLite.mutableCopy(this.windows_);
                                }
                                this.windows_.add(input.readMessage(Range.parser(), registry));
                                break;
                            case 138:
                                this.signature_ = input.readBytes();
                                break;
                            case 146:
                                if (!this.metrics_.isMutable()) {
                                    this.metrics_ = this.metrics_.mutableCopy();
                                }
                                MetricsEntry.DEFAULT_ENTRY.parseInto(this.metrics_, input, registry);
                                break;
                            case 152:
                                this.sampleCount_ = input.readInt64();
                                break;
                            case 162:
                                if (!this.scores_.isMutable()) {
                                    this.scores_ = this.scores_.mutableCopy();
                                }
                                ScoresEntry.DEFAULT_ENTRY.parseInto(this.scores_, input, registry);
                                break;
                            case 168:
                                this.errorCount_ = input.readInt64();
                                break;
                            case 176:
                                this.dropCount_ = input.readInt64();
                                break;
                            case 186:
                                this.origin_ = input.readBytes();
                                break;
                            case 210: {
                                // A singular message seen more than once is merged rather than
                                // replaced: the earlier value is snapshot into a builder, the new
                                // record is read, then merged on top. A first record with limit 5
                                // and a second with retries 3 leave config_ holding both.
                                Config.Builder builder = null;
                                if (this.config_ != null) {
                                    builder = (Config.Builder) this.config_.toBuilder();
                                }
                                this.config_ = input.readMessage(Config.parser(), registry);
                                if (builder != null) {
                                    builder.mergeFrom(this.config_);
                                    // buildPartial is used so the merged result is returned as it
                                    // stands, without an initialization check.
                                    this.config_ = (Config) builder.buildPartial();
                                }
                                break;
                            }
                            case 242:
                                this.comment_ = input.readBytes();
                                break;
                            case 250: {
                                // Same merge-on-repeat rule as config_, here for field 31, tag 250
                                // = 31<<3|2.
                                Detail.Builder builder = null;
                                if (this.meta_ != null) {
                                    builder = (Detail.Builder) this.meta_.toBuilder();
                                }
                                this.meta_ = input.readMessage(Detail.parser(), registry);
                                if (builder != null) {
                                    builder.mergeFrom(this.meta_);
                                    this.meta_ = (Detail) builder.buildPartial();
                                }
                                break;
                            }
                            case 258: {
                                // Field 32, tag 258 = 32<<3|2; a repeated record merges into the
                                // existing extra_.
                                Detail.Builder builder = null;
                                if (this.extra_ != null) {
                                    builder = (Detail.Builder) this.extra_.toBuilder();
                                }
                                this.extra_ = input.readMessage(Detail.parser(), registry);
                                if (builder != null) {
                                    builder.mergeFrom(this.extra_);
                                    this.extra_ = (Detail) builder.buildPartial();
                                }
                                break;
                            }
                            case 266:
                                // Unlike meta_ and extra_, the Detail records on field 33 are kept
                                // as a list, each record appended rather than merged.
                                if (!this.history_.isModifiable()) {
                                    this.history_ = GeneratedMessageLite.mutableCopy(this.history_);
                                }
                                this.history_.add(input.readMessage(Detail.parser(), registry));
                                break;
                            // Tag 328 is 41<<3|0, a varint; 336 is 42<<3|0.
                            case 328:
                                this.ttlSeconds_ = input.readInt64();
                                break;
                            case 336:
                                this.pollIntervalMs_ = input.readInt64();
                                break;
                            case 450:
                                // Tag 450 is 56<<3|2; counters, tags and attributes follow the
                                // same copy-then-parseInto pattern as labels.
                                if (!this.counters_.isMutable()) {
                                    this.counters_ = this.counters_.mutableCopy();
                                }
                                CountersEntry.DEFAULT_ENTRY.parseInto(this.counters_, input, registry);
                                break;
                            case 458:
                                this.traceId_ = input.readBytes();
                                break;
                            case 466:
                                if (!this.tags_.isMutable()) {
                                    this.tags_ = this.tags_.mutableCopy();
                                }
                                TagsEntry.DEFAULT_ENTRY.parseInto(this.tags_, input, registry);
                                break;
                            case 474:
                                if (!this.attributes_.isMutable()) {
                                    this.attributes_ = this.attributes_.mutableCopy();
                                }
                                AttributesEntry.DEFAULT_ENTRY.parseInto(this.attributes_, input, registry);
                                break;
                            default:
                                // skipField consumes and discards a field this switch does not
                                // know; it returns false on an end-group tag, which ends the loop
                                // just as tag 0 does.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod cannot throw the checked exception, so it travels inside a
                        // RuntimeException; setUnfinishedMessage attaches this instance with
                        // whatever fields were read before the failure.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Other I/O failures are turned into InvalidProtocolBufferException with
                        // the same message and partial message, so callers see a single exception
                        // type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage())
                                .setUnfinishedMessage(this));
                    }
                }
                // The fields read live in this instance; the return value is just the shared
                // default.
                return DEFAULT_INSTANCE;
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the unsynchronized test keeps the common path lock-free,
                // the second test stops two threads that both saw null from building two parsers.
                if (PARSER == null) {
                    synchronized (Telemetry.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                // Any operation code without a case here is unsupported for this message.
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns field 4 as stored; zero means either never set or set to zero, which the wire format
     * cannot tell apart.
     */
    public long getStartTime() {
        return this.startTime_;
    }

    /** The account balance (field 4, in sun). */
    public long getValue() {
        // Reads startTime_, so it always returns the same value as getStartTime().
        return this.startTime_;
    }

    /**
     * Returns the live list, not a copy; once the message is frozen, writes to it throw.
     */
    public List<Range> getSpans() {
        return this.spans_;
    }

    @Override // com.google.protobuf.MessageLite
    public int getSerializedSize() {
        // -1 means the size has not been computed; once stored, the total is returned on every
        // later call, so fields must not change after the first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int total = 0;
        if (!this.key_.isEmpty()) {
            // The first term assigns rather than adds; computeBytesSize counts tag, length varint
            // and content, so a 3-byte key costs 1 + 1 + 3 = 5 bytes.
            total = 0 + CodedOutputStream.computeBytesSize(1, this.key_);
        }
        int mode = this.mode_;
        // Mode.Normal.getNumber() is 0, so mode 0 adds nothing; mode 3 adds a 1-byte tag plus a
        // 1-byte varint, 2 bytes.
        if (mode != Mode.Normal.getNumber()) {
            total += CodedOutputStream.computeEnumSize(2, this.mode_);
        }
        if (!this.data_.isEmpty()) {
            total += CodedOutputStream.computeBytesSize(3, this.data_);
        }
        long startTime = this.startTime_;
        if (startTime != 0) {
            // int64 uses a plain varint: 1000 costs a 1-byte tag plus 2 bytes, while any negative
            // value, such as -1, costs 1 + 10 = 11 bytes.
            total += CodedOutputStream.computeInt64Size(4, startTime);
        }
        for (int i = 0; i < this.entries_.size(); i++) {
            // computeMessageSize adds tag, length prefix and the element's own getSerializedSize,
            // which also fills that element's cached size.
            total += CodedOutputStream.computeMessageSize(5, this.entries_.get(i));
        }
        for (Map.Entry<String, Long> entry : internalGetLabels().entrySet()) {
            // Each map entry is sized as an embedded message holding key as field 1 and value as
            // field 2, with its own tag and length prefix.
            total += LabelsEntry.DEFAULT_ENTRY.computeMessageSize(6, entry.getKey(), entry.getValue());
        }
        for (int i = 0; i < this.spans_.size(); i++) {
            total += CodedOutputStream.computeMessageSize(7, this.spans_.get(i));
        }
        long requestCount = this.requestCount_;
        if (requestCount != 0) {
            total += CodedOutputStream.computeInt64Size(8, requestCount);
        }
        long bytesIn = this.bytesIn_;
        if (bytesIn != 0) {
            total += CodedOutputStream.computeInt64Size(9, bytesIn);
        }
        long bytesOut = this.bytesOut_;
        if (bytesOut != 0) {
            total += CodedOutputStream.computeInt64Size(10, bytesOut);
        }
        long packetsIn = this.packetsIn_;
        if (packetsIn != 0) {
            total += CodedOutputStream.computeInt64Size(11, packetsIn);
        }
        long packetsOut = this.packetsOut_;
        if (packetsOut != 0) {
            total += CodedOutputStream.computeInt64Size(12, packetsOut);
        }
        if (!this.payload_.isEmpty()) {
            total += CodedOutputStream.computeBytesSize(13, this.payload_);
        }
        boolean enabled = this.enabled_;
        if (enabled) {
            // A boolean is counted only when true: a 1-byte tag (112) plus a 1-byte value, 2
            // bytes.
            total += CodedOutputStream.computeBoolSize(14, enabled);
        }
        boolean verbose = this.verbose_;
        if (verbose) {
            total += CodedOutputStream.computeBoolSize(15, verbose);
        }
        for (int i = 0; i < this.windows_.size(); i++) {
            // Field 16 onward pays a 2-byte tag, since 130 exceeds the 127 that fits in one varint
            // byte.
            total += CodedOutputStream.computeMessageSize(16, this.windows_.get(i));
        }
        if (!this.signature_.isEmpty()) {
            total += CodedOutputStream.computeBytesSize(17, this.signature_);
        }
        for (Map.Entry<String, Long> entry : internalGetMetrics().entrySet()) {
            total += MetricsEntry.DEFAULT_ENTRY.computeMessageSize(18, entry.getKey(), entry.getValue());
        }
        long sampleCount = this.sampleCount_;
        if (sampleCount != 0) {
            total += CodedOutputStream.computeInt64Size(19, sampleCount);
        }
        for (Map.Entry<String, Long> entry : internalGetScores().entrySet()) {
            total += ScoresEntry.DEFAULT_ENTRY.computeMessageSize(20, entry.getKey(), entry.getValue());
        }
        long errorCount = this.errorCount_;
        if (errorCount != 0) {
            total += CodedOutputStream.computeInt64Size(21, errorCount);
        }
        long dropCount = this.dropCount_;
        if (dropCount != 0) {
            total += CodedOutputStream.computeInt64Size(22, dropCount);
        }
        if (!this.origin_.isEmpty()) {
            total += CodedOutputStream.computeBytesSize(23, this.origin_);
        }
        if (this.config_ != null) {
            // A non-null Config is counted even when all its fields are zero: 2-byte tag 210, 1
            // length byte and no content, 3 bytes.
            total += CodedOutputStream.computeMessageSize(26, getConfig());
        }
        if (!this.comment_.isEmpty()) {
            total += CodedOutputStream.computeBytesSize(30, this.comment_);
        }
        if (this.meta_ != null) {
            total += CodedOutputStream.computeMessageSize(31, getMeta());
        }
        if (this.extra_ != null) {
            total += CodedOutputStream.computeMessageSize(32, getExtra());
        }
        for (int i = 0; i < this.history_.size(); i++) {
            // Each history element is framed on its own with tag 266, field 33, so an empty Detail
            // still costs its tag and a zero length byte.
            total += CodedOutputStream.computeMessageSize(33, this.history_.get(i));
        }
        long ttlSeconds = this.ttlSeconds_;
        if (ttlSeconds != 0) {
            // Fields 41 and 42 need 2-byte tags (328 and 336), so a ttlSeconds of 60 costs 2 + 1 =
            // 3 bytes.
            total += CodedOutputStream.computeInt64Size(41, ttlSeconds);
        }
        long pollIntervalMs = this.pollIntervalMs_;
        if (pollIntervalMs != 0) {
            total += CodedOutputStream.computeInt64Size(42, pollIntervalMs);
        }
        for (Map.Entry<String, Long> entry : internalGetCounters().entrySet()) {
            total += CountersEntry.DEFAULT_ENTRY.computeMessageSize(56, entry.getKey(), entry.getValue());
        }
        if (!this.traceId_.isEmpty()) {
            total += CodedOutputStream.computeBytesSize(57, this.traceId_);
        }
        for (Map.Entry<String, Long> entry : internalGetTags().entrySet()) {
            total += TagsEntry.DEFAULT_ENTRY.computeMessageSize(58, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Long> entry : internalGetAttributes().entrySet()) {
            total += AttributesEntry.DEFAULT_ENTRY.computeMessageSize(59, entry.getKey(), entry.getValue());
        }
        // Caching the total matters because enclosing messages and writeTo framing ask for the
        // size repeatedly.
        this.memoizedSerializedSize = total;
        return total;
    }

    /**
     * Like getConfig, null means field 31 was never set; presence is judged by meta_ != null.
     */
    public Detail getMeta() {
        Detail detail = this.meta_;
        return detail == null ? Detail.getDefault() : detail;
    }

    /**
     * Same default-on-null rule for field 32.
     */
    public Detail getExtra() {
        Detail detail = this.extra_;
        return detail == null ? Detail.getDefault() : detail;
    }

    /**
     * Wraps a private Telemetry instance; the only setter offered is setData, each change preceded
     * by copyOnWrite.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Telemetry, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(Telemetry.getDefaultInstance());
        }

        public Builder setData(ByteString value) {
            // copyOnWrite gives the builder its own copy before the first change, so messages
            // already built from it and the shared default stay untouched.
            copyOnWrite();
            Telemetry.setDataFor(instance, value);
            return this;
        }

        /**
         * Used by NEW_BUILDER, which passes null; the tag is ignored.
         */
        public Builder(BuilderTag tag) {
            this();
        }
    }

    /**
     * Returns the live map field, not a view; VISIT, getSerializedSize and writeTo read through
     * these accessors.
     */
    public final MapFieldLite<String, Long> internalGetLabels() {
        return this.labels_;
    }

    public final MapFieldLite<String, Long> internalGetCounters() {
        return this.counters_;
    }

    public final MapFieldLite<String, Long> internalGetScores() {
        return this.scores_;
    }

    public final MapFieldLite<String, Long> internalGetAttributes() {
        return this.attributes_;
    }

    public final MapFieldLite<String, Long> internalGetMetrics() {
        return this.metrics_;
    }

    public final MapFieldLite<String, Long> internalGetTags() {
        return this.tags_;
    }

    @Override // com.google.protobuf.MessageLite
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!this.key_.isEmpty()) {
            output.writeBytes(1, this.key_);
        }
        if (this.mode_ != Mode.Normal.getNumber()) {
            output.writeEnum(2, this.mode_);
        }
        if (!this.data_.isEmpty()) {
            output.writeBytes(3, this.data_);
        }
        long startTime = this.startTime_;
        if (startTime != 0) {
            output.writeInt64(4, startTime);
        }
        for (int i = 0; i < this.entries_.size(); i++) {
            output.writeMessage(5, this.entries_.get(i));
        }
        for (Map.Entry<String, Long> entry : internalGetLabels().entrySet()) {
            // serializeTo writes tag 50, the entry's length, then key and value; entries follow
            // the map's iteration order.
            LabelsEntry.DEFAULT_ENTRY.serializeTo(output, 6, entry.getKey(), entry.getValue());
        }
        for (int i = 0; i < this.spans_.size(); i++) {
            output.writeMessage(7, this.spans_.get(i));
        }
        long requestCount = this.requestCount_;
        if (requestCount != 0) {
            output.writeInt64(8, requestCount);
        }
        long bytesIn = this.bytesIn_;
        if (bytesIn != 0) {
            output.writeInt64(9, bytesIn);
        }
        long bytesOut = this.bytesOut_;
        if (bytesOut != 0) {
            output.writeInt64(10, bytesOut);
        }
        long packetsIn = this.packetsIn_;
        if (packetsIn != 0) {
            output.writeInt64(11, packetsIn);
        }
        long packetsOut = this.packetsOut_;
        if (packetsOut != 0) {
            output.writeInt64(12, packetsOut);
        }
        if (!this.payload_.isEmpty()) {
            output.writeBytes(13, this.payload_);
        }
        boolean enabled = this.enabled_;
        if (enabled) {
            output.writeBool(14, enabled);
        }
        boolean verbose = this.verbose_;
        if (verbose) {
            output.writeBool(15, verbose);
        }
        for (int i = 0; i < this.windows_.size(); i++) {
            output.writeMessage(16, this.windows_.get(i));
        }
        if (!this.signature_.isEmpty()) {
            output.writeBytes(17, this.signature_);
        }
        for (Map.Entry<String, Long> entry : internalGetMetrics().entrySet()) {
            MetricsEntry.DEFAULT_ENTRY.serializeTo(output, 18, entry.getKey(), entry.getValue());
        }
        long sampleCount = this.sampleCount_;
        if (sampleCount != 0) {
            output.writeInt64(19, sampleCount);
        }
        for (Map.Entry<String, Long> entry : internalGetScores().entrySet()) {
            ScoresEntry.DEFAULT_ENTRY.serializeTo(output, 20, entry.getKey(), entry.getValue());
        }
        long errorCount = this.errorCount_;
        if (errorCount != 0) {
            output.writeInt64(21, errorCount);
        }
        long dropCount = this.dropCount_;
        if (dropCount != 0) {
            output.writeInt64(22, dropCount);
        }
        if (!this.origin_.isEmpty()) {
            output.writeBytes(23, this.origin_);
        }
        if (this.config_ != null) {
            // Because config_ is non-null here, getConfig() returns config_ itself, not the
            // default.
            output.writeMessage(26, getConfig());
        }
        if (!this.comment_.isEmpty()) {
            output.writeBytes(30, this.comment_);
        }
        if (this.meta_ != null) {
            output.writeMessage(31, getMeta());
        }
        if (this.extra_ != null) {
            output.writeMessage(32, getExtra());
        }
        for (int i = 0; i < this.history_.size(); i++) {
            // Each history element goes out as its own tag-266 record, matching the
            // append-per-record parsing above.
            output.writeMessage(33, this.history_.get(i));
        }
        long ttlSeconds = this.ttlSeconds_;
        if (ttlSeconds != 0) {
            output.writeInt64(41, ttlSeconds);
        }
        long pollIntervalMs = this.pollIntervalMs_;
        if (pollIntervalMs != 0) {
            output.writeInt64(42, pollIntervalMs);
        }
        for (Map.Entry<String, Long> entry : internalGetCounters().entrySet()) {
            CountersEntry.DEFAULT_ENTRY.serializeTo(output, 56, entry.getKey(), entry.getValue());
        }
        if (!this.traceId_.isEmpty()) {
            output.writeBytes(57, this.traceId_);
        }
        for (Map.Entry<String, Long> entry : internalGetTags().entrySet()) {
            TagsEntry.DEFAULT_ENTRY.serializeTo(output, 58, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Long> entry : internalGetAttributes().entrySet()) {
            // Field 59 is the highest number written, so the map entries come last on the wire.
            AttributesEntry.DEFAULT_ENTRY.serializeTo(output, 59, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Nested message embedded as Telemetry field 26: seven int64 values plus an optional Range
     * rule. This class offers no setters; values arrive through parsing or merging.
     */
    public static final class Config extends GeneratedMessageLite<Config, Config.Builder> implements MessageLiteOrBuilder {
        /**
         * Assigned in the static block at the end of the class, after which it is frozen.
         */
        public static final Config DEFAULT_INSTANCE;
        public static volatile Parser<Config> PARSER = null;
        public long backoffMs_;
        public long jitter_;
        public long limit_;
        public long maxDelay_;
        public long minDelay_;
        public Range rule_;
        public long retries_;
        public long timeoutMs_;

        public Config() {
        }

        public static Config getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Config getDefault() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Config> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * A null rule_ means field 2 was never set; the Range default is returned for reading.
         */
        public Range getRule() {
            Range range = this.rule_;
            return range == null ? Range.getDefault() : range;
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Config();
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                // Nothing to freeze: Config holds no lists or maps.
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder(null);
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    Config other = (Config) arg1;
                    long limit = this.limit_;
                    boolean hasLimit = limit != 0;
                    long otherLimit = other.limit_;
                    // Same merge rule as Telemetry's scalars: a nonzero other value replaces this
                    // one, a zero leaves it.
                    this.limit_ = visitor.visitLong(hasLimit, limit, otherLimit != 0, otherLimit);
                    this.rule_ = (Range) visitor.visitMessage(this.rule_, other.rule_);
                    long minDelay = this.minDelay_;
                    boolean hasMinDelay = minDelay != 0;
                    long otherMinDelay = other.minDelay_;
                    this.minDelay_ = visitor.visitLong(hasMinDelay, minDelay, otherMinDelay != 0, otherMinDelay);
                    long maxDelay = this.maxDelay_;
                    boolean hasMaxDelay = maxDelay != 0;
                    long otherMaxDelay = other.maxDelay_;
                    this.maxDelay_ = visitor.visitLong(hasMaxDelay, maxDelay, otherMaxDelay != 0, otherMaxDelay);
                    long retries = this.retries_;
                    boolean hasRetries = retries != 0;
                    long otherRetries = other.retries_;
                    this.retries_ = visitor.visitLong(hasRetries, retries, otherRetries != 0, otherRetries);
                    long timeoutMs = this.timeoutMs_;
                    boolean hasTimeoutMs = timeoutMs != 0;
                    long otherTimeoutMs = other.timeoutMs_;
                    this.timeoutMs_ = visitor.visitLong(hasTimeoutMs, timeoutMs, otherTimeoutMs != 0, otherTimeoutMs);
                    long backoffMs = this.backoffMs_;
                    boolean hasBackoffMs = backoffMs != 0;
                    long otherBackoffMs = other.backoffMs_;
                    this.backoffMs_ = visitor.visitLong(hasBackoffMs, backoffMs, otherBackoffMs != 0, otherBackoffMs);
                    long jitter = this.jitter_;
                    boolean hasJitter = jitter != 0;
                    long otherJitter = other.jitter_;
                    this.jitter_ = visitor.visitLong(hasJitter, jitter, otherJitter != 0, otherJitter);
                    GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                // tag 0 marks the end of the input
                                case 0:
                                    done = true;
                                    break;
                                // Config tags: 8 is 1<<3|0 for limit, 18 is 2<<3|2 for rule, then
                                // varints 24 to 64 for fields 3 through 8.
                                case 8:
                                    this.limit_ = input.readInt64();
                                    break;
                                case 18: {
                                    // A repeated rule record merges into the existing rule_, so
                                    // min from one record and max from another both survive.
                                    Range.Builder builder = null;
                                    if (this.rule_ != null) {
                                        builder = (Range.Builder) this.rule_.toBuilder();
                                    }
                                    this.rule_ = input.readMessage(Range.parser(), registry);
                                    if (builder != null) {
                                        builder.mergeFrom(this.rule_);
                                        this.rule_ = (Range) builder.buildPartial();
                                    }
                                    break;
                                }
                                case 24:
                                    this.minDelay_ = input.readInt64();
                                    break;
                                case 32:
                                    this.maxDelay_ = input.readInt64();
                                    break;
                                case 40:
                                    this.retries_ = input.readInt64();
                                    break;
                                case 48:
                                    this.timeoutMs_ = input.readInt64();
                                    break;
                                case 56:
                                    this.backoffMs_ = input.readInt64();
                                    break;
                                case 64:
                                    this.jitter_ = input.readInt64();
                                    break;
                                default:
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage())
                                    .setUnfinishedMessage(this));
                        }
                    }
                    // Fields read land in this instance; the default returned is not the result.
                    return DEFAULT_INSTANCE;
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (Config.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override // com.google.protobuf.MessageLite
        public int getSerializedSize() {
            // Same memoization as Telemetry: -1 means not yet computed. With only limit 10 set,
            // the total is 1 tag byte + 1 value byte = 2.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int total = 0;
            long limit = this.limit_;
            if (limit != 0) {
                total = 0 + CodedOutputStream.computeInt64Size(1, limit);
            }
            if (this.rule_ != null) {
                // A set but all-zero rule still costs a 1-byte tag (18) and a zero length byte, 2
                // bytes.
                total += CodedOutputStream.computeMessageSize(2, getRule());
            }
            long minDelay = this.minDelay_;
            if (minDelay != 0) {
                total += CodedOutputStream.computeInt64Size(3, minDelay);
            }
            long maxDelay = this.maxDelay_;
            if (maxDelay != 0) {
                total += CodedOutputStream.computeInt64Size(4, maxDelay);
            }
            long retries = this.retries_;
            if (retries != 0) {
                total += CodedOutputStream.computeInt64Size(5, retries);
            }
            long timeoutMs = this.timeoutMs_;
            if (timeoutMs != 0) {
                total += CodedOutputStream.computeInt64Size(6, timeoutMs);
            }
            long backoffMs = this.backoffMs_;
            if (backoffMs != 0) {
                total += CodedOutputStream.computeInt64Size(7, backoffMs);
            }
            long jitter = this.jitter_;
            if (jitter != 0) {
                total += CodedOutputStream.computeInt64Size(8, jitter);
            }
            this.memoizedSerializedSize = total;
            return total;
        }

        @Override // com.google.protobuf.MessageLite
        public void writeTo(CodedOutputStream output) throws IOException {
            long limit = this.limit_;
            if (limit != 0) {
                output.writeInt64(1, limit);
            }
            if (this.rule_ != null) {
                output.writeMessage(2, getRule());
            }
            long minDelay = this.minDelay_;
            if (minDelay != 0) {
                output.writeInt64(3, minDelay);
            }
            long maxDelay = this.maxDelay_;
            if (maxDelay != 0) {
                output.writeInt64(4, maxDelay);
            }
            long retries = this.retries_;
            if (retries != 0) {
                output.writeInt64(5, retries);
            }
            long timeoutMs = this.timeoutMs_;
            if (timeoutMs != 0) {
                output.writeInt64(6, timeoutMs);
            }
            long backoffMs = this.backoffMs_;
            if (backoffMs != 0) {
                output.writeInt64(7, backoffMs);
            }
            long jitter = this.jitter_;
            if (jitter != 0) {
                output.writeInt64(8, jitter);
            }
        }

        /**
         * Builder without setters; Telemetry's parsing obtains it through toBuilder to merge a
         * repeated config record.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<Config, Builder> implements MessageLiteOrBuilder {
            public Builder() {
                super(Config.getDefaultInstance());
            }

            public Builder(BuilderTag tag) {
                this();
            }
        }

        static {
            // Creates and freezes the default after the class's fields are initialized; the final
            // DEFAULT_INSTANCE gets its one assignment here.
            Config config = new Config();
            DEFAULT_INSTANCE = config;
            config.makeImmutable();
        }
    }

    /**
     * Two int64 bounds, min as field 1 and max as field 2, used for spans_, windows_ and
     * Config.rule_; nothing here checks that min does not exceed max.
     */
    public static final class Range extends GeneratedMessageLite<Range, Range.Builder> implements MessageLiteOrBuilder {
        public static final Range DEFAULT_INSTANCE;
        public static volatile Parser<Range> PARSER = null;
        public long max_;
        public long min_;

        public Range() {
        }

        public static Range getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Static bridges the Builder calls to reach setMin and setMax on its wrapped instance.
         */
        public static void setMinFor(Range range, long value) {
            range.setMin(value);
        }

        public static void setMaxFor(Range range, long value) {
            range.setMax(value);
        }

        public static Range getDefault() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Builder seeded from the frozen default; it copies before its first setter runs.
         */
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        public static Parser<Range> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public long getMax() {
            return this.max_;
        }

        public long getMin() {
            return this.min_;
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Range();
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    // Range has only scalars, so there is nothing to freeze.
                    return null;
                case NEW_BUILDER:
                    return new Builder(null);
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    Range other = (Range) arg1;
                    long min = this.min_;
                    boolean hasMin = min != 0;
                    long otherMin = other.min_;
                    // A merge keeps this min_ when other's is zero and takes other's when nonzero;
                    // max_ follows the same rule.
                    this.min_ = visitor.visitLong(hasMin, min, otherMin != 0, otherMin);
                    long max = this.max_;
                    boolean hasMax = max != 0;
                    long otherMax = other.max_;
                    this.max_ = visitor.visitLong(hasMax, max, otherMax != 0, otherMax);
                    GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    // The extension registry in arg1 is not read, since Range has no sub-messages
                    // to pass it to.
                    CodedInputStream input = (CodedInputStream) arg0;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                // tag 0 marks the end of the input
                                case 0:
                                    done = true;
                                    break;
                                // Tag 8 is 1<<3|0, min; tag 16 is 2<<3|0, max; everything else is
                                // skipped.
                                case 8:
                                    this.min_ = input.readInt64();
                                    break;
                                case 16:
                                    this.max_ = input.readInt64();
                                    break;
                                default:
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage())
                                    .setUnfinishedMessage(this));
                        }
                    }
                    // The parsed bounds live in this instance; the default is returned only as a
                    // placeholder.
                    return DEFAULT_INSTANCE;
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (Range.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override // com.google.protobuf.MessageLite
        public int getSerializedSize() {
            // Example: min 0, max 300 gives 0 for min plus 1 tag byte and 2 varint bytes for max,
            // 3 in total; min -1 alone gives 1 + 10 = 11.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int total = 0;
            long min = this.min_;
            if (min != 0) {
                total = 0 + CodedOutputStream.computeInt64Size(1, min);
            }
            long max = this.max_;
            if (max != 0) {
                total += CodedOutputStream.computeInt64Size(2, max);
            }
            this.memoizedSerializedSize = total;
            return total;
        }

        /**
         * Accepts any long, with no check against min_, and does not clear the cached size.
         */
        public final void setMax(long value) {
            this.max_ = value;
        }

        public final void setMin(long value) {
            this.min_ = value;
        }

        @Override // com.google.protobuf.MessageLite
        public void writeTo(CodedOutputStream output) throws IOException {
            long min = this.min_;
            if (min != 0) {
                output.writeInt64(1, min);
            }
            long max = this.max_;
            if (max != 0) {
                output.writeInt64(2, max);
            }
        }

        /**
         * Builder whose setters call copyOnWrite before changing the wrapped Range, leaving
         * earlier built values and the default untouched.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<Range, Builder> implements MessageLiteOrBuilder {
            public Builder(BuilderTag tag) {
                this();
            }

            public Builder setMax(long value) {
                // The copy must happen before the write; without it the first setter would mutate
                // the frozen default the builder starts from.
                copyOnWrite();
                Range.setMaxFor(instance, value);
                return this;
            }

            public Builder setMin(long value) {
                copyOnWrite();
                Range.setMinFor(instance, value);
                return this;
            }

            public Builder() {
                super(Range.getDefaultInstance());
            }
        }

        static {
            // Creates and freezes the shared default once when the class loads.
            Range range = new Range();
            DEFAULT_INSTANCE = range;
            range.makeImmutable();
        }
    }

    /**
     * Holds the entry descriptor for counters_: string key, int64 value. It is used to parse each
     * tag-450 record and to size and write entries on field 56.
     */
    public static final class CountersEntry {
        public static final MapEntryLite<String, Long> DEFAULT_ENTRY;

        static {
            WireFormat.FieldType fieldType = WireFormat.FieldType.STRING;
            WireFormat.FieldType fieldType2 = WireFormat.FieldType.INT64;
            // The six entry classes are built identically; they differ only in which map and field
            // number use them.
            DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(fieldType, "", fieldType2, 0L);
        }
    }

    /**
     * Descriptor for metrics_ entries, field 18, tag 146.
     */
    public static final class MetricsEntry {
        public static final MapEntryLite<String, Long> DEFAULT_ENTRY;

        static {
            WireFormat.FieldType fieldType = WireFormat.FieldType.STRING;
            WireFormat.FieldType fieldType2 = WireFormat.FieldType.INT64;
            DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(fieldType, "", fieldType2, 0L);
        }
    }

    /**
     * Descriptor for scores_ entries, field 20, tag 162.
     */
    public static final class ScoresEntry {
        public static final MapEntryLite<String, Long> DEFAULT_ENTRY;

        static {
            WireFormat.FieldType fieldType = WireFormat.FieldType.STRING;
            WireFormat.FieldType fieldType2 = WireFormat.FieldType.INT64;
            DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(fieldType, "", fieldType2, 0L);
        }
    }

    /**
     * Descriptor for tags_ entries, field 58, tag 466.
     */
    public static final class TagsEntry {
        public static final MapEntryLite<String, Long> DEFAULT_ENTRY;

        static {
            WireFormat.FieldType fieldType = WireFormat.FieldType.STRING;
            WireFormat.FieldType fieldType2 = WireFormat.FieldType.INT64;
            DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(fieldType, "", fieldType2, 0L);
        }
    }

    /**
     * Descriptor for attributes_ entries, field 59, tag 474.
     */
    public static final class AttributesEntry {
        public static final MapEntryLite<String, Long> DEFAULT_ENTRY;

        static {
            WireFormat.FieldType fieldType = WireFormat.FieldType.STRING;
            WireFormat.FieldType fieldType2 = WireFormat.FieldType.INT64;
            DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(fieldType, "", fieldType2, 0L);
        }
    }

    /**
     * Descriptor for labels_ entries, field 6, tag 50.
     */
    public static final class LabelsEntry {
        public static final MapEntryLite<String, Long> DEFAULT_ENTRY;

        static {
            WireFormat.FieldType fieldType = WireFormat.FieldType.STRING;
            WireFormat.FieldType fieldType2 = WireFormat.FieldType.INT64;
            DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(fieldType, "", fieldType2, 0L);
        }
    }

    /**
     * Mode of a Telemetry message (field 2); Normal is the default and is not written.
     */
    public enum Mode implements Internal.EnumLite {
        /**
         * The only named value; its number 0 equals an unset mode_, so a message in this mode
         * writes nothing for field 2.
         */
        Normal(0),
        /**
         * Sentinel carrying -1; getNumber refuses it rather than return that number.
         */
        UNRECOGNIZED(-1);

        public final int value;

        Mode(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            // Throws so the sentinel's -1 can never be written as a field value.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * Maps 0 to Normal and every other number to null, including numbers readEnum may have
         * stored in mode_; callers must handle null.
         */
        public static Mode forNumber(int value) {
            return value == 0 ? Normal : null;
        }
    }
}
