/*
 * Holds a protobuf response whose only field is a repeated list of AtlasRpcDataTag messages under
 * field number 1, together with the Builder that assembles it. Bytes come in through the static
 * parseFrom and parseDelimitedFrom overloads, which hand off to PARSER and from there to the
 * stream constructor's tag loop. Output goes out through writeTo, with getSerializedSize sizing
 * it. The Builder keeps the list either as a plain list that is copied on first write (tracked by
 * bit 0 of bitField0_) or, once a nested builder is requested, inside a RepeatedFieldBuilderV3,
 * and its list methods branch on which form is active. buildPartial hands the list to a new
 * message and freezes it, so a built message does not change afterwards.
 */
package com.garralin.atlas.data.vector.spark.common.rpc;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Nothing changes once construction ends: dataTags_ is made unmodifiable both after parsing and in
 * buildPartial, so the serialized size and hash can be cached on first use.
 */
public final class RpcShowDataRespond extends
        com.google.protobuf.GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:rpc.RpcShowDataRespond)
        RpcShowDataRespondOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use RpcShowDataRespond.newBuilder() to construct.
    private RpcShowDataRespond(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // Only buildPartial calls this, and it assigns dataTags_ on the result directly after
        // super(builder) returns.
        super(builder);
    }

    private RpcShowDataRespond() {
        // Starts with the shared empty list, so the default instance and a message whose stream
        // carries no field-1 entries both report zero tags without allocating.
        dataTags_ = java.util.Collections.emptyList();
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        // Lets the base class create a fresh empty message; the parameter only marks which
        // overload is meant.
        return new RpcShowDataRespond();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    private RpcShowDataRespond(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // this() first sets dataTags_ to the shared empty list, so a stream with no field-1
        // entries leaves the list empty.
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0 records whether dataTags_ has been swapped for a private ArrayList during this
        // parse; it decides both the first allocation and the freeze in the finally block.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input, which ends the loop; otherwise the tag packs
                // field number and wire type, e.g. field 1 with length-delimited type 2 gives (1
                // << 3) | 2 = 10.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Any other tag, including field 1 with an unexpected wire type, is kept
                        // in unknownFields so it survives re-serialization; a false return stops
                        // the loop.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // The first field-1 entry replaces the shared empty list with an ArrayList
                        // and later entries reuse it, so two entries on the wire give a list of
                        // size 2 in wire order.
                        if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                            dataTags_ = new java.util.ArrayList<AtlasRpcDataTag>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        // Each entry is read as a length-delimited nested message with the same
                        // registry; repeated occurrences are appended, not merged into one.
                        dataTags_.add(
                                input.readMessage(AtlasRpcDataTag.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached so a caller such as Builder.mergeFrom can keep
            // what was read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (UninitializedMessageException e) {
            throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O errors are wrapped so the caller sees the protobuf exception type for them
            // as well.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even an unfinished message exposes an
            // unmodifiable list; if no entry was read, the shared empty list stays in place.
            if (((mutable_bitField0_ & 0x00000001) != 0)) {
                dataTags_ = java.util.Collections.unmodifiableList(dataTags_);
            }
            // Unknown fields collected during the loop become part of the message so writeTo can
            // emit them again.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return SparkVectorRpcProto.internal_static_rpc_RpcShowDataRespond_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Reflection accessors are bound on first call; both the message and Builder classes are
        // named so reflective getField and setField can find their methods.
        return SparkVectorRpcProto.internal_static_rpc_RpcShowDataRespond_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        RpcShowDataRespond.class, Builder.class);
    }

    /**
     * Wire field number of dataTags, also mixed into hashCode.
     */
    public static final int DATA_TAGS_FIELD_NUMBER = 1;
    /**
     * Tags in wire or insertion order; frozen once construction ends, which lets the getters below
     * return it directly.
     */
    private List<AtlasRpcDataTag> dataTags_;

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    @Override
    public List<AtlasRpcDataTag> getDataTagsList() {
        // Returns the stored list itself; no copy is needed because it cannot be modified.
        return dataTags_;
    }

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    @Override
    public List<? extends AtlasRpcDataTagOrBuilder>
    getDataTagsOrBuilderList() {
        // The same list serves as the OrBuilder view, since each AtlasRpcDataTag is also an
        // AtlasRpcDataTagOrBuilder.
        return dataTags_;
    }

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    @Override
    public int getDataTagsCount() {
        return dataTags_.size();
    }

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    @Override
    public AtlasRpcDataTag getDataTags(int index) {
        // An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
        return dataTags_.get(index);
    }

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    @Override
    public AtlasRpcDataTagOrBuilder getDataTagsOrBuilder(
            int index) {
        return dataTags_.get(index);
    }

    /**
     * -1 means not yet computed, 1 means initialized and 0 means not; with no required fields the
     * check below settles on true the first time.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Each tag is written as field 1, length-delimited, in list order, then unknown fields
        // kept from parsing are appended so they round-trip.
        for (int i = 0; i < dataTags_.size(); i++) {
            output.writeMessage(1, dataTags_.get(i));
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1; once computed, the value is reused because nothing in the
        // message changes after construction.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        for (int i = 0; i < dataTags_.size(); i++) {
            // computeMessageSize counts tag, length prefix and body; e.g. a tag whose body is 5
            // bytes adds 1 + 1 + 5 = 7.
            size += CodedOutputStream
                    .computeMessageSize(1, dataTags_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RpcShowDataRespond)) {
            // Objects that are not RpcShowDataRespond are handed to the base class comparison.
            return super.equals(obj);
        }
        RpcShowDataRespond other = (RpcShowDataRespond) obj;

        // Lists compare element by element in order, so the same tags in a different order are not
        // equal.
        if (!getDataTagsList()
                .equals(other.getDataTagsList())) {
            return false;
        }
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Zero is taken as not yet computed, so a hash that really came out as 0 would be
        // recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // An empty list adds nothing, so two messages with no tags and equal unknown fields hash
        // alike, matching equals.
        if (getDataTagsCount() > 0) {
            hash = (37 * hash) + DATA_TAGS_FIELD_NUMBER;
            hash = (53 * hash) + getDataTagsList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * The byte-based overloads go through PARSER, whose parseFrom also rejects a result that
     * reports itself uninitialized.
     */
    public static RpcShowDataRespond parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static RpcShowDataRespond parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static RpcShowDataRespond parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static RpcShowDataRespond parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static RpcShowDataRespond parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static RpcShowDataRespond parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static RpcShowDataRespond parseFrom(InputStream input)
            throws IOException {
        // Stream overloads use parseWithIOException so an IOException from the stream reaches the
        // caller as itself rather than wrapped.
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static RpcShowDataRespond parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static RpcShowDataRespond parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // follow one another in one stream; a clean end of stream gives null.
        return com.google.protobuf.GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static RpcShowDataRespond parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static RpcShowDataRespond parseFrom(
            CodedInputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static RpcShowDataRespond parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from the empty default, for which toBuilder gives a plain new Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(RpcShowDataRespond prototype) {
        // Copies the prototype's tags and unknown fields into a fresh builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Skips the merge for the default instance since it has nothing to copy.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this message sits inside a parent builder, which is told of edits through
        // onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code rpc.RpcShowDataRespond}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:rpc.RpcShowDataRespond)
            RpcShowDataRespondOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return SparkVectorRpcProto.internal_static_rpc_RpcShowDataRespond_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return SparkVectorRpcProto.internal_static_rpc_RpcShowDataRespond_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            RpcShowDataRespond.class, Builder.class);
        }

        // Construct using com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond.newBuilder()
        private Builder() {
            // Creates the nested field builder at once only when alwaysUseFieldBuilders is set;
            // otherwise the plain list is used until a nested builder is asked for.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (RpcShowDataRespond.alwaysUseFieldBuilders) {
                getDataTagsFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            // Clearing depends on which form holds the list: the plain list resets to the shared
            // empty list and drops the ownership bit, while the field builder is cleared in place.
            if (dataTagsBuilder_ == null) {
                dataTags_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                dataTagsBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return SparkVectorRpcProto.internal_static_rpc_RpcShowDataRespond_descriptor;
        }

        @Override
        public RpcShowDataRespond getDefaultInstanceForType() {
            return RpcShowDataRespond.getDefaultInstance();
        }

        @Override
        public RpcShowDataRespond build() {
            // Throws UninitializedMessageException if the result reports itself uninitialized;
            // with no required fields the check passes.
            RpcShowDataRespond result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public RpcShowDataRespond buildPartial() {
            RpcShowDataRespond result = new RpcShowDataRespond(this);
            int from_bitField0_ = bitField0_;
            if (dataTagsBuilder_ == null) {
                // If the builder owns a private ArrayList, it is wrapped unmodifiable and the bit
                // cleared, so the next edit copies it instead of changing the list the built
                // message now shares.
                if (((bitField0_ & 0x00000001) != 0)) {
                    dataTags_ = java.util.Collections.unmodifiableList(dataTags_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.dataTags_ = dataTags_;
            } else {
                // The field builder turns its entries, including any open nested builders, into an
                // immutable message list.
                result.dataTags_ = dataTagsBuilder_.build();
            }
            // Marks the builder clean so that later edits notify the parent again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            // These overrides only narrow the return type to Builder for chaining; the behaviour
            // is the base class's.
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed merge below; any other Message goes
            // through the descriptor-driven merge of the base class.
            if (other instanceof RpcShowDataRespond) {
                return mergeFrom((RpcShowDataRespond) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(RpcShowDataRespond other) {
            // Merging the default instance changes nothing and returns early without calling
            // onChanged.
            if (other == RpcShowDataRespond.getDefaultInstance()) {
                return this;
            }
            if (dataTagsBuilder_ == null) {
                if (!other.dataTags_.isEmpty()) {
                    // An empty list here simply adopts the other message's frozen list with the
                    // ownership bit cleared, so no copy is made until the next edit; otherwise
                    // entries are copied and appended, e.g. 2 tags here plus 3 there give 5 in
                    // that order.
                    if (dataTags_.isEmpty()) {
                        dataTags_ = other.dataTags_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureDataTagsIsMutable();
                        dataTags_.addAll(other.dataTags_);
                    }
                    onChanged();
                }
            } else {
                if (!other.dataTags_.isEmpty()) {
                    // An empty field builder is discarded and the other list adopted as in the
                    // plain case; the field builder is recreated only if the flag demands it.
                    if (dataTagsBuilder_.isEmpty()) {
                        dataTagsBuilder_.dispose();
                        dataTagsBuilder_ = null;
                        dataTags_ = other.dataTags_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        dataTagsBuilder_ =
                                RpcShowDataRespond.alwaysUseFieldBuilders ?
                                        getDataTagsFieldBuilder() : null;
                    } else {
                        // A non-empty field builder appends the other message's tags after its
                        // own.
                        dataTagsBuilder_.addAllMessages(other.dataTags_);
                    }
                }
            }
            // Unknown fields are merged too, so fields this schema does not name survive a merge.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            RpcShowDataRespond parsedMessage = null;
            try {
                // parsePartialFrom skips the initialization check; the result is merged rather
                // than assigned, so entries already in this builder are kept and new ones
                // appended.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the part read so far is still merged by the finally block, and
                // the error is rethrown as its IOException cause where it has one.
                parsedMessage = (RpcShowDataRespond) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Bit 0 set means dataTags_ is a private ArrayList this builder may change; clear means
         * the list may be shared (the empty list or another message's list) and must be copied
         * before any write.
         */
        private int bitField0_;

        /**
         * Used only while dataTagsBuilder_ is null; getDataTagsFieldBuilder sets it to null once
         * the field builder takes over.
         */
        private List<AtlasRpcDataTag> dataTags_ =
                java.util.Collections.emptyList();

        private void ensureDataTagsIsMutable() {
            if (!((bitField0_ & 0x00000001) != 0)) {
                // Copy-on-write: copies the current, possibly shared list once and sets the bit so
                // later writes go straight to the copy.
                dataTags_ = new java.util.ArrayList<AtlasRpcDataTag>(dataTags_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Null until a nested builder is needed; once created it holds the entries and the list
         * methods route to it.
         */
        private com.google.protobuf.RepeatedFieldBuilderV3<
                AtlasRpcDataTag, AtlasRpcDataTag.Builder, AtlasRpcDataTagOrBuilder> dataTagsBuilder_;

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public List<AtlasRpcDataTag> getDataTagsList() {
            if (dataTagsBuilder_ == null) {
                // Wrapped so callers cannot change the builder's list and bypass the ownership
                // bit.
                return java.util.Collections.unmodifiableList(dataTags_);
            } else {
                return dataTagsBuilder_.getMessageList();
            }
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public int getDataTagsCount() {
            if (dataTagsBuilder_ == null) {
                return dataTags_.size();
            } else {
                return dataTagsBuilder_.getCount();
            }
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public AtlasRpcDataTag getDataTags(int index) {
            if (dataTagsBuilder_ == null) {
                return dataTags_.get(index);
            } else {
                return dataTagsBuilder_.getMessage(index);
            }
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder setDataTags(
                int index, AtlasRpcDataTag value) {
            if (dataTagsBuilder_ == null) {
                // A null value is rejected before the list is copied or touched.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDataTagsIsMutable();
                // Replaces in place after the copy-on-write step; an index outside 0 to count
                // minus 1 throws from the list's set.
                dataTags_.set(index, value);
                onChanged();
            } else {
                dataTagsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder setDataTags(
                int index, AtlasRpcDataTag.Builder builderForValue) {
            if (dataTagsBuilder_ == null) {
                ensureDataTagsIsMutable();
                // The nested builder is built at this moment, so later edits to builderForValue do
                // not reach this list.
                dataTags_.set(index, builderForValue.build());
                onChanged();
            } else {
                dataTagsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder addDataTags(AtlasRpcDataTag value) {
            if (dataTagsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDataTagsIsMutable();
                dataTags_.add(value);
                onChanged();
            } else {
                dataTagsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder addDataTags(
                int index, AtlasRpcDataTag value) {
            if (dataTagsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDataTagsIsMutable();
                // Inserts before the element now at index; an index equal to the count appends.
                dataTags_.add(index, value);
                onChanged();
            } else {
                dataTagsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder addDataTags(
                AtlasRpcDataTag.Builder builderForValue) {
            if (dataTagsBuilder_ == null) {
                ensureDataTagsIsMutable();
                dataTags_.add(builderForValue.build());
                onChanged();
            } else {
                dataTagsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder addDataTags(
                int index, AtlasRpcDataTag.Builder builderForValue) {
            if (dataTagsBuilder_ == null) {
                ensureDataTagsIsMutable();
                dataTags_.add(index, builderForValue.build());
                onChanged();
            } else {
                dataTagsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder addAllDataTags(
                Iterable<? extends AtlasRpcDataTag> values) {
            if (dataTagsBuilder_ == null) {
                ensureDataTagsIsMutable();
                // The library helper appends each value in iteration order to the private copy
                // made just above.
                AbstractMessageLite.Builder.addAll(
                        values, dataTags_);
                onChanged();
            } else {
                dataTagsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder clearDataTags() {
            if (dataTagsBuilder_ == null) {
                // Swaps in the shared empty list rather than clearing in place, since the current
                // list may be shared with a built message.
                dataTags_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                dataTagsBuilder_.clear();
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public Builder removeDataTags(int index) {
            if (dataTagsBuilder_ == null) {
                ensureDataTagsIsMutable();
                // Removing shifts later entries down by one; an index outside 0 to count minus 1
                // throws from the list.
                dataTags_.remove(index);
                onChanged();
            } else {
                dataTagsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public AtlasRpcDataTag.Builder getDataTagsBuilder(
                int index) {
            // Forces storage into the field builder, after which edits through the returned nested
            // builder show up in this builder's list.
            return getDataTagsFieldBuilder().getBuilder(index);
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public AtlasRpcDataTagOrBuilder getDataTagsOrBuilder(
                int index) {
            if (dataTagsBuilder_ == null) {
                return dataTags_.get(index);
            } else {
                return dataTagsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public List<? extends AtlasRpcDataTagOrBuilder>
        getDataTagsOrBuilderList() {
            if (dataTagsBuilder_ != null) {
                return dataTagsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(dataTags_);
            }
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public AtlasRpcDataTag.Builder addDataTagsBuilder() {
            // Appends an empty AtlasRpcDataTag and returns its builder for filling in; this also
            // moves storage into the field builder.
            return getDataTagsFieldBuilder().addBuilder(
                    AtlasRpcDataTag.getDefaultInstance());
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public AtlasRpcDataTag.Builder addDataTagsBuilder(
                int index) {
            // Inserts the empty entry before index instead of at the end; index equal to the count
            // appends.
            return getDataTagsFieldBuilder().addBuilder(
                    index, AtlasRpcDataTag.getDefaultInstance());
        }

        /**
         * <pre>
         * 数据标记列表
         * </pre>
         *
         * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
         */
        public List<AtlasRpcDataTag.Builder>
        getDataTagsBuilderList() {
            // The returned builders are live, so editing one changes the matching entry in this
            // builder.
            return getDataTagsFieldBuilder().getBuilderList();
        }

        private com.google.protobuf.RepeatedFieldBuilderV3<
                AtlasRpcDataTag, AtlasRpcDataTag.Builder, AtlasRpcDataTagOrBuilder>
        getDataTagsFieldBuilder() {
            if (dataTagsBuilder_ == null) {
                // Hands over the current list and whether this builder owns it (bit 0), so the
                // field builder knows whether it may change it or must copy, along with the parent
                // link for change notices and isClean.
                dataTagsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
                        AtlasRpcDataTag, AtlasRpcDataTag.Builder, AtlasRpcDataTagOrBuilder>(
                        dataTags_,
                        ((bitField0_ & 0x00000001) != 0),
                        getParentForChildren(),
                        isClean());
                // Nulled so no path can read the stale plain list after the hand-over.
                dataTags_ = null;
            }
            return dataTagsBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Only narrows the return type; the unknown field handling is the base class's.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:rpc.RpcShowDataRespond)
    }

    // @@protoc_insertion_point(class_scope:rpc.RpcShowDataRespond)
    private static final RpcShowDataRespond DEFAULT_INSTANCE;

    static {
        // The default instance comes from the no-argument constructor and so holds the shared
        // empty list; newBuilder, toBuilder and mergeFrom compare against this one object.
        DEFAULT_INSTANCE = new RpcShowDataRespond();
    }

    public static RpcShowDataRespond getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<RpcShowDataRespond>
            PARSER = new AbstractParser<RpcShowDataRespond>() {
        @Override
        public RpcShowDataRespond parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Runs the stream constructor directly; the public parseFrom methods add the
            // initialization check on top of this.
            return new RpcShowDataRespond(input, extensionRegistry);
        }
    };

    public static Parser<RpcShowDataRespond> parser() {
        // Exposed so an enclosing message can parse this type as a nested field, the way the
        // stream constructor uses AtlasRpcDataTag.parser().
        return PARSER;
    }

    @Override
    public Parser<RpcShowDataRespond> getParserForType() {
        return PARSER;
    }

    @Override
    public RpcShowDataRespond getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
