/*
 * Splits a serialized TRON Transaction into three parts: its raw_data bytes, its signature list,
 * and the complete bytes of every other field. toByteArray writes those parts back out. parseFrom
 * does the split, then Raw.parseFrom pulls each contract (field 11) out of the raw data without
 * touching its bytes. toBuilder lets a caller append signatures and build a new instance. The
 * signature and contract lists handed out are unmodifiable, and the ByteStrings are shared between
 * an instance and its builder.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A TRON transaction (protocol Transaction: raw_data = 1, repeated signature = 2, ret = 5) read
 * from its wire bytes. The raw data is kept byte for byte, so its hash is the one the node
 * computes, and every field other than the signatures is written back as it was read.
 */
public final class TransactionParser {

    private static final int FIELD_RAW_DATA = 1;
    private static final int FIELD_SIGNATURE = 2;
    private static final int RAW_FIELD_CONTRACT = 11;

    private final Raw rawData;
    private final List<ByteString> signatures;
    /**
     * Every field other than 1 and 2, kept as full tag-and-value bytes in the order read.
     */
    private final ByteString otherFields;

    private TransactionParser(Raw rawData, List<ByteString> signatures, ByteString otherFields) {
        this.rawData = rawData;
        // Copied, then wrapped, so neither the caller's list nor a Builder's later additions reach
        // this instance.
        this.signatures = Collections.unmodifiableList(new ArrayList<>(signatures));
        this.otherFields = otherFields;
    }

    public static TransactionParser parseFrom(byte[] data) throws InvalidProtocolBufferException {
        try {
            CodedInputStream input = CodedInputStream.newInstance(data);
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            CodedOutputStream restOutput = CodedOutputStream.newInstance(rest);
            // Stays empty when the input has no raw_data field. Raw.parseFrom then finds no
            // contracts, and toByteArray leaves field 1 out.
            ByteString raw = ByteString.EMPTY;
            List<ByteString> signatures = new ArrayList<>();
            int tag;
            while ((tag = input.readTag()) != 0) {
                int field = WireFormat.getTagFieldNumber(tag);
                int wireType = WireFormat.getTagWireType(tag);
                if (field == FIELD_RAW_DATA && wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                    // If raw_data appears more than once, the later one replaces the earlier, so
                    // only the last is kept.
                    raw = input.readBytes();
                } else if (field == FIELD_SIGNATURE && wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                    signatures.add(input.readBytes());
                } else if (!input.skipField(tag, restOutput)) {
                    break;
                }
            }
            // CodedOutputStream buffers its writes, so it must be flushed before rest holds the
            // copied bytes.
            restOutput.flush();
            return new TransactionParser(Raw.parseFrom(raw), signatures, ByteString.copyFrom(rest.toByteArray()));
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage());
        }
    }

    public Raw getRawData() {
        return rawData;
    }

    public List<ByteString> getSignatureList() {
        return signatures;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CodedOutputStream output = CodedOutputStream.newInstance(out);
            if (!rawData.bytes.isEmpty()) {
                output.writeBytes(FIELD_RAW_DATA, rawData.bytes);
            }
            // Signatures are written in list order after raw_data, and the other fields follow
            // them. A field that came before raw_data in the input therefore moves to the end,
            // though the bytes of each field are unchanged.
            for (ByteString signature : signatures) {
                output.writeBytes(FIELD_SIGNATURE, signature);
            }
            // otherFields already carries its own tags, so it is written raw, without a new tag.
            output.writeRawBytes(otherFields);
            output.flush();
            return out.toByteArray();
        } catch (IOException e) {
            // Turned unchecked so that toByteArray declares no exception.
            throw new IllegalStateException(e);
        }
    }

    /** raw_data: kept as read; its contracts (field 11) are listed. */
    public static final class Raw {
        private final ByteString bytes;
        private final List<Contract> contracts;

        private Raw(ByteString bytes, List<Contract> contracts) {
            this.bytes = bytes;
            this.contracts = Collections.unmodifiableList(contracts);
        }

        static Raw parseFrom(ByteString bytes) throws IOException {
            List<Contract> contracts = new ArrayList<>();
            CodedInputStream input = bytes.newCodedInput();
            int tag;
            while ((tag = input.readTag()) != 0) {
                // Only a length-delimited field 11 counts as a contract; field 11 with any other
                // wire type is skipped like an unknown field.
                if (WireFormat.getTagFieldNumber(tag) == RAW_FIELD_CONTRACT
                        && WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                    contracts.add(new Contract(input.readBytes()));
                } else if (!input.skipField(tag)) {
                    break;
                }
            }
            // The original bytes are kept rather than re-encoded from the contracts, so a hash
            // over them matches the input exactly.
            return new Raw(bytes, contracts);
        }

        public List<Contract> getContractList() {
            return contracts;
        }

        public byte[] toByteArray() {
            return bytes.toByteArray();
        }
    }

    /** One contract of the raw data, as its wire bytes. */
    public static final class Contract {
        private final ByteString bytes;

        Contract(ByteString bytes) {
            this.bytes = bytes;
        }
    }

    public static final class Builder {
        private final Raw rawData;
        private final List<ByteString> signatures;
        private final ByteString otherFields;

        private Builder(TransactionParser transaction) {
            rawData = transaction.rawData;
            // A copy, so addSignature leaves the source transaction's list alone.
            signatures = new ArrayList<>(transaction.signatures);
            otherFields = transaction.otherFields;
        }

        public Builder addSignature(ByteString signature) {
            signatures.add(signature);
            return this;
        }

        /**
         * Each build makes a new instance, and the builder can keep adding signatures afterwards
         * for a later build.
         */
        public TransactionParser build() {
            return new TransactionParser(rawData, signatures, otherFields);
        }
    }
}
