/*
 * Defines a Wire protobuf message that records an application-open event, with four fields: a
 * nested base event (tag 1), an unsigned 64-bit open timestamp (tag 2), a deep-link URL (tag 3)
 * and a deep-link source enum (tag 4). The nested ADAPTER measures, writes and reads these tags.
 * During decode it fills a Builder field by field, and build() then creates the immutable message.
 * Unrecognised tags, and enum numbers missing from KitDeepLinkSourceType, are kept as unknown
 * fields so that re-encoding preserves them. newBuilder, equals, hashCode and redact handle those
 * unknown fields alongside the four declared ones.
 */
package com.belrorix.corekit.metrics.models;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class KitAppApplicationOpen extends Message<KitAppApplicationOpen, KitAppApplicationOpen.Builder> {
    /**
     * One shared adapter instance is passed to the Message superclass and serves encoding,
     * decoding and redaction for every instance of this message.
     */
    public static final ProtoAdapter<KitAppApplicationOpen> ADAPTER = new ProtoAdapter_KitAppApplicationOpen();
    /**
     * These defaults are only published as constants: neither the constructor nor build()
     * substitutes them, so a field that is never set stays null.
     */
    public static final Long DEFAULT_KIT_APP_OPEN_TS = 0L;
    public static final String DEFAULT_DEEP_LINK_URL = "";
    public static final KitDeepLinkSourceType DEFAULT_DEEP_LINK_SOURCE_TYPE = KitDeepLinkSourceType.KIT_APP_OPEN_NONE;
    private static final long serialVersionUID = 0;
    /**
     * The tag numbers in these annotations must match the literal tags used in encodedSize, encode
     * and decode below, or data written by one side would be read into the wrong field by the
     * other.
     */
    @WireField(
            adapter = "com.belrorix.corekit.metrics.models.KitAppApplicationEvent#ADAPTER",
            tag = 1
    )
    public final KitAppApplicationEvent kit_application_base_event;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 2
    )
    public final Long kit_app_open_ts;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 3
    )
    public final String deep_link_url;
    @WireField(
            adapter = "com.belrorix.corekit.metrics.models.KitDeepLinkSourceType#ADAPTER",
            tag = 4
    )
    public final KitDeepLinkSourceType deep_link_source_type;

    public KitAppApplicationOpen(KitAppApplicationEvent kit_application_base_event, Long kit_app_open_ts, String deep_link_url, KitDeepLinkSourceType deep_link_source_type) {
        // Convenience constructor for a message with no unknown fields; it passes the empty byte
        // string.
        this(kit_application_base_event, kit_app_open_ts, deep_link_url, deep_link_source_type, ByteString.EMPTY);
    }

    public KitAppApplicationOpen(KitAppApplicationEvent kit_application_base_event, Long kit_app_open_ts, String deep_link_url, KitDeepLinkSourceType deep_link_source_type, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.kit_application_base_event = kit_application_base_event;
        this.kit_app_open_ts = kit_app_open_ts;
        this.deep_link_url = deep_link_url;
        this.deep_link_source_type = deep_link_source_type;
    }

    /**
     * Copies every declared field plus the unknown-field bytes, so calling build() on the
     * unchanged result yields a message equal to this one.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.kit_application_base_event = this.kit_application_base_event;
        builder.kit_app_open_ts = this.kit_app_open_ts;
        builder.deep_link_url = this.deep_link_url;
        builder.deep_link_source_type = this.deep_link_source_type;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof KitAppApplicationOpen)) {
            return false;
        } else {
            KitAppApplicationOpen o = (KitAppApplicationOpen)other;
            // Unknown fields take part in equality, so two messages with identical declared fields
            // but different retained unknown tags are not equal.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.kit_application_base_event, o.kit_application_base_event) && Internal.equals(this.kit_app_open_ts, o.kit_app_open_ts) && Internal.equals(this.deep_link_url, o.deep_link_url) && Internal.equals(this.deep_link_source_type, o.deep_link_source_type);
        }
    }

    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a
        // hash that really works out to 0 is simply recomputed on each call, giving the same
        // value.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            // Each step multiplies the running value by 37 and adds the next field's hash, with
            // null adding 0, so the order of the fields affects the result.
            result = result * 37 + (this.kit_application_base_event != null ? this.kit_application_base_event.hashCode() : 0);
            result = result * 37 + (this.kit_app_open_ts != null ? this.kit_app_open_ts.hashCode() : 0);
            result = result * 37 + (this.deep_link_url != null ? this.deep_link_url.hashCode() : 0);
            result = result * 37 + (this.deep_link_source_type != null ? this.deep_link_source_type.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Each non-null field is appended with a leading ", " separator, and null fields are left out
     * entirely.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.kit_application_base_event != null) {
            builder.append(", kit_application_base_event=");
            builder.append(this.kit_application_base_event);
        }

        if (this.kit_app_open_ts != null) {
            builder.append(", kit_app_open_ts=");
            builder.append(this.kit_app_open_ts);
        }

        if (this.deep_link_url != null) {
            builder.append(", deep_link_url=");
            builder.append(this.deep_link_url);
        }

        if (this.deep_link_source_type != null) {
            builder.append(", deep_link_source_type=");
            builder.append(this.deep_link_source_type);
        }

        // Swaps the first ", " for the class name. With only kit_app_open_ts=5 set, this gives
        // "KitAppApplicationOpen{kit_app_open_ts=5}". With every field null the buffer is empty,
        // the replace range is clamped, and the result is "KitAppApplicationOpen{}".
        return builder.replace(0, 2, "KitAppApplicationOpen{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<KitAppApplicationOpen, Builder> {
        public KitAppApplicationEvent kit_application_base_event;
        public Long kit_app_open_ts;
        public String deep_link_url;
        public KitDeepLinkSourceType deep_link_source_type;

        public Builder() {
        }

        public Builder kit_application_base_event(KitAppApplicationEvent kit_application_base_event) {
            this.kit_application_base_event = kit_application_base_event;
            return this;
        }

        public Builder kit_app_open_ts(Long kit_app_open_ts) {
            this.kit_app_open_ts = kit_app_open_ts;
            return this;
        }

        public Builder deep_link_url(String deep_link_url) {
            this.deep_link_url = deep_link_url;
            return this;
        }

        public Builder deep_link_source_type(KitDeepLinkSourceType deep_link_source_type) {
            this.deep_link_source_type = deep_link_source_type;
            return this;
        }

        public KitAppApplicationOpen build() {
            // Unknown fields gathered through addUnknownField during decode, or copied in by
            // newBuilder, are attached to the new message here.
            return new KitAppApplicationOpen(this.kit_application_base_event, this.kit_app_open_ts, this.deep_link_url, this.deep_link_source_type, this.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_KitAppApplicationOpen extends ProtoAdapter<KitAppApplicationOpen> {
        public ProtoAdapter_KitAppApplicationOpen() {
            // Declares the message as length-delimited, the encoding used when it is nested inside
            // another message.
            super(FieldEncoding.LENGTH_DELIMITED, KitAppApplicationOpen.class);
        }

        public int encodedSize(KitAppApplicationOpen value) {
            // Sums the tagged size of each field plus the raw unknown-field bytes.
            // encodedSizeWithTag gives 0 for a null value, so absent fields add nothing, which
            // matches encode writing nothing for them.
            return KitAppApplicationEvent.ADAPTER.encodedSizeWithTag(1, value.kit_application_base_event) + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.kit_app_open_ts) + ProtoAdapter.STRING.encodedSizeWithTag(3, value.deep_link_url) + KitDeepLinkSourceType.ADAPTER.encodedSizeWithTag(4, value.deep_link_source_type) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, KitAppApplicationOpen value) throws IOException {
            KitAppApplicationEvent.ADAPTER.encodeWithTag(writer, 1, value.kit_application_base_event);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.kit_app_open_ts);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.deep_link_url);
            KitDeepLinkSourceType.ADAPTER.encodeWithTag(writer, 4, value.deep_link_source_type);
            // Unknown fields are appended verbatim after the declared fields, so values this class
            // cannot interpret survive a decode-encode round trip.
            writer.writeBytes(value.unknownFields());
        }

        public KitAppApplicationOpen decode(ProtoReader reader) throws IOException {
            KitAppApplicationOpen.Builder builder = new KitAppApplicationOpen.Builder();
            // The token from beginMessage must be handed back to endMessage to close this
            // message's boundary before the built message is returned.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                // nextTag returns -1 once this message's bytes are used up. A tag that appears
                // twice simply overwrites the earlier value in the builder.
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch (tag) {
                    case 1:
                        builder.kit_application_base_event(KitAppApplicationEvent.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.kit_app_open_ts(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        builder.deep_link_url(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        try {
                            builder.deep_link_source_type(KitDeepLinkSourceType.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    default:
                        // Any other tag is read generically according to its wire encoding and
                        // kept as an unknown field rather than dropped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                        break;
                }
            }
        }

        /**
         * Redacts the nested event through its own adapter, keeps the timestamp, URL and source
         * type unchanged, and discards all unknown fields before rebuilding.
         */
        public KitAppApplicationOpen redact(KitAppApplicationOpen value) {
            KitAppApplicationOpen.Builder builder = value.newBuilder();
            if (builder.kit_application_base_event != null) {
                builder.kit_application_base_event = KitAppApplicationEvent.ADAPTER.redact(builder.kit_application_base_event);
            }

            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
