/*
 * Models a report as protobuf-lite messages: StatsReport holds scalars, a list of Entry2, optional
 * Settings2 and Summary messages, and a string-to-string labels map, while Summary in turn holds
 * Timing and Sample lists. Every type routes builder creation, merging, stream parsing, freezing
 * and parser lookup through a single dynamicMethod switch that GeneratedMessageLite calls.
 * getSerializedSize and writeTo emit a field only when it differs from its zero, false, empty or
 * null default, and must test the same fields with the same field numbers. Parsing reads tags
 * until end of input and stores each known field, handing nested messages and list elements to the
 * child type's parser() and skipping unknown tags. Each type keeps a frozen shared default
 * instance that builders and the lazily created static parser start from.
 */
package unnamed;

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
import java.util.Map;

/**
 * Top-level message; field numbers 1 to 11 follow the order of the fields declared below, and the
 * nested types are parsed and written only through this class's fields or Summary's lists.
 */
public final class StatsReport extends GeneratedMessageLite<StatsReport, StatsReport.StatsReportBuilder>
    implements MessageLiteOrBuilder {

    // Default entry used to read and write the labels map.
    public static final class EntryDefaults {
        /**
         * Describes each labels entry as a small nested message with the key as field 1 and the
         * value as field 2, both strings; the empty-string defaults are what a key or value
         * missing from an entry reads back as. Parsing, sizing and writing of labels all go
         * through this single instance, so they agree on the entry layout.
         */
        public static final MapEntryLite<String, String> entryDefaults =
                MapEntryLite.newDefaultInstance(
                WireFormat.FieldType.STRING,
                "",
                WireFormat.FieldType.STRING,
                ""
                );
    }

    /**
     * Shared default: builders start from it, getBlankInstance hands it out, getSettings and
     * getSummary of other messages fall back to their own types' defaults in the same way, and
     * GET_PARSER builds the parser on it.
     */
    public static final StatsReport defaultInstance = new StatsReport();

    static {
        // Freezing the default makes its entries list and labels map unmodifiable, which is why
        // parsing checks isModifiable or isMutable and copies before the first add or put.
        defaultInstance.makeImmutable();
    }

    /**
     * Returns the frozen shared instance itself, so callers must not try to add to its entries or
     * labels.
     */
    public static StatsReport getDefaultInstance() { return defaultInstance; }

    public static final class StatsReportBuilder extends GeneratedMessageLite.Builder<StatsReport, StatsReportBuilder>
            implements MessageLiteOrBuilder {
        /**
         * The library builder creates its working message through NEW_MUTABLE_INSTANCE, so changes
         * made through a builder never reach the shared default.
         */
        public StatsReportBuilder() { super(defaultInstance); }
    }

    // ===== fields =====
    public long timestamp;
    /**
     * Strings start as empty rather than null because the presence checks, size and write code
     * call isEmpty on them with no null check; assigning null would throw there.
     */
    public String title = "";
    public String source = "";
    /**
     * pageCount, pageSize and retries are int32 on the wire as fields 4 to 6; a negative value is
     * sign-extended and takes ten bytes as a varint, so retries of -1 costs 11 bytes with its tag.
     */
    public int pageCount;
    public int pageSize;
    public int retries;
    /**
     * Field 7, written as a varint int64 like timestamp (field 1); a value of 0 is not written and
     * reads back as 0.
     */
    public long durationMillis;
    /**
     * Starts as the library's shared empty list, which cannot be modified; MERGE_FROM_STREAM and
     * the merge visitor replace it with a mutable copy before adding.
     */
    public Internal.ProtobufList<Entry2> entries = GeneratedMessageLite.emptyProtobufList();
    /**
     * Null means absent; writeTo and getSerializedSize test this field directly, so an empty
     * Settings2 set here is still written, while null writes nothing.
     */
    public Settings2 settings;
    /**
     * Has no wire field: getSerializedSize and writeTo never read it and parsing never sets it;
     * only the merge branch of VISIT changes it.
     */
    public int presenceBits;
    /**
     * Null means absent, with the same rules as settings.
     */
    public Summary summary;
    /**
     * Starts as the shared empty map field, which is frozen; parsing copies it before the first
     * put, and a key seen twice keeps the later value.
     */
    public MapFieldLite<String, String> labels = MapFieldLite.emptyMapField();

    /**
     * Never returns null: an absent settings yields the frozen blank instance, so callers can read
     * its fields, but a non-null result does not mean field 9 will be written.
     */
    public Settings2 getSettings() { return settings == null ? Settings2.getBlankInstance() : settings; }
    /**
     * Same fallback as getSettings, using Summary's blank instance; writeTo still checks the
     * summary field itself.
     */
    public Summary getSummary() { return summary == null ? Summary.getBlankInstance() : summary; }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            // A new builder starts from the frozen default.
            case NEW_BUILDER: return new StatsReportBuilder();
            // A fresh message with every field at its default, which the library fills when
            // parsing or building.
            case NEW_MUTABLE_INSTANCE: return new StatsReport();
            case IS_INITIALIZED:
                return defaultInstance;
            // Each field is passed with presence flags derived from nonzero or nonempty values;
            // under the merge visitor a present value in o replaces this one, so with retries 3
            // here, o.retries 0 keeps 3 and o.retries 5 gives 5.
            case VISIT: {
                Visitor v = (Visitor) arg0;
                StatsReport o = (StatsReport) arg1;
                timestamp = v.visitLong(timestamp != 0, timestamp, o.timestamp != 0, o.timestamp);
                title = v.visitString(!title.isEmpty(), title, !o.title.isEmpty(), o.title);
                source = v.visitString(!source.isEmpty(), source, !o.source.isEmpty(), o.source);
                pageCount = v.visitInt(pageCount != 0, pageCount, o.pageCount != 0, o.pageCount);
                pageSize = v.visitInt(pageSize != 0, pageSize, o.pageSize != 0, o.pageSize);
                retries = v.visitInt(retries != 0, retries, o.retries != 0, o.retries);
                durationMillis = v.visitLong(durationMillis != 0, durationMillis, o.durationMillis != 0, o.durationMillis);
                // Under the merge visitor o's entries are appended after this list's, copying the
                // list first if it is frozen; merging lists of 2 and 3 elements yields 5 in that
                // order.
                entries = v.visitList(entries, o.entries);
                // When both sides are set the nested messages are merged field by field; when only
                // one side is set, that one is taken.
                settings = v.visitMessage(settings, o.settings);
                summary = v.visitMessage(summary, o.summary);
                // Adds o's label entries into this map; a key present in both ends with o's value.
                labels = v.visitMap(labels, o.getLabels());
                // The bits are OR-ed only for the merge visitor; other visitors leave them alone.
                // For example 0b01 merged with 0b10 gives 0b11.
                if (v == MergeFromVisitor.INSTANCE) presenceBits |= o.presenceBits;
                // Returns the message itself, so a merge changes this instance in place.
                return this;
            }
            // Reads until end of input; each tag is field number times 8 plus wire type, and for
            // scalar fields a later occurrence overwrites an earlier one, so two timestamps keep
            // the last.
            case MERGE_FROM_STREAM: {
                CodedInputStream in = (CodedInputStream) arg0;
                ExtensionRegistryLite reg = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = in.readTag();
                        switch (tag) {
                            // readTag returns 0 at the end of the input, which ends the loop.
                            case 0: done = true; break;
                            // Tag 8 is field 1 with wire type 0 (varint): 1 times 8 plus 0.
                            case 8: timestamp = in.readInt64(); break;
                            // Tag 18 is field 2, wire type 2 (length-delimited);
                            // readStringRequireUtf8 rejects bytes that are not valid UTF-8 with
                            // InvalidProtocolBufferException.
                            case 18: title = in.readStringRequireUtf8(); break;
                            case 26: source = in.readStringRequireUtf8(); break;
                            // Tags 32, 40 and 48 are fields 4, 5 and 6 as varints; readInt32 keeps
                            // the low 32 bits of the varint.
                            case 32: pageCount = in.readInt32(); break;
                            case 40: pageSize = in.readInt32(); break;
                            case 48: retries = in.readInt32(); break;
                            case 56: durationMillis = in.readInt64(); break;
                            // Tag 66 is field 8, length-delimited; each occurrence adds one
                            // Entry2, so the list keeps wire order.
                            case 66:
                                // The list may still be the frozen shared empty list, so it is
                                // copied before the first add.
                                if (!entries.isModifiable()) entries = mutableCopy(entries);
                                entries.add(in.readMessage(Entry2.parser(), reg));
                                break;
                            // Tag 74 is field 9. If settings is already set, the new value is
                            // merged into a builder of the old one, so an earlier port 80 plus a
                            // later threads 4 gives both, while a later port 81 replaces 80.
                            case 74: {
                                Settings2.SettingsBuilder b = settings != null ? settings.toBuilder() : null;
                                // readMessage reads a length prefix and parses exactly that many
                                // bytes with Settings2's parser.
                                settings = in.readMessage(Settings2.parser(), reg);
                                // buildPartial finishes the merged message without an
                                // initialization check.
                                if (b != null) { b.mergeFrom(settings); settings = b.buildPartial(); }
                                break;
                            }
                            // Tag 82 is field 10, merged over any earlier summary in the same way
                            // as settings.
                            case 82: {
                                Summary.SummaryBuilder b = summary != null ? summary.toBuilder() : null;
                                summary = in.readMessage(Summary.parser(), reg);
                                if (b != null) { b.mergeFrom(summary); summary = b.buildPartial(); }
                                break;
                            }
                            // Tag 90 is field 11; each occurrence is one key and value entry, put
                            // into the map so a repeated key keeps the later value.
                            case 90:
                                // The map field may still be the frozen shared empty map, so it is
                                // copied before parsing into it.
                                if (!labels.isMutable()) labels = labels.mutableCopy();
                                EntryDefaults.entryDefaults.parseInto(labels, in, reg);
                                break;
                            // Unknown tags are skipped and dropped; skipField returns false for an
                            // end-group tag, which stops the loop.
                            default:
                                if (!in.skipField(tag)) done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so the parse error is
                        // wrapped; setUnfinishedMessage attaches this partly filled message to it.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Other I/O failures are turned into InvalidProtocolBufferException with
                        // the same message and wrapped the same way.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return defaultInstance;
            }
            // Freezes the entries list and labels map so later adds or puts throw; the static
            // block reaches this through makeImmutable.
            case MAKE_IMMUTABLE:
                entries.makeImmutable();
                labels.makeImmutable();
                return null;
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            // Creates the parser lazily with double-checked locking: the volatile field makes a
            // published parser visible to other threads, and the lock keeps two threads from each
            // building one.
            case GET_PARSER: {
                if (parser == null) {
                    synchronized (StatsReport.class) {
                        if (parser == null) parser = new DefaultInstanceBasedParser<>(defaultInstance);
                    }
                }
                return parser;
            }
        }
        // Any method value without a case reaches this throw.
        throw new UnsupportedOperationException();
    }

    /**
     * Lazily set by GET_PARSER; volatile so the unlocked first read in GET_PARSER sees a fully
     * built parser.
     */
    public static volatile Parser<StatsReport> parser;
    /**
     * Same shared frozen instance as getDefaultInstance.
     */
    public static StatsReport getBlankInstance() { return defaultInstance; }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // Once cached, the size is not recomputed, so the fields are expected to stay unchanged
        // after the first call.
        if (size != -1) return size;
        size = 0;
        // A varint int64 of 1 costs 1 tag byte plus 1 value byte; a negative timestamp costs 1
        // plus 10.
        if (timestamp != 0) size += CodedOutputStream.computeInt64Size(1, timestamp);
        if (!title.isEmpty()) size += CodedOutputStream.computeStringSize(2, getTitle());
        if (!source.isEmpty()) size += CodedOutputStream.computeStringSize(3, getSource());
        if (pageCount != 0) size += CodedOutputStream.computeInt32Size(4, pageCount);
        if (pageSize != 0) size += CodedOutputStream.computeInt32Size(5, pageSize);
        if (retries != 0) size += CodedOutputStream.computeInt32Size(6, retries);
        if (durationMillis != 0) size += CodedOutputStream.computeInt64Size(7, durationMillis);
        // Each element costs its tag, its length prefix and its own size, which the Entry2
        // computes and caches itself.
        for (int i = 0; i < entries.size(); i++) {
            size += CodedOutputStream.computeMessageSize(8, entries.get(i));
        }
        // Counted whenever the field is non-null, even if empty: an empty Settings2 adds 1 tag
        // byte plus a length byte of 0, so 2.
        if (settings != null) size += CodedOutputStream.computeMessageSize(9, getSettings());
        if (summary != null) size += CodedOutputStream.computeMessageSize(10, getSummary());
        // Each label is a nested entry under field 11; key "a" and value "b" give an inner size of
        // 3 plus 3, so 1 tag, 1 length and 6 bytes, 8 in total.
        for (Map.Entry<String, String> e : getLabels().entrySet()) {
            size += EntryDefaults.entryDefaults.computeMessageSize(11, e.getKey(), e.getValue());
        }
        // Cached so the size pass inside writeMessage of a parent does not walk this message
        // again.
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        if (timestamp != 0) out.writeInt64(1, timestamp);
        if (!title.isEmpty()) out.writeString(2, getTitle());
        if (!source.isEmpty()) out.writeString(3, getSource());
        if (pageCount != 0) out.writeInt32(4, pageCount);
        if (pageSize != 0) out.writeInt32(5, pageSize);
        if (retries != 0) out.writeInt32(6, retries);
        if (durationMillis != 0) out.writeInt64(7, durationMillis);
        // Entries are written in list order, each as its own field 8 occurrence, so parsing
        // rebuilds the same order.
        for (int i = 0; i < entries.size(); i++) out.writeMessage(8, entries.get(i));
        // Tests the field, not getSettings, so a null settings writes nothing while an empty one
        // writes an empty field 9.
        if (settings != null) out.writeMessage(9, getSettings());
        if (summary != null) out.writeMessage(10, getSummary());
        // Labels are written in the map's iteration order, one field 11 entry per key.
        for (Map.Entry<String, String> e : getLabels().entrySet()) {
            EntryDefaults.entryDefaults.serializeTo(out, 11, e.getKey(), e.getValue());
        }
    }

    public String getTitle() { return title; }
    public String getSource() { return source; }
    /**
     * Returns the live map field, not a copy; after MAKE_IMMUTABLE a put on it throws.
     */
    public final MapFieldLite<String, String> getLabels() { return labels; }

    // ====== Summary ======
    public static final class Summary extends GeneratedMessageLite<Summary, Summary.SummaryBuilder>
            implements MessageLiteOrBuilder {

        /**
         * Like the parent's presenceBits, it is only OR-ed by the merge visitor and never written
         * or parsed.
         */
        public int presenceBits;
        /**
         * Frozen shared default for Summary, used by builders, by the parser and by the parent's
         * getSummary when its summary is null.
         */
        public static final Summary defaultInstance = new Summary();

        static {
            // Freezes the shared default's timings and samples lists, so parsing must copy them
            // before adding.
            defaultInstance.makeImmutable();
        }

        public static Summary getDefaultInstance() { return defaultInstance; }
        /**
         * Returns the same shared instance as getDefaultInstance.
         */
        public static Summary getBlankInstance() { return defaultInstance; }

        public static final class SummaryBuilder extends GeneratedMessageLite.Builder<Summary, SummaryBuilder>
                implements MessageLiteOrBuilder {
            /**
             * The library builder creates its working Summary through NEW_MUTABLE_INSTANCE,
             * leaving the default untouched.
             */
            public SummaryBuilder() { super(defaultInstance); }
        }

        /**
         * Fields 1 to 11 follow declaration order from code to load; the int fields are varints
         * and ratio and load are 8-byte doubles.
         */
        public int code;
        public int attempts;
        public int priority;
        public long startTime;
        public long endTime;
        /**
         * A double is written only when it is not equal to 0; since -0.0 == 0 in Java, -0.0 is
         * left out and reads back as 0.0.
         */
        public double ratio;
        public String host = "";
        public String path = "";
        public long bytesIn;
        public long bytesOut;
        public double load;
        /**
         * Field 12; starts as the frozen shared empty list and is copied before the first add.
         */
        public Internal.ProtobufList<Timing> timings = GeneratedMessageLite.emptyProtobufList();
        /**
         * Field 13, with the same copy-before-add rule as timings.
         */
        public Internal.ProtobufList<Sample> samples = GeneratedMessageLite.emptyProtobufList();

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_BUILDER: return new SummaryBuilder();
                case NEW_MUTABLE_INSTANCE: return new Summary();
                case IS_INITIALIZED:
                    return defaultInstance;
                case VISIT: {
                    Visitor v = (Visitor) arg0;
                    Summary o = (Summary) arg1;
                    // Under the merge visitor a nonzero or nonempty value in o replaces this one;
                    // a zero or empty value in o leaves this one as it was.
                    code = v.visitInt(code != 0, code, o.code != 0, o.code);
                    attempts = v.visitInt(attempts != 0, attempts, o.attempts != 0, o.attempts);
                    priority = v.visitInt(priority != 0, priority, o.priority != 0, o.priority);
                    startTime = v.visitLong(startTime != 0, startTime, o.startTime != 0, o.startTime);
                    endTime = v.visitLong(endTime != 0, endTime, o.endTime != 0, o.endTime);
                    // Presence for doubles is a comparison with 0, so merging an o.ratio of -0.0
                    // keeps the current ratio, while NaN counts as present.
                    ratio = v.visitDouble(ratio != 0, ratio, o.ratio != 0, o.ratio);
                    host = v.visitString(!host.isEmpty(), host, !o.host.isEmpty(), o.host);
                    path = v.visitString(!path.isEmpty(), path, !o.path.isEmpty(), o.path);
                    bytesIn = v.visitLong(bytesIn != 0, bytesIn, o.bytesIn != 0, o.bytesIn);
                    bytesOut = v.visitLong(bytesOut != 0, bytesOut, o.bytesOut != 0, o.bytesOut);
                    load = v.visitDouble(load != 0, load, o.load != 0, o.load);
                    // Both lists are appended under the merge visitor, this message's elements
                    // first.
                    timings = v.visitList(timings, o.timings);
                    samples = v.visitList(samples, o.samples);
                    // OR-ed only for the merge visitor, as in the parent.
                    if (v == MergeFromVisitor.INSTANCE) presenceBits |= o.presenceBits;
                    return this;
                }
                // Same tag loop as the parent; a scalar field seen twice keeps its last value.
                case MERGE_FROM_STREAM: {
                    CodedInputStream in = (CodedInputStream) arg0;
                    ExtensionRegistryLite reg = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = in.readTag();
                            switch (tag) {
                                case 0: done = true; break;
                                // Tags 8, 16 and 24 are fields 1, 2 and 3 as varints.
                                case 8: code = in.readInt32(); break;
                                case 16: attempts = in.readInt32(); break;
                                case 24: priority = in.readInt32(); break;
                                case 32: startTime = in.readInt64(); break;
                                case 40: endTime = in.readInt64(); break;
                                // Tag 49 is field 6 with wire type 1, 6 times 8 plus 1, which
                                // carries the 8-byte double.
                                case 49: ratio = in.readDouble(); break;
                                // Tags 58 and 66 are fields 7 and 8, length-delimited UTF-8
                                // strings.
                                case 58: host = in.readStringRequireUtf8(); break;
                                case 66: path = in.readStringRequireUtf8(); break;
                                // Tags 72 and 80 are fields 9 and 10 as varints.
                                case 72: bytesIn = in.readInt64(); break;
                                case 80: bytesOut = in.readInt64(); break;
                                // Tag 89 is field 11, wire type 1, another 8-byte double.
                                case 89: load = in.readDouble(); break;
                                // Tag 98 is field 12, length-delimited; each occurrence appends
                                // one Timing after copying the list if it is frozen.
                                case 98:
                                    if (!timings.isModifiable()) timings = mutableCopy(timings);
                                    timings.add(in.readMessage(Timing.parser(), reg));
                                    break;
                                // Tag 106 is field 13, handled like timings but with Sample's
                                // parser.
                                case 106:
                                    if (!samples.isModifiable()) samples = mutableCopy(samples);
                                    samples.add(in.readMessage(Sample.parser(), reg));
                                    break;
                                default:
                                    // Unknown tags are skipped; an end-group tag makes skipField
                                    // return false and ends the loop.
                                    if (!in.skipField(tag)) done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the checked parse error, attaching this partly parsed Summary.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return defaultInstance;
                }
                // Freezes both lists; the static block reaches this through makeImmutable.
                case MAKE_IMMUTABLE:
                    timings.makeImmutable();
                    samples.makeImmutable();
                    return null;
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                // Lazy parser creation with double-checked locking on Summary.class, as in the
                // parent.
                case GET_PARSER: {
                    if (parser == null) {
                        synchronized (Summary.class) {
                            if (parser == null) parser = new DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                    return parser;
                }
            }
            throw new UnsupportedOperationException();
        }

        public static volatile Parser<Summary> parser;
        /**
         * Goes through getParserForType, which reaches GET_PARSER, so the parent's stream parsing
         * shares the lazily created parser.
         */
        public static Parser<Summary> parser() { return defaultInstance.getParserForType(); }

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            size = 0;
            if (code != 0) size += CodedOutputStream.computeInt32Size(1, code);
            if (attempts != 0) size += CodedOutputStream.computeInt32Size(2, attempts);
            if (priority != 0) size += CodedOutputStream.computeInt32Size(3, priority);
            if (startTime != 0) size += CodedOutputStream.computeInt64Size(4, startTime);
            if (endTime != 0) size += CodedOutputStream.computeInt64Size(5, endTime);
            // A double field number 6 always costs 9 bytes when written: 1 tag byte and 8 value
            // bytes.
            if (ratio != 0) size += CodedOutputStream.computeDoubleSize(6, ratio);
            if (!host.isEmpty()) size += CodedOutputStream.computeStringSize(7, getHost());
            if (!path.isEmpty()) size += CodedOutputStream.computeStringSize(8, getPath());
            if (bytesIn != 0) size += CodedOutputStream.computeInt64Size(9, bytesIn);
            if (bytesOut != 0) size += CodedOutputStream.computeInt64Size(10, bytesOut);
            if (load != 0) size += CodedOutputStream.computeDoubleSize(11, load);
            // Each Timing or Sample costs its tag, a length prefix and its own cached size.
            for (int i = 0; i < timings.size(); i++) {
                size += CodedOutputStream.computeMessageSize(12, timings.get(i));
            }
            for (int i = 0; i < samples.size(); i++) {
                size += CodedOutputStream.computeMessageSize(13, samples.get(i));
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            if (code != 0) out.writeInt32(1, code);
            if (attempts != 0) out.writeInt32(2, attempts);
            if (priority != 0) out.writeInt32(3, priority);
            if (startTime != 0) out.writeInt64(4, startTime);
            if (endTime != 0) out.writeInt64(5, endTime);
            if (ratio != 0) out.writeDouble(6, ratio);
            if (!host.isEmpty()) out.writeString(7, getHost());
            if (!path.isEmpty()) out.writeString(8, getPath());
            if (bytesIn != 0) out.writeInt64(9, bytesIn);
            if (bytesOut != 0) out.writeInt64(10, bytesOut);
            if (load != 0) out.writeDouble(11, load);
            // Timings are written before samples, each list in its own order.
            for (int i = 0; i < timings.size(); i++) out.writeMessage(12, timings.get(i));
            for (int i = 0; i < samples.size(); i++) out.writeMessage(13, samples.get(i));
        }

        public String getHost() { return host; }
        public String getPath() { return path; }

        // ====== Sample ======
        public static final class Sample extends GeneratedMessageLite<Sample, Sample.SampleBuilder>
                implements MessageLiteOrBuilder {
            /**
             * Frozen shared default for Sample, used by builders and by the parser.
             */
            public static final Sample defaultInstance = new Sample();

            static {
                // Sample has only strings and longs, so freezing has nothing to lock; the call
                // marks the default immutable for the library.
                defaultInstance.makeImmutable();
            }

            public static Sample getDefaultInstance() { return defaultInstance; }

            public static final class SampleBuilder extends GeneratedMessageLite.Builder<Sample, SampleBuilder>
                    implements MessageLiteOrBuilder {
                /**
                 * The working Sample comes from NEW_MUTABLE_INSTANCE, not the default itself.
                 */
                public SampleBuilder() { super(defaultInstance); }
            }

            /**
             * Fields 1 to 7 in declaration order: name, kind, detail and extra are strings,
             * sequence and duration int64, and tag a string.
             */
            public String name = "";
            public String kind = "";
            public String detail = "";
            public String extra = "";
            public long sequence;
            public long duration;
            public String tag = "";

            @Override
            public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
                switch (method) {
                    case NEW_BUILDER: return new SampleBuilder();
                    case NEW_MUTABLE_INSTANCE: return new Sample();
                    case IS_INITIALIZED: return defaultInstance;
                    // Under the merge visitor a nonempty or nonzero value in o replaces this one,
                    // so merging a Sample with only kind set changes only kind.
                    case VISIT: {
                        Visitor v = (Visitor) arg0;
                        Sample o = (Sample) arg1;
                        name = v.visitString(!name.isEmpty(), name, !o.name.isEmpty(), o.name);
                        kind = v.visitString(!kind.isEmpty(), kind, !o.kind.isEmpty(), o.kind);
                        detail = v.visitString(!detail.isEmpty(), detail, !o.detail.isEmpty(), o.detail);
                        extra = v.visitString(!extra.isEmpty(), extra, !o.extra.isEmpty(), o.extra);
                        sequence = v.visitLong(sequence != 0, sequence, o.sequence != 0, o.sequence);
                        duration = v.visitLong(duration != 0, duration, o.duration != 0, o.duration);
                        tag = v.visitString(!tag.isEmpty(), tag, !o.tag.isEmpty(), o.tag);
                        return this;
                    }
                    // Tag loop like the others, written as an if chain; a repeated field keeps its
                    // last value.
                    case MERGE_FROM_STREAM: {
                        CodedInputStream in = (CodedInputStream) arg0;
                        ExtensionRegistryLite reg = (ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                // The local is named tg because this class has a field named tag,
                                // which the chain assigns for field 7.
                                int tg = in.readTag();
                                // Tag 0 ends the input; 10, 18, 26 and 34 are string fields 1 to
                                // 4, 40 and 48 are varint fields 5 and 6, and 58 is string field
                                // 7; anything else is skipped.
                                if (tg == 0) done = true;
                                else if (tg == 10) name = in.readStringRequireUtf8();
                                else if (tg == 18) kind = in.readStringRequireUtf8();
                                else if (tg == 26) detail = in.readStringRequireUtf8();
                                else if (tg == 34) extra = in.readStringRequireUtf8();
                                else if (tg == 40) sequence = in.readInt64();
                                else if (tg == 48) duration = in.readInt64();
                                else if (tg == 58) tag = in.readStringRequireUtf8();
                                else if (!in.skipField(tg)) done = true;
                            } catch (InvalidProtocolBufferException e) {
                                // Wraps the checked parse error, attaching this partly parsed
                                // Sample.
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException e) {
                                throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                            }
                        }
                        return defaultInstance;
                    }
                    // Nothing to freeze, since there are no lists or maps.
                    case MAKE_IMMUTABLE: return null;
                    case GET_DEFAULT_INSTANCE: return defaultInstance;
                    // Lazy parser creation with double-checked locking on Sample.class.
                    case GET_PARSER: {
                        if (parser == null) {
                            synchronized (Sample.class) {
                                if (parser == null) parser = new DefaultInstanceBasedParser<>(defaultInstance);
                            }
                        }
                        return parser;
                    }
                }
                throw new UnsupportedOperationException();
            }

            public static volatile Parser<Sample> parser;
            /**
             * Used by Summary's tag 106 case; it returns the parser GET_PARSER creates.
             */
            public static Parser<Sample> parser() { return defaultInstance.getParserForType(); }

            @Override
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) return size;
                size = 0;
                if (!name.isEmpty()) size += CodedOutputStream.computeStringSize(1, getName());
                if (!kind.isEmpty()) size += CodedOutputStream.computeStringSize(2, getKind());
                if (!detail.isEmpty()) size += CodedOutputStream.computeStringSize(3, getDetail());
                if (!extra.isEmpty()) size += CodedOutputStream.computeStringSize(4, getExtra());
                if (sequence != 0) size += CodedOutputStream.computeInt64Size(5, sequence);
                if (duration != 0) size += CodedOutputStream.computeInt64Size(6, duration);
                if (!tag.isEmpty()) size += CodedOutputStream.computeStringSize(7, getTag());
                memoizedSerializedSize = size;
                return size;
            }

            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                if (!name.isEmpty()) out.writeString(1, getName());
                if (!kind.isEmpty()) out.writeString(2, getKind());
                if (!detail.isEmpty()) out.writeString(3, getDetail());
                if (!extra.isEmpty()) out.writeString(4, getExtra());
                if (sequence != 0) out.writeInt64(5, sequence);
                if (duration != 0) out.writeInt64(6, duration);
                if (!tag.isEmpty()) out.writeString(7, getTag());
            }

            public String getName() { return name; }
            public String getKind() { return kind; }
            public String getDetail() { return detail; }
            public String getExtra() { return extra; }
            public String getTag() { return tag; }
        }

        // ====== Timing ======
        public static final class Timing extends GeneratedMessageLite<Timing, Timing.TimingBuilder>
                implements MessageLiteOrBuilder {
            /**
             * Frozen shared default for Timing, used by builders and by the parser.
             */
            public static final Timing defaultInstance = new Timing();

            static {
                defaultInstance.makeImmutable();
            }

            public static Timing getDefaultInstance() { return defaultInstance; }

            public static final class TimingBuilder extends GeneratedMessageLite.Builder<Timing, TimingBuilder>
                    implements MessageLiteOrBuilder {
                /**
                 * The working Timing comes from NEW_MUTABLE_INSTANCE.
                 */
                public TimingBuilder() { super(defaultInstance); }
            }

            /**
             * Fields 1 to 5: name string, startNanos, endNanos and sampleCount as int64, average
             * as double.
             */
            public String name = "";
            public long startNanos;
            public long endNanos;
            public long sampleCount;
            public double average;

            @Override
            public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
                switch (method) {
                    case NEW_BUILDER: return new TimingBuilder();
                    case NEW_MUTABLE_INSTANCE: return new Timing();
                    case IS_INITIALIZED: return defaultInstance;
                    // Under the merge visitor each nonzero or nonempty field of o replaces this
                    // one; -0.0 for average counts as unset.
                    case VISIT: {
                        Visitor v = (Visitor) arg0;
                        Timing o = (Timing) arg1;
                        name = v.visitString(!name.isEmpty(), name, !o.name.isEmpty(), o.name);
                        startNanos = v.visitLong(startNanos != 0, startNanos, o.startNanos != 0, o.startNanos);
                        endNanos = v.visitLong(endNanos != 0, endNanos, o.endNanos != 0, o.endNanos);
                        sampleCount = v.visitLong(sampleCount != 0, sampleCount, o.sampleCount != 0, o.sampleCount);
                        average = v.visitDouble(average != 0, average, o.average != 0, o.average);
                        return this;
                    }
                    // Tag loop as in Sample; a repeated field keeps its last value.
                    case MERGE_FROM_STREAM: {
                        CodedInputStream in = (CodedInputStream) arg0;
                        ExtensionRegistryLite reg = (ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tg = in.readTag();
                                // Tag 10 is string field 1, 16, 24 and 32 are varint fields 2 to
                                // 4, and 41 is field 5 with wire type 1, 5 times 8 plus 1, for the
                                // double.
                                if (tg == 0) done = true;
                                else if (tg == 10) name = in.readStringRequireUtf8();
                                else if (tg == 16) startNanos = in.readInt64();
                                else if (tg == 24) endNanos = in.readInt64();
                                else if (tg == 32) sampleCount = in.readInt64();
                                else if (tg == 41) average = in.readDouble();
                                else if (!in.skipField(tg)) done = true;
                            } catch (InvalidProtocolBufferException e) {
                                // Wraps the checked parse error, attaching this partly parsed
                                // Timing.
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException e) {
                                throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                            }
                        }
                        return defaultInstance;
                    }
                    // Nothing to freeze, since there are no lists or maps.
                    case MAKE_IMMUTABLE: return null;
                    case GET_DEFAULT_INSTANCE: return defaultInstance;
                    // Lazy parser creation with double-checked locking on Timing.class.
                    case GET_PARSER: {
                        if (parser == null) {
                            synchronized (Timing.class) {
                                if (parser == null) parser = new DefaultInstanceBasedParser<>(defaultInstance);
                            }
                        }
                        return parser;
                    }
                }
                throw new UnsupportedOperationException();
            }

            public static volatile Parser<Timing> parser;
            /**
             * Used by Summary's tag 98 case; returns the lazily created parser.
             */
            public static Parser<Timing> parser() { return defaultInstance.getParserForType(); }

            @Override
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) return size;
                size = 0;
                if (!name.isEmpty()) size += CodedOutputStream.computeStringSize(1, getName());
                if (startNanos != 0) size += CodedOutputStream.computeInt64Size(2, startNanos);
                if (endNanos != 0) size += CodedOutputStream.computeInt64Size(3, endNanos);
                if (sampleCount != 0) size += CodedOutputStream.computeInt64Size(4, sampleCount);
                if (average != 0) size += CodedOutputStream.computeDoubleSize(5, average);
                memoizedSerializedSize = size;
                return size;
            }

            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                if (!name.isEmpty()) out.writeString(1, getName());
                if (startNanos != 0) out.writeInt64(2, startNanos);
                if (endNanos != 0) out.writeInt64(3, endNanos);
                if (sampleCount != 0) out.writeInt64(4, sampleCount);
                if (average != 0) out.writeDouble(5, average);
            }

            public String getName() { return name; }
        }
    }

    // ====== Entry ======
    public static final class Entry2 extends GeneratedMessageLite<Entry2, Entry2.EntryBuilder>
            implements MessageLiteOrBuilder {
        /**
         * Frozen shared default for Entry2, used by builders and by the parser.
         */
        public static final Entry2 defaultInstance = new Entry2();

        static {
            defaultInstance.makeImmutable();
        }

        public static Entry2 getDefaultInstance() { return defaultInstance; }

        public static final class EntryBuilder extends GeneratedMessageLite.Builder<Entry2, EntryBuilder>
                implements MessageLiteOrBuilder {
            /**
             * The working Entry2 comes from NEW_MUTABLE_INSTANCE.
             */
            public EntryBuilder() { super(defaultInstance); }
        }

        /**
         * Fields 1 to 25 in declaration order, from key to label.
         */
        public String key = "";
        public long timestamp;
        public long sequence;
        /**
         * Booleans are written only when true, so false needs no bytes and reads back as false.
         */
        public boolean active;
        /**
         * This field is named size, which getSerializedSize shadows with a local of the same name.
         */
        public long size;
        public boolean compressed;
        public boolean encrypted;
        public String contentType = "";
        public int flags;
        public String checksum = "";
        public long createdAt;
        public double score;
        public int rank;
        public long offset;
        public int priority;
        public long deadline;
        public int weight;
        public String owner = "";
        public boolean locked;
        public int revision;
        public int generation;
        public long expiresAt;
        public int retries;
        public String path = "";
        public String label = "";

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_BUILDER: return new EntryBuilder();
                case NEW_MUTABLE_INSTANCE: return new Entry2();
                case IS_INITIALIZED: return defaultInstance;
                case VISIT: {
                    Visitor v = (Visitor) arg0;
                    Entry2 o = (Entry2) arg1;
                    key = v.visitString(!key.isEmpty(), key, !o.key.isEmpty(), o.key);
                    timestamp = v.visitLong(timestamp != 0, timestamp, o.timestamp != 0, o.timestamp);
                    sequence = v.visitLong(sequence != 0, sequence, o.sequence != 0, o.sequence);
                    // For booleans the value itself is the presence flag, so under the merge
                    // visitor a true here stays true when o.active is false; merging can set a
                    // flag but never clear it.
                    active = v.visitBoolean(active, active, o.active, o.active);
                    size = v.visitLong(size != 0, size, o.size != 0, o.size);
                    compressed = v.visitBoolean(compressed, compressed, o.compressed, o.compressed);
                    encrypted = v.visitBoolean(encrypted, encrypted, o.encrypted, o.encrypted);
                    contentType = v.visitString(!contentType.isEmpty(), contentType, !o.contentType.isEmpty(), o.contentType);
                    flags = v.visitInt(flags != 0, flags, o.flags != 0, o.flags);
                    checksum = v.visitString(!checksum.isEmpty(), checksum, !o.checksum.isEmpty(), o.checksum);
                    createdAt = v.visitLong(createdAt != 0, createdAt, o.createdAt != 0, o.createdAt);
                    // score presence is a comparison with 0, so -0.0 in o leaves the current
                    // score.
                    score = v.visitDouble(score != 0, score, o.score != 0, o.score);
                    rank = v.visitInt(rank != 0, rank, o.rank != 0, o.rank);
                    offset = v.visitLong(offset != 0, offset, o.offset != 0, o.offset);
                    priority = v.visitInt(priority != 0, priority, o.priority != 0, o.priority);
                    deadline = v.visitLong(deadline != 0, deadline, o.deadline != 0, o.deadline);
                    weight = v.visitInt(weight != 0, weight, o.weight != 0, o.weight);
                    owner = v.visitString(!owner.isEmpty(), owner, !o.owner.isEmpty(), o.owner);
                    locked = v.visitBoolean(locked, locked, o.locked, o.locked);
                    revision = v.visitInt(revision != 0, revision, o.revision != 0, o.revision);
                    generation = v.visitInt(generation != 0, generation, o.generation != 0, o.generation);
                    expiresAt = v.visitLong(expiresAt != 0, expiresAt, o.expiresAt != 0, o.expiresAt);
                    retries = v.visitInt(retries != 0, retries, o.retries != 0, o.retries);
                    path = v.visitString(!path.isEmpty(), path, !o.path.isEmpty(), o.path);
                    label = v.visitString(!label.isEmpty(), label, !o.label.isEmpty(), o.label);
                    return this;
                }
                // Tag loop over 25 known fields; a repeated field keeps its last value and unknown
                // tags are skipped.
                case MERGE_FROM_STREAM: {
                    CodedInputStream in = (CodedInputStream) arg0;
                    ExtensionRegistryLite reg = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tg = in.readTag();
                            switch (tg) {
                                case 0: done = true; break;
                                case 10: key = in.readStringRequireUtf8(); break;
                                case 16: timestamp = in.readInt64(); break;
                                case 24: sequence = in.readInt64(); break;
                                // Tag 32 is field 4 as a varint bool; 48, 56 and 152 are the other
                                // bools, fields 6, 7 and 19.
                                case 32: active = in.readBool(); break;
                                case 40: size = in.readInt64(); break;
                                case 48: compressed = in.readBool(); break;
                                case 56: encrypted = in.readBool(); break;
                                case 66: contentType = in.readStringRequireUtf8(); break;
                                case 72: flags = in.readInt32(); break;
                                case 82: checksum = in.readStringRequireUtf8(); break;
                                case 88: createdAt = in.readInt64(); break;
                                // Tag 97 is field 12 with wire type 1, 12 times 8 plus 1, holding
                                // the 8-byte double.
                                case 97: score = in.readDouble(); break;
                                case 104: rank = in.readInt32(); break;
                                case 112: offset = in.readInt64(); break;
                                case 120: priority = in.readInt32(); break;
                                // Tag 128 is field 16, 16 times 8; from here on tags are 128 or
                                // more and take two varint bytes.
                                case 128: deadline = in.readInt64(); break;
                                case 136: weight = in.readInt32(); break;
                                // Tag 146 is field 18, 18 times 8 plus 2, a length-delimited
                                // string.
                                case 146: owner = in.readStringRequireUtf8(); break;
                                case 152: locked = in.readBool(); break;
                                case 160: revision = in.readInt32(); break;
                                case 168: generation = in.readInt32(); break;
                                case 176: expiresAt = in.readInt64(); break;
                                case 184: retries = in.readInt32(); break;
                                case 194: path = in.readStringRequireUtf8(); break;
                                // Tag 202 is field 25, 25 times 8 plus 2, the last known field.
                                case 202: label = in.readStringRequireUtf8(); break;
                                default:
                                    // Unknown tags are skipped; an end-group tag ends the loop.
                                    if (!in.skipField(tg)) done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the checked parse error, attaching this partly parsed Entry2.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return defaultInstance;
                }
                // Nothing to freeze, since there are no lists or maps.
                case MAKE_IMMUTABLE: return null;
                case GET_DEFAULT_INSTANCE: return defaultInstance;
                // Lazy parser creation with double-checked locking on Entry2.class.
                case GET_PARSER: {
                    if (parser == null) {
                        synchronized (Entry2.class) {
                            if (parser == null) parser = new DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                    return parser;
                }
            }
            throw new UnsupportedOperationException();
        }

        public static volatile Parser<Entry2> parser;
        /**
         * Used by StatsReport's tag 66 case; returns the lazily created parser.
         */
        public static Parser<Entry2> parser() { return defaultInstance.getParserForType(); }

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            size = 0;
            if (!key.isEmpty()) size += CodedOutputStream.computeStringSize(1, getKey());
            if (timestamp != 0) size += CodedOutputStream.computeInt64Size(2, timestamp);
            if (sequence != 0) size += CodedOutputStream.computeInt64Size(3, sequence);
            // A true bool costs 2 bytes: 1 tag byte and 1 value byte.
            if (active) size += CodedOutputStream.computeBoolSize(4, active);
            // this.size is the field; a bare size would test and encode the running total instead.
            if (this.size != 0) size += CodedOutputStream.computeInt64Size(5, this.size);
            if (compressed) size += CodedOutputStream.computeBoolSize(6, compressed);
            if (encrypted) size += CodedOutputStream.computeBoolSize(7, encrypted);
            if (!contentType.isEmpty()) size += CodedOutputStream.computeStringSize(8, getContentType());
            if (flags != 0) size += CodedOutputStream.computeInt32Size(9, flags);
            if (!checksum.isEmpty()) size += CodedOutputStream.computeStringSize(10, getChecksum());
            if (createdAt != 0) size += CodedOutputStream.computeInt64Size(11, createdAt);
            if (score != 0) size += CodedOutputStream.computeDoubleSize(12, score);
            if (rank != 0) size += CodedOutputStream.computeInt32Size(13, rank);
            if (offset != 0) size += CodedOutputStream.computeInt64Size(14, offset);
            if (priority != 0) size += CodedOutputStream.computeInt32Size(15, priority);
            // From field 16 on, the tag needs two bytes, so a deadline of 5 costs 3 bytes.
            if (deadline != 0) size += CodedOutputStream.computeInt64Size(16, deadline);
            if (weight != 0) size += CodedOutputStream.computeInt32Size(17, weight);
            if (!owner.isEmpty()) size += CodedOutputStream.computeStringSize(18, getOwner());
            if (locked) size += CodedOutputStream.computeBoolSize(19, locked);
            if (revision != 0) size += CodedOutputStream.computeInt32Size(20, revision);
            if (generation != 0) size += CodedOutputStream.computeInt32Size(21, generation);
            if (expiresAt != 0) size += CodedOutputStream.computeInt64Size(22, expiresAt);
            if (retries != 0) size += CodedOutputStream.computeInt32Size(23, retries);
            if (!path.isEmpty()) size += CodedOutputStream.computeStringSize(24, getPath());
            if (!label.isEmpty()) size += CodedOutputStream.computeStringSize(25, getLabel());
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            if (!key.isEmpty()) out.writeString(1, getKey());
            if (timestamp != 0) out.writeInt64(2, timestamp);
            if (sequence != 0) out.writeInt64(3, sequence);
            if (active) out.writeBool(4, active);
            if (size != 0) out.writeInt64(5, size);
            if (compressed) out.writeBool(6, compressed);
            if (encrypted) out.writeBool(7, encrypted);
            if (!contentType.isEmpty()) out.writeString(8, getContentType());
            if (flags != 0) out.writeInt32(9, flags);
            if (!checksum.isEmpty()) out.writeString(10, getChecksum());
            if (createdAt != 0) out.writeInt64(11, createdAt);
            if (score != 0) out.writeDouble(12, score);
            if (rank != 0) out.writeInt32(13, rank);
            if (offset != 0) out.writeInt64(14, offset);
            if (priority != 0) out.writeInt32(15, priority);
            if (deadline != 0) out.writeInt64(16, deadline);
            if (weight != 0) out.writeInt32(17, weight);
            if (!owner.isEmpty()) out.writeString(18, getOwner());
            if (locked) out.writeBool(19, locked);
            if (revision != 0) out.writeInt32(20, revision);
            if (generation != 0) out.writeInt32(21, generation);
            if (expiresAt != 0) out.writeInt64(22, expiresAt);
            if (retries != 0) out.writeInt32(23, retries);
            if (!path.isEmpty()) out.writeString(24, getPath());
            if (!label.isEmpty()) out.writeString(25, getLabel());
        }

        public String getKey() { return key; }
        public String getContentType() { return contentType; }
        public String getChecksum() { return checksum; }
        public String getOwner() { return owner; }
        public String getPath() { return path; }
        public String getLabel() { return label; }
    }

    // ====== Settings ======
    public static final class Settings2 extends GeneratedMessageLite<Settings2, Settings2.SettingsBuilder>
            implements MessageLiteOrBuilder {
        /**
         * Frozen shared default for Settings2, used by builders, by the parser and by
         * StatsReport.getSettings when settings is null.
         */
        public static final Settings2 defaultInstance = new Settings2();

        static {
            defaultInstance.makeImmutable();
        }

        public static Settings2 getDefaultInstance() { return defaultInstance; }
        /**
         * Returns the same shared instance as getDefaultInstance.
         */
        public static Settings2 getBlankInstance() { return defaultInstance; }

        public static final class SettingsBuilder extends GeneratedMessageLite.Builder<Settings2, SettingsBuilder>
                implements MessageLiteOrBuilder {
            /**
             * The working Settings2 comes from NEW_MUTABLE_INSTANCE.
             */
            public SettingsBuilder() { super(defaultInstance); }
        }

        /**
         * Fields 1 to 19 in declaration order, from host to endDelay.
         */
        public String host = "";
        public String region = "";
        public int port;
        public boolean enabled;
        public int threads;
        public int queueSize;
        public int batchSize;
        public int maxConnections;
        public int minConnections;
        public int backoffMillis;
        public int limit;
        public int window;
        public int level;
        public int priority;
        public boolean tlsRequired;
        /**
         * ratio and threshold are doubles written as 8 bytes, and only when not equal to 0.
         */
        public double ratio;
        public double threshold;
        public long startDelay;
        public long endDelay;

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_BUILDER: return new SettingsBuilder();
                case NEW_MUTABLE_INSTANCE: return new Settings2();
                case IS_INITIALIZED: return defaultInstance;
                case VISIT: {
                    Visitor v = (Visitor) arg0;
                    Settings2 o = (Settings2) arg1;
                    host = v.visitString(!host.isEmpty(), host, !o.host.isEmpty(), o.host);
                    region = v.visitString(!region.isEmpty(), region, !o.region.isEmpty(), o.region);
                    port = v.visitInt(port != 0, port, o.port != 0, o.port);
                    // As with Entry2, a true enabled survives merging with a false one, because
                    // the value doubles as its presence flag.
                    enabled = v.visitBoolean(enabled, enabled, o.enabled, o.enabled);
                    threads = v.visitInt(threads != 0, threads, o.threads != 0, o.threads);
                    queueSize = v.visitInt(queueSize != 0, queueSize, o.queueSize != 0, o.queueSize);
                    batchSize = v.visitInt(batchSize != 0, batchSize, o.batchSize != 0, o.batchSize);
                    maxConnections = v.visitInt(maxConnections != 0, maxConnections, o.maxConnections != 0, o.maxConnections);
                    minConnections = v.visitInt(minConnections != 0, minConnections, o.minConnections != 0, o.minConnections);
                    backoffMillis = v.visitInt(backoffMillis != 0, backoffMillis, o.backoffMillis != 0, o.backoffMillis);
                    limit = v.visitInt(limit != 0, limit, o.limit != 0, o.limit);
                    window = v.visitInt(window != 0, window, o.window != 0, o.window);
                    level = v.visitInt(level != 0, level, o.level != 0, o.level);
                    priority = v.visitInt(priority != 0, priority, o.priority != 0, o.priority);
                    tlsRequired = v.visitBoolean(tlsRequired, tlsRequired, o.tlsRequired, o.tlsRequired);
                    // A -0.0 in o counts as unset and leaves the current ratio.
                    ratio = v.visitDouble(ratio != 0, ratio, o.ratio != 0, o.ratio);
                    threshold = v.visitDouble(threshold != 0, threshold, o.threshold != 0, o.threshold);
                    startDelay = v.visitLong(startDelay != 0, startDelay, o.startDelay != 0, o.startDelay);
                    endDelay = v.visitLong(endDelay != 0, endDelay, o.endDelay != 0, o.endDelay);
                    return this;
                }
                // Tag loop over 19 known fields; a repeated field keeps its last value and unknown
                // tags are skipped.
                case MERGE_FROM_STREAM: {
                    CodedInputStream in = (CodedInputStream) arg0;
                    ExtensionRegistryLite reg = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tg = in.readTag();
                            switch (tg) {
                                case 0: done = true; break;
                                case 10: host = in.readStringRequireUtf8(); break;
                                case 18: region = in.readStringRequireUtf8(); break;
                                case 24: port = in.readInt32(); break;
                                case 32: enabled = in.readBool(); break;
                                case 40: threads = in.readInt32(); break;
                                case 48: queueSize = in.readInt32(); break;
                                case 56: batchSize = in.readInt32(); break;
                                case 64: maxConnections = in.readInt32(); break;
                                case 72: minConnections = in.readInt32(); break;
                                case 80: backoffMillis = in.readInt32(); break;
                                case 88: limit = in.readInt32(); break;
                                case 96: window = in.readInt32(); break;
                                case 104: level = in.readInt32(); break;
                                case 112: priority = in.readInt32(); break;
                                // Tag 120 is field 15 as a varint bool; at 120 it still fits in
                                // one tag byte.
                                case 120: tlsRequired = in.readBool(); break;
                                // Tag 129 is field 16 with wire type 1, 16 times 8 plus 1, the
                                // first two-byte tag here; 137 is field 17 the same way.
                                case 129: ratio = in.readDouble(); break;
                                case 137: threshold = in.readDouble(); break;
                                // Tags 144 and 152 are fields 18 and 19 as varint int64s.
                                case 144: startDelay = in.readInt64(); break;
                                case 152: endDelay = in.readInt64(); break;
                                default:
                                    if (!in.skipField(tg)) done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the checked parse error, attaching this partly parsed
                            // Settings2.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return defaultInstance;
                }
                // Nothing to freeze, since there are no lists or maps.
                case MAKE_IMMUTABLE: return null;
                case GET_DEFAULT_INSTANCE: return defaultInstance;
                // Lazy parser creation with double-checked locking on Settings2.class.
                case GET_PARSER: {
                    if (parser == null) {
                        synchronized (Settings2.class) {
                            if (parser == null) parser = new DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                    return parser;
                }
            }
            throw new UnsupportedOperationException();
        }

        public static volatile Parser<Settings2> parser;
        /**
         * Used by StatsReport's tag 74 case; returns the lazily created parser.
         */
        public static Parser<Settings2> parser() { return defaultInstance.getParserForType(); }

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            size = 0;
            if (!host.isEmpty()) size += CodedOutputStream.computeStringSize(1, getHost());
            if (!region.isEmpty()) size += CodedOutputStream.computeStringSize(2, getRegion());
            if (port != 0) size += CodedOutputStream.computeInt32Size(3, port);
            if (enabled) size += CodedOutputStream.computeBoolSize(4, enabled);
            if (threads != 0) size += CodedOutputStream.computeInt32Size(5, threads);
            if (queueSize != 0) size += CodedOutputStream.computeInt32Size(6, queueSize);
            if (batchSize != 0) size += CodedOutputStream.computeInt32Size(7, batchSize);
            if (maxConnections != 0) size += CodedOutputStream.computeInt32Size(8, maxConnections);
            if (minConnections != 0) size += CodedOutputStream.computeInt32Size(9, minConnections);
            if (backoffMillis != 0) size += CodedOutputStream.computeInt32Size(10, backoffMillis);
            if (limit != 0) size += CodedOutputStream.computeInt32Size(11, limit);
            if (window != 0) size += CodedOutputStream.computeInt32Size(12, window);
            if (level != 0) size += CodedOutputStream.computeInt32Size(13, level);
            if (priority != 0) size += CodedOutputStream.computeInt32Size(14, priority);
            // tlsRequired is field 15, so a true value costs 2 bytes.
            if (tlsRequired) size += CodedOutputStream.computeBoolSize(15, tlsRequired);
            // ratio is field 16 and needs a two-byte tag, so it costs 10 bytes when written.
            if (ratio != 0) size += CodedOutputStream.computeDoubleSize(16, ratio);
            if (threshold != 0) size += CodedOutputStream.computeDoubleSize(17, threshold);
            if (startDelay != 0) size += CodedOutputStream.computeInt64Size(18, startDelay);
            if (endDelay != 0) size += CodedOutputStream.computeInt64Size(19, endDelay);
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            if (!host.isEmpty()) out.writeString(1, getHost());
            if (!region.isEmpty()) out.writeString(2, getRegion());
            if (port != 0) out.writeInt32(3, port);
            if (enabled) out.writeBool(4, enabled);
            if (threads != 0) out.writeInt32(5, threads);
            if (queueSize != 0) out.writeInt32(6, queueSize);
            if (batchSize != 0) out.writeInt32(7, batchSize);
            if (maxConnections != 0) out.writeInt32(8, maxConnections);
            if (minConnections != 0) out.writeInt32(9, minConnections);
            if (backoffMillis != 0) out.writeInt32(10, backoffMillis);
            if (limit != 0) out.writeInt32(11, limit);
            if (window != 0) out.writeInt32(12, window);
            if (level != 0) out.writeInt32(13, level);
            if (priority != 0) out.writeInt32(14, priority);
            if (tlsRequired) out.writeBool(15, tlsRequired);
            if (ratio != 0) out.writeDouble(16, ratio);
            if (threshold != 0) out.writeDouble(17, threshold);
            if (startDelay != 0) out.writeInt64(18, startDelay);
            if (endDelay != 0) out.writeInt64(19, endDelay);
        }

        public String getHost() { return host; }
        public String getRegion() { return region; }
    }
}
