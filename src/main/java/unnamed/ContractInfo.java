/*
 * Protocol Buffers lite message classes for a contract record: source, compiled and runtime bytes,
 * a nested ABI description, timestamps, version, name and owner bytes. The library drives each
 * message type through dynamicMethod, which creates instances and builders, merges one message
 * into another through a visitor, parses fields tag by tag from a CodedInputStream, and lazily
 * builds one shared parser from the immutable default instance. Writing takes two steps:
 * getSerializedSize computes and caches the byte count, and writeTo emits the fields in ascending
 * field-number order. Both steps skip any field holding its default value. ContractInfo holds one
 * AbiEntries, which holds a repeated list of AbiEntry, and each AbiEntry holds repeated AbiParam
 * inputs and outputs plus two enum numbers stored as raw ints.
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

/**
 * Top-level message with ten fields numbered 1 to 10. Scalars use zero, empty and null as
 * "absent", so an absent field and a field set to its default cannot be told apart after a round
 * trip.
 */
public final class ContractInfo extends GeneratedMessageLite<ContractInfo, ContractInfo.ContractInfoBuilder> implements MessageLiteOrBuilder {
   /**
    * Built on first use in the GET_PARSER branch under double-checked locking. The field is
    * volatile so that other threads see a fully constructed parser once it is non-null.
    */
   public static volatile Parser<ContractInfo> PARSER;
   /**
    * Shared empty message, frozen in the static block below. It is returned for both default
    * accessors and is the prototype the parser builds from.
    */
   public static final ContractInfo DEFAULT_INSTANCE = new ContractInfo();
   /**
    * Null means absent. Size and write test for null rather than emptiness, so a present but empty
    * AbiEntries is still written as field 3 with a zero-length body.
    */
   public AbiEntries abi_;
   /**
    * int64 timestamp, written only when non-zero. A negative value costs 10 varint bytes plus a
    * 1-byte tag.
    */
   public long createdAt_;
   public long updatedAt_;
   /**
    * Field 8, varint int64 like the timestamps.
    */
   public long version_;
   /**
    * Field 1. The constructor replaces null with ByteString.EMPTY, so later code can call isEmpty
    * without a null check.
    */
   public ByteString sourceCode_;
   public ByteString bytecode_;
   public ByteString metadataHash_;
   public String name_;
   public ByteString runtimeBytecode_;
   public ByteString ownerAddress_;

   static {
      // Freezing makes it safe to hand out the one default instance everywhere. For this class
      // MAKE_IMMUTABLE has nothing to freeze, because it holds no lists.
      DEFAULT_INSTANCE.makeImmutable();
   }

   /**
    * Every reference field except abi_ gets a non-null empty value here, which getSerializedSize
    * and writeTo rely on.
    */
   public ContractInfo() {
      this.sourceCode_ = ByteString.EMPTY;
      this.bytecode_ = ByteString.EMPTY;
      this.metadataHash_ = ByteString.EMPTY;
      this.name_ = "";
      this.runtimeBytecode_ = ByteString.EMPTY;
      this.ownerAddress_ = ByteString.EMPTY;
   }

   public static ContractInfo defaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ContractInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * getParserForType reaches the GET_PARSER branch of dynamicMethod, so repeated calls return the
    * same parser instance.
    */
   public static Parser<ContractInfo> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   /**
    * Never returns null: an absent ABI reads as the empty default, so callers cannot use this
    * method to tell "absent" from "empty".
    */
   public AbiEntries getAbi() {
      return this.abi_ == null ? AbiEntries.getDefaultInstance() : this.abi_;
   }

   /**
    * Single entry point the lite runtime calls for lifecycle operations. Each case casts arg0 and
    * arg1 to what that operation passes, and any operation not listed throws.
    */
   @Override
   public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new ContractInfo();
      // A non-null result reports the message as initialized. The message has no required fields
      // to check.
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      // Nothing to freeze; contrast the nested classes, which freeze their lists here.
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new ContractInfo.ContractInfoBuilder((ConstructorMarker)null);
      // Each visitor call gets (this has a value, this value, other has a value, other value).
      // Under a merge, a set field in other replaces this one: createdAt 5 merged with other's 0
      // stays 5, and merged with other's 9 becomes 9.
      case VISIT:
         ContractInfo.Visitor visitor = (ContractInfo.Visitor)arg0;
         ContractInfo other = (ContractInfo)arg1;
         this.sourceCode_ = visitor.visitByteString(this.sourceCode_ != ByteString.EMPTY, this.sourceCode_, other.sourceCode_ != ByteString.EMPTY, other.sourceCode_);
         this.bytecode_ = visitor.visitByteString(this.bytecode_ != ByteString.EMPTY, this.bytecode_, other.bytecode_ != ByteString.EMPTY, other.bytecode_);
         // Nested messages are merged by the visitor rather than replaced wholesale.
         this.abi_ = visitor.visitMessage(this.abi_, other.abi_);
         this.metadataHash_ = visitor.visitByteString(this.metadataHash_ != ByteString.EMPTY, this.metadataHash_, other.metadataHash_ != ByteString.EMPTY, other.metadataHash_);
         this.createdAt_ = visitor.visitLong(this.createdAt_ != 0L, this.createdAt_, other.createdAt_ != 0L, other.createdAt_);
         this.updatedAt_ = visitor.visitLong(this.updatedAt_ != 0L, this.updatedAt_, other.updatedAt_ != 0L, other.updatedAt_);
         this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
         this.version_ = visitor.visitLong(this.version_ != 0L, this.version_, other.version_ != 0L, other.version_);
         this.runtimeBytecode_ = visitor.visitByteString(this.runtimeBytecode_ != ByteString.EMPTY, this.runtimeBytecode_, other.runtimeBytecode_ != ByteString.EMPTY, other.runtimeBytecode_);
         this.ownerAddress_ = visitor.visitByteString(this.ownerAddress_ != ByteString.EMPTY, this.ownerAddress_, other.ownerAddress_ != ByteString.EMPTY, other.ownerAddress_);
         return this;
      // Reads until readTag returns 0 (end of input) or skipField reports an end-group tag. A tag
      // is fieldNumber << 3 | wireType, so 10 is field 1 length-delimited, and 40 is field 5
      // varint.
      case MERGE_FROM_STREAM:
         CodedInputStream input = (CodedInputStream)arg0;
         ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
         boolean done = false;

         while(!done) {
            try {
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 10:
                  this.sourceCode_ = input.readBytes();
                  break;
               case 18:
                  this.bytecode_ = input.readBytes();
                  break;
               // Tag 26 is field 3. If an ABI is already present, the newly read one is merged
               // into it, so two occurrences of field 3 in one stream combine instead of the
               // second replacing the first.
               case 26:
                  Builder subBuilder = null;
                  if (this.abi_ != null) {
                     subBuilder = (Builder)this.abi_.toBuilder();
                  }

                  this.abi_ = input.readMessage(AbiEntries.parser(), extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom(this.abi_);
                     this.abi_ = (AbiEntries)subBuilder.buildPartial();
                  }
                  break;
               case 34:
                  this.metadataHash_ = input.readBytes();
                  break;
               case 40:
                  this.createdAt_ = input.readInt64();
                  break;
               case 48:
                  this.updatedAt_ = input.readInt64();
                  break;
               case 58:
                  // Rejects bytes that are not valid UTF-8 by throwing
                  // InvalidProtocolBufferException, which the handler below wraps.
                  this.name_ = input.readStringRequireUtf8();
                  break;
               case 64:
                  this.version_ = input.readInt64();
                  break;
               case 74:
                  this.runtimeBytecode_ = input.readBytes();
                  break;
               // Tag 82 is field 10 (10 << 3 | 2), the last known field.
               case 82:
                  this.ownerAddress_ = input.readBytes();
                  break;
               default:
                  // Unknown fields are skipped and not kept, so re-serializing a parsed message
                  // drops them.
                  if (!input.skipField(tag)) {
                     done = true;
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // dynamicMethod cannot throw checked exceptions, so the error leaves wrapped in a
               // RuntimeException. The exception carries this partially filled message.
               throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
               // A plain IOException is first converted to an InvalidProtocolBufferException with
               // the same message, so callers see one exception type.
               throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
            }
         }

         return DEFAULT_INSTANCE;
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         // The first check avoids locking once the parser exists. The second check, inside the
         // lock, stops two racing threads from each creating a parser.
         if (PARSER == null) {
            synchronized(ContractInfo.class) {
               if (PARSER == null) {
                  // The parser is built from the frozen default instance, so the default itself is
                  // never filled in.
                  PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
               }
            }
         }

         return PARSER;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public String getName() {
      return this.name_;
   }

   /**
    * Caches the result in memoizedSerializedSize, where -1 means not yet computed. The cached
    * count is only correct if no field changes after the first call. Example: name "ab" costs 1
    * tag byte, 1 length byte and 2 data bytes, 4 in all.
    */
   @Override
   public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!this.sourceCode_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(1, this.sourceCode_);
         }

         if (!this.bytecode_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(2, this.bytecode_);
         }

         // Uses getAbi only after the null check, so an absent ABI adds nothing.
         if (this.abi_ != null) {
            size += CodedOutputStream.computeMessageSize(3, this.getAbi());
         }

         if (!this.metadataHash_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(4, this.metadataHash_);
         }

         if (this.createdAt_ != 0L) {
            size += CodedOutputStream.computeInt64Size(5, this.createdAt_);
         }

         if (this.updatedAt_ != 0L) {
            size += CodedOutputStream.computeInt64Size(6, this.updatedAt_);
         }

         // computeStringSize counts UTF-8 bytes, not chars, so a non-ASCII name is longer on the
         // wire than its length().
         if (!this.name_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(7, this.getName());
         }

         if (this.version_ != 0L) {
            size += CodedOutputStream.computeInt64Size(8, this.version_);
         }

         if (!this.runtimeBytecode_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(9, this.runtimeBytecode_);
         }

         if (!this.ownerAddress_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(10, this.ownerAddress_);
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   /**
    * Must write exactly the bytes getSerializedSize counted, because length prefixes of enclosing
    * messages are taken from that count. Any change to a condition here needs the same change
    * there.
    */
   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      if (!this.sourceCode_.isEmpty()) {
         output.writeBytes(1, this.sourceCode_);
      }

      if (!this.bytecode_.isEmpty()) {
         output.writeBytes(2, this.bytecode_);
      }

      if (this.abi_ != null) {
         output.writeMessage(3, this.getAbi());
      }

      if (!this.metadataHash_.isEmpty()) {
         output.writeBytes(4, this.metadataHash_);
      }

      if (this.createdAt_ != 0L) {
         output.writeInt64(5, this.createdAt_);
      }

      if (this.updatedAt_ != 0L) {
         output.writeInt64(6, this.updatedAt_);
      }

      if (!this.name_.isEmpty()) {
         output.writeString(7, this.getName());
      }

      if (this.version_ != 0L) {
         output.writeInt64(8, this.version_);
      }

      if (!this.runtimeBytecode_.isEmpty()) {
         output.writeBytes(9, this.runtimeBytecode_);
      }

      if (!this.ownerAddress_.isEmpty()) {
         output.writeBytes(10, this.ownerAddress_);
      }

   }

   /**
    * Builder over ContractInfo. It adds no setters of its own, so it offers only what the library
    * base class provides.
    */
   public static final class ContractInfoBuilder extends Builder<ContractInfo, ContractInfoBuilder> implements MessageLiteOrBuilder {
      // the marker argument is unused; it only selects this constructor
      public ContractInfoBuilder(ConstructorMarker marker) {
         this();
      }

      public ContractInfoBuilder() {
         // Starts from the shared frozen default, which is why that instance must stay immutable.
         super(ContractInfo.defaultInstance());
      }
   }

   /**
    * Wrapper message whose only field, number 1, is a repeated list of AbiEntry.
    */
   public static final class AbiEntries extends GeneratedMessageLite<AbiEntries, AbiEntries.AbiEntriesBuilder> implements MessageLiteOrBuilder {
      public static volatile Parser<AbiEntries> PARSER;
      public static final AbiEntries DEFAULT_INSTANCE = new AbiEntries();
      /**
       * Starts as the library's shared empty list, which is not modifiable. Parsing and merging
       * replace it with a mutable copy before adding to it.
       */
      public Internal.ProtobufList<AbiEntry> entries_;

      static {
         DEFAULT_INSTANCE.makeImmutable();
      }

      public AbiEntries() {
         this.entries_ = emptyProtobufList();
      }

      public static AbiEntries defaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static AbiEntries getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<AbiEntries> parser() {
         return DEFAULT_INSTANCE.getParserForType();
      }

      @Override
      public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
         switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new AbiEntries();
         case IS_INITIALIZED:
            return DEFAULT_INSTANCE;
         case MAKE_IMMUTABLE:
            // Freezes the list so that a built or default message cannot be changed through
            // entries_.
            this.entries_.makeImmutable();
            return null;
         case NEW_BUILDER:
            return new AbiEntries.AbiEntriesBuilder((ConstructorMarker)null);
         case VISIT:
            Visitor visitor = (Visitor)arg0;
            AbiEntries other = (AbiEntries)arg1;
            // A merge appends other's entries after this message's: [a] merged with [b, c] gives
            // [a, b, c].
            this.entries_ = visitor.visitList(this.entries_, other.entries_);
            return this;
         case MERGE_FROM_STREAM:
            CodedInputStream input = (CodedInputStream)arg0;
            ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
            boolean done = false;

            while(!done) {
               try {
                  int tag = input.readTag();
                  if (tag == 0) {
                     done = true;
                  } else if (tag == 10) {
                     // The current list may be the shared empty one or a frozen list, so it is
                     // copied once before the first add.
                     if (!this.entries_.isModifiable()) {
                        this.entries_ = GeneratedMessageLite.mutableCopy(this.entries_);
                     }

                     // Each occurrence of tag 10 appends one entry, so entries keep their order in
                     // the stream and duplicates are kept.
                     this.entries_.add(input.readMessage(AbiEntry.parser(), extensionRegistry));
                  } else if (!input.skipField(tag)) {
                     done = true;
                  }
               } catch (InvalidProtocolBufferException e) {
                  throw new RuntimeException(e.setUnfinishedMessage(this));
               } catch (IOException e) {
                  throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
               }
            }

            return DEFAULT_INSTANCE;
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            if (PARSER == null) {
               synchronized(AbiEntries.class) {
                  if (PARSER == null) {
                     PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  }
               }
            }

            return PARSER;
         default:
            throw new UnsupportedOperationException();
         }
      }

      @Override
      public int getSerializedSize() {
         int size = this.memoizedSerializedSize;
         if (size != -1) {
            return size;
         } else {
            size = 0;

            // Each element costs a 1-byte tag, a varint length and its own size, taken from that
            // element's cached count. An empty list gives 0.
            for(int i = 0; i < this.entries_.size(); ++i) {
               size += CodedOutputStream.computeMessageSize(1, this.entries_.get(i));
            }

            this.memoizedSerializedSize = size;
            return size;
         }
      }

      @Override
      public void writeTo(CodedOutputStream output) throws IOException {
         // Writes every entry under field 1 in list order, matching the repeated-field loop in
         // getSerializedSize.
         for(int i = 0; i < this.entries_.size(); ++i) {
            output.writeMessage(1, this.entries_.get(i));
         }

      }

      public static final class AbiEntriesBuilder extends Builder<AbiEntries, AbiEntriesBuilder> implements MessageLiteOrBuilder {
         // the marker argument is unused; it only selects this constructor
         public AbiEntriesBuilder(ConstructorMarker marker) {
            this();
         }

         public AbiEntriesBuilder() {
            // Starts from the shared frozen AbiEntries default.
            super(AbiEntries.defaultInstance());
         }
      }

      /**
       * One ABI item, numbered 1 to 8: flags, a name, repeated input and output parameters, and
       * two enum fields kept as ints.
       */
      public static final class AbiEntry extends GeneratedMessageLite<AbiEntry, AbiEntry.AbiEntryBuilder> implements MessageLiteOrBuilder {
         public static volatile Parser<AbiEntry> PARSER;
         public static final AbiEntry DEFAULT_INSTANCE = new AbiEntry();
         public int bitField0_;
         public boolean constant_;
         public boolean payable_;
         /**
          * Holds the raw wire number, not an EntryType. A value read from the stream outside 0 to
          * 4, such as 7, is kept as 7 and written back unchanged.
          */
         public int type_;
         public boolean anonymous_;
         /**
          * Raw StateMutability wire number. Like type_, it is written only when it differs from 0.
          */
         public int mutability_;
         public String name_;
         public Internal.ProtobufList<AbiParam> inputs_;
         /**
          * Repeated field 5. It shares the same copy-before-add rule as inputs_.
          */
         public Internal.ProtobufList<AbiParam> outputs_;

         static {
            DEFAULT_INSTANCE.makeImmutable();
         }

         public AbiEntry() {
            this.name_ = "";
            this.inputs_ = emptyProtobufList();
            this.outputs_ = emptyProtobufList();
         }

         public static AbiEntry getDefaultInstance() {
            return DEFAULT_INSTANCE;
         }

         public static Parser<AbiEntry> parser() {
            return DEFAULT_INSTANCE.getParserForType();
         }

         @Override
         public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch(method) {
            case NEW_MUTABLE_INSTANCE:
               return new AbiEntry();
            case IS_INITIALIZED:
               return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
               // Both lists are frozen, so an immutable AbiEntry cannot be changed through its
               // parameter lists.
               this.inputs_.makeImmutable();
               this.outputs_.makeImmutable();
               return null;
            case NEW_BUILDER:
               return new AbiEntry.AbiEntryBuilder((ConstructorMarker)null);
            case VISIT:
               Visitor visitor = (Visitor)arg0;
               AbiEntry other = (AbiEntry)arg1;
               // The value itself serves as the "has value" flag, so false counts as unset: under
               // a merge, true with other false stays true, and false with other true becomes
               // true.
               this.constant_ = visitor.visitBoolean(this.constant_, this.constant_, other.constant_, other.constant_);
               this.payable_ = visitor.visitBoolean(this.payable_, this.payable_, other.payable_, other.payable_);
               this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
               // List fields are appended, not replaced, under a merge, so merging two entries
               // concatenates their parameters.
               this.inputs_ = visitor.visitList(this.inputs_, other.inputs_);
               this.outputs_ = visitor.visitList(this.outputs_, other.outputs_);
               this.type_ = visitor.visitInt(this.type_ != 0, this.type_, other.type_ != 0, other.type_);
               this.anonymous_ = visitor.visitBoolean(this.anonymous_, this.anonymous_, other.anonymous_, other.anonymous_);
               this.mutability_ = visitor.visitInt(this.mutability_ != 0, this.mutability_, other.mutability_ != 0, other.mutability_);
               // The presence bits are combined only for the library's merge visitor. Other
               // visitors leave this message's bits as they are.
               if (visitor == MergeFromVisitor.INSTANCE) {
                  this.bitField0_ |= other.bitField0_;
               }

               return this;
            case MERGE_FROM_STREAM:
               CodedInputStream input = (CodedInputStream)arg0;
               ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
               boolean done = false;

               while(!done) {
                  try {
                     int tag = input.readTag();
                     if (tag == 0) {
                        done = true;
                     } else if (tag == 8) {
                        this.constant_ = input.readBool();
                     } else if (tag == 16) {
                        this.payable_ = input.readBool();
                     } else if (tag == 26) {
                        this.name_ = input.readStringRequireUtf8();
                     } else if (tag == 34) {
                        if (!this.inputs_.isModifiable()) {
                           this.inputs_ = GeneratedMessageLite.mutableCopy(this.inputs_);
                        }

                        this.inputs_.add(input.readMessage(AbiParam.parser(), extensionRegistry));
                     } else if (tag == 42) {
                        if (!this.outputs_.isModifiable()) {
                           this.outputs_ = GeneratedMessageLite.mutableCopy(this.outputs_);
                        }

                        this.outputs_.add(input.readMessage(AbiParam.parser(), extensionRegistry));
                     } else if (tag == 48) {
                        // readEnum returns the plain int, so unknown enum numbers are accepted
                        // without error.
                        this.type_ = input.readEnum();
                     } else if (tag == 56) {
                        this.anonymous_ = input.readBool();
                     } else if (tag == 64) {
                        // Tag 64 is field 8, the mutability enum.
                        this.mutability_ = input.readEnum();
                     } else if (!input.skipField(tag)) {
                        done = true;
                     }
                  } catch (InvalidProtocolBufferException e) {
                     throw new RuntimeException(e.setUnfinishedMessage(this));
                  } catch (IOException e) {
                     throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                  }
               }

               return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
               return DEFAULT_INSTANCE;
            case GET_PARSER:
               if (PARSER == null) {
                  synchronized(AbiEntry.class) {
                     if (PARSER == null) {
                        PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                     }
                  }
               }

               return PARSER;
            default:
               throw new UnsupportedOperationException();
            }
         }

         public String getName() {
            return this.name_;
         }

         @Override
         public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
               return size;
            } else {
               size = 0;
               // A true flag costs 2 bytes, a tag and a 1-byte varint. False is omitted entirely,
               // so it costs 0.
               if (this.constant_) {
                  size += CodedOutputStream.computeBoolSize(1, this.constant_);
               }

               if (this.payable_) {
                  size += CodedOutputStream.computeBoolSize(2, this.payable_);
               }

               if (!this.name_.isEmpty()) {
                  size += CodedOutputStream.computeStringSize(3, this.getName());
               }

               int i;
               // The loop index is shared with the outputs loop below. Each parameter costs a tag,
               // a length prefix and its own cached size.
               for(i = 0; i < this.inputs_.size(); ++i) {
                  size += CodedOutputStream.computeMessageSize(4, this.inputs_.get(i));
               }

               for(i = 0; i < this.outputs_.size(); ++i) {
                  size += CodedOutputStream.computeMessageSize(5, this.outputs_.get(i));
               }

               // Comparing against UnknownEntryType's number 0 keeps the default out of the
               // output, matching proto3's zero-default rule.
               if (this.type_ != EntryType.UnknownEntryType.getNumber()) {
                  size += CodedOutputStream.computeEnumSize(6, this.type_);
               }

               if (this.anonymous_) {
                  size += CodedOutputStream.computeBoolSize(7, this.anonymous_);
               }

               if (this.mutability_ != StateMutability.UnknownMutabilityType.getNumber()) {
                  size += CodedOutputStream.computeEnumSize(8, this.mutability_);
               }

               this.memoizedSerializedSize = size;
               return size;
            }
         }

         @Override
         public void writeTo(CodedOutputStream output) throws IOException {
            if (this.constant_) {
               output.writeBool(1, this.constant_);
            }

            if (this.payable_) {
               output.writeBool(2, this.payable_);
            }

            if (!this.name_.isEmpty()) {
               output.writeString(3, this.getName());
            }

            int i;
            for(i = 0; i < this.inputs_.size(); ++i) {
               output.writeMessage(4, this.inputs_.get(i));
            }

            for(i = 0; i < this.outputs_.size(); ++i) {
               output.writeMessage(5, this.outputs_.get(i));
            }

            // The raw int is written, so a number outside the known constants round-trips as it
            // was read.
            if (this.type_ != EntryType.UnknownEntryType.getNumber()) {
               output.writeEnum(6, this.type_);
            }

            if (this.anonymous_) {
               output.writeBool(7, this.anonymous_);
            }

            if (this.mutability_ != StateMutability.UnknownMutabilityType.getNumber()) {
               output.writeEnum(8, this.mutability_);
            }

         }

         public static final class AbiEntryBuilder extends Builder<AbiEntry, AbiEntryBuilder> implements MessageLiteOrBuilder {
            // the marker argument is unused; it only selects this constructor
            public AbiEntryBuilder(ConstructorMarker marker) {
               this();
            }

            public AbiEntryBuilder() {
               // Starts from the shared frozen AbiEntry default.
               super(AbiEntry.getDefaultInstance());
            }
         }

         /**
          * Leaf message with three fields: an indexed flag (1) and two UTF-8 strings, name (2) and
          * type (3). It has no lists, so it needs no freezing beyond the default.
          */
         public static final class AbiParam extends GeneratedMessageLite<AbiParam, AbiParam.AbiParamBuilder> implements MessageLiteOrBuilder {
            public static volatile Parser<AbiParam> PARSER;
            public static final AbiParam DEFAULT_INSTANCE = new AbiParam();
            /**
             * Field 1. False counts as absent both when merging and when writing.
             */
            public boolean indexed_;
            public String name_;
            /**
             * Field 3, a free-form string. Only emptiness is tested, and the content is never
             * checked.
             */
            public String type_;

            static {
               DEFAULT_INSTANCE.makeImmutable();
            }

            /**
             * The empty strings let getSerializedSize and writeTo call isEmpty without a null
             * check.
             */
            public AbiParam() {
               this.name_ = "";
               this.type_ = "";
            }

            public static AbiParam getDefaultInstance() {
               return DEFAULT_INSTANCE;
            }

            public static Parser<AbiParam> parser() {
               return DEFAULT_INSTANCE.getParserForType();
            }

            public String getType() {
               return this.type_;
            }

            @Override
            public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
               switch(method) {
               case NEW_MUTABLE_INSTANCE:
                  return new AbiParam();
               case IS_INITIALIZED:
                  return DEFAULT_INSTANCE;
               case MAKE_IMMUTABLE:
                  return null;
               case NEW_BUILDER:
                  return new AbiParam.AbiParamBuilder((ConstructorMarker)null);
               case VISIT:
                  Visitor visitor = (Visitor)arg0;
                  AbiParam other = (AbiParam)arg1;
                  // For this boolean, as in AbiEntry, the value doubles as its presence flag, so a
                  // merge can turn it on but never off.
                  this.indexed_ = visitor.visitBoolean(this.indexed_, this.indexed_, other.indexed_, other.indexed_);
                  this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
                  // Under a merge, a non-empty type in other replaces this one. An empty type in
                  // other leaves this one unchanged.
                  this.type_ = visitor.visitString(!this.type_.isEmpty(), this.type_, !other.type_.isEmpty(), other.type_);
                  return this;
               case MERGE_FROM_STREAM:
                  CodedInputStream input = (CodedInputStream)arg0;
                  ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
                  boolean done = false;

                  while(!done) {
                     try {
                        int tag = input.readTag();
                        if (tag == 0) {
                           done = true;
                        } else if (tag == 8) {
                           this.indexed_ = input.readBool();
                        } else if (tag == 18) {
                           this.name_ = input.readStringRequireUtf8();
                        } else if (tag == 26) {
                           this.type_ = input.readStringRequireUtf8();
                        } else if (!input.skipField(tag)) {
                           done = true;
                        }
                     } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                     } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                     }
                  }

                  return DEFAULT_INSTANCE;
               case GET_DEFAULT_INSTANCE:
                  return DEFAULT_INSTANCE;
               case GET_PARSER:
                  if (PARSER == null) {
                     synchronized(AbiParam.class) {
                        if (PARSER == null) {
                           PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                     }
                  }

                  return PARSER;
               default:
                  throw new UnsupportedOperationException();
               }
            }

            public String getName() {
               return this.name_;
            }

            @Override
            public int getSerializedSize() {
               // Cached like the outer messages. Example: indexed true with name "x" and type ""
               // gives 2 + 3 = 5 bytes.
               int size = this.memoizedSerializedSize;
               if (size != -1) {
                  return size;
               } else {
                  size = 0;
                  if (this.indexed_) {
                     size += CodedOutputStream.computeBoolSize(1, this.indexed_);
                  }

                  if (!this.name_.isEmpty()) {
                     size += CodedOutputStream.computeStringSize(2, this.getName());
                  }

                  if (!this.type_.isEmpty()) {
                     size += CodedOutputStream.computeStringSize(3, this.getType());
                  }

                  this.memoizedSerializedSize = size;
                  return size;
               }
            }

            @Override
            public void writeTo(CodedOutputStream output) throws IOException {
               if (this.indexed_) {
                  output.writeBool(1, this.indexed_);
               }

               if (!this.name_.isEmpty()) {
                  output.writeString(2, this.getName());
               }

               if (!this.type_.isEmpty()) {
                  output.writeString(3, this.getType());
               }

            }

            public static final class AbiParamBuilder extends Builder<AbiParam, AbiParamBuilder> implements MessageLiteOrBuilder {
               // the marker argument is unused; it only selects this constructor
               public AbiParamBuilder(ConstructorMarker marker) {
                  this();
               }

               public AbiParamBuilder() {
                  super(AbiParam.getDefaultInstance());
               }
            }
         }

         /**
          * Wire numbers for AbiEntry.type_. UNRECOGNIZED, at -1, is never compared against in the
          * shown serialization code, which tests only for 0.
          */
         public static enum EntryType implements Internal.EnumLite {
            UnknownEntryType(0),
            Constructor(1),
            Function(2),
            Event(3),
            Fallback(4),
            UNRECOGNIZED(-1);

            /**
             * getNumber returns this value, and the value is what the comparisons against type_
             * use.
             */
            public final int value;

            @Override
            public final int getNumber() {
               return this.value;
            }

            private EntryType(int value) {
               this.value = value;
            }
         }

         /**
          * Wire numbers for AbiEntry.mutability_. Zero is the default and is omitted when writing.
          */
         public static enum StateMutability implements Internal.EnumLite {
            UnknownMutabilityType(0),
            Pure(1),
            View(2),
            Nonpayable(3),
            Payable(4),
            UNRECOGNIZED(-1);

            public final int value;

            @Override
            public final int getNumber() {
               return this.value;
            }

            private StateMutability(int value) {
               this.value = value;
            }
         }
      }
   }
}
