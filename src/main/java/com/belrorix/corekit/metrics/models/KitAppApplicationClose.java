/*
 * Defines an immutable Wire protobuf message that holds a nested KitAppApplicationEvent at tag 1
 * and two unsigned 64-bit values at tags 2 and 3. Instances come from the constructors or the
 * Builder. The private adapter held in ADAPTER computes the encoded size, writes the fields, and
 * decodes bytes into a Builder field by field before build() makes the message. Unrecognised tags
 * are kept as unknown fields so re-encoding preserves them, while redact() drops them here and in
 * the nested event.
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

public final class KitAppApplicationClose extends Message<KitAppApplicationClose, KitAppApplicationClose.Builder> {
   /**
    * WireField annotations name adapters by strings ending in "#ADAPTER", so this field must keep
    * its name for those lookups to resolve.
    */
   public static final ProtoAdapter<KitAppApplicationClose> ADAPTER = new KitAppApplicationClose.ProtoAdapter_KitAppApplicationClose();
   private static final long serialVersionUID = 0L;
   /**
    * The constructors and decoder never put this value in place of null, so a message decoded
    * without tag 2 keeps kit_app_open_ts null.
    */
   public static final Long DEFAULT_KIT_APP_OPEN_TS = Long.valueOf(0L);
   /**
    * Set in the static block below from DEFAULT_KIT_APP_OPEN_TS, so it is also 0.
    */
   public static final Long DEFAULT_KIT_APP_CLOSE_TS;
   /**
    * Nested message encoded length-delimited through its own adapter; null means absent, and
    * nothing is written for it.
    */
   @WireField(
      adapter = "com.belrorix.corekit.metrics.models.KitAppApplicationEvent#ADAPTER",
      tag = 1
   )
   public final KitAppApplicationEvent kit_application_base_event;
   /**
    * Unsigned 64-bit on the wire but held in a signed Long, so values above Long.MAX_VALUE read
    * back negative.
    */
   @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      tag = 2
   )
   public final Long kit_app_open_ts;
   @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      tag = 3
   )
   public final Long kit_app_close_ts;

   public KitAppApplicationClose(KitAppApplicationEvent kit_application_base_event, Long kit_app_open_ts, Long kit_app_close_ts) {
      this(kit_application_base_event, kit_app_open_ts, kit_app_close_ts, ByteString.EMPTY);
   }

   public KitAppApplicationClose(KitAppApplicationEvent kit_application_base_event, Long kit_app_open_ts, Long kit_app_close_ts, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.kit_application_base_event = kit_application_base_event;
      this.kit_app_open_ts = kit_app_open_ts;
      this.kit_app_close_ts = kit_app_close_ts;
   }

   /**
    * Copies every field and the unknown bytes, so calling build() on an untouched copy yields a
    * message equal to this one.
    */
   public KitAppApplicationClose.Builder newBuilder() {
      KitAppApplicationClose.Builder builder = new KitAppApplicationClose.Builder();
      builder.kit_application_base_event = this.kit_application_base_event;
      builder.kit_app_open_ts = this.kit_app_open_ts;
      builder.kit_app_close_ts = this.kit_app_close_ts;
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof KitAppApplicationClose)) {
         return false;
      } else {
         KitAppApplicationClose o = (KitAppApplicationClose)other;
         // Unknown bytes take part in equality, so two messages with the same known fields but
         // different unknown fields are not equal.
         return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.kit_application_base_event, o.kit_application_base_event) && Internal.equals(this.kit_app_open_ts, o.kit_app_open_ts) && Internal.equals(this.kit_app_close_ts, o.kit_app_close_ts);
      }
   }

   public int hashCode() {
      // Uses the superclass cache, where 0 means not yet computed, so a combination that really
      // comes out 0 is recomputed on each call.
      int result = this.hashCode;
      if (result == 0) {
         result = this.unknownFields().hashCode();
         // Each step multiplies by 37 and adds the field hash, with null counting as 0; with
         // unknown-bytes hash h and only the close timestamp 5L set, the result is h*37*37*37 + 5.
         result = result * 37 + (this.kit_application_base_event != null?this.kit_application_base_event.hashCode():0);
         result = result * 37 + (this.kit_app_open_ts != null?this.kit_app_open_ts.hashCode():0);
         result = result * 37 + (this.kit_app_close_ts != null?this.kit_app_close_ts.hashCode():0);
         this.hashCode = result;
      }

      return result;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      if(this.kit_application_base_event != null) {
         builder.append(", kit_application_base_event=");
         builder.append(this.kit_application_base_event);
      }

      if(this.kit_app_open_ts != null) {
         builder.append(", kit_app_open_ts=");
         builder.append(this.kit_app_open_ts);
      }

      if(this.kit_app_close_ts != null) {
         builder.append(", kit_app_close_ts=");
         builder.append(this.kit_app_close_ts);
      }

      // Every appended field starts with ", ", so replacing the first two characters fixes the
      // separator; with all fields null the buffer is empty, replace clamps its end, and the
      // result is KitAppApplicationClose{}.
      return builder.replace(0, 2, "KitAppApplicationClose{").append('}').toString();
   }

   static {
      DEFAULT_KIT_APP_CLOSE_TS = DEFAULT_KIT_APP_OPEN_TS;
   }

   private static final class ProtoAdapter_KitAppApplicationClose extends ProtoAdapter<KitAppApplicationClose> {
      public ProtoAdapter_KitAppApplicationClose() {
         super(FieldEncoding.LENGTH_DELIMITED, KitAppApplicationClose.class);
      }

      public int encodedSize(KitAppApplicationClose value) {
         // Must stay in step with encode: null fields add 0 bytes, and unknown bytes count at
         // their raw size because encode copies them verbatim.
         return KitAppApplicationEvent.ADAPTER.encodedSizeWithTag(1, value.kit_application_base_event) + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.kit_app_open_ts) + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.kit_app_close_ts) + value.unknownFields().size();
      }

      public void encode(ProtoWriter writer, KitAppApplicationClose value) throws IOException {
         // Writes fields in tag order, skipping nulls, then appends the preserved unknown bytes
         // unchanged.
         KitAppApplicationEvent.ADAPTER.encodeWithTag(writer, 1, value.kit_application_base_event);
         ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.kit_app_open_ts);
         ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.kit_app_close_ts);
         writer.writeBytes(value.unknownFields());
      }

      public KitAppApplicationClose decode(ProtoReader reader) throws IOException {
         KitAppApplicationClose.Builder builder = new KitAppApplicationClose.Builder();
         // The token from beginMessage must go to endMessage once nextTag returns -1, closing this
         // message's length-delimited scope.
         long token = reader.beginMessage();

         while(true) {
            int tag = reader.nextTag();
            if(tag == -1) {
               reader.endMessage(token);
               return builder.build();
            }

            switch(tag) {
            // A repeated tag calls the setter again, so the last occurrence wins.
            case 1:
               builder.kit_application_base_event(KitAppApplicationEvent.ADAPTER.decode(reader));
               break;
            case 2:
               builder.kit_app_open_ts(ProtoAdapter.UINT64.decode(reader));
               break;
            case 3:
               builder.kit_app_close_ts(ProtoAdapter.UINT64.decode(reader));
               break;
            default:
               // Reads an unrecognised tag with the raw adapter for its wire type and stores it,
               // so it survives a decode-encode round trip.
               FieldEncoding fieldEncoding = reader.peekFieldEncoding();
               Object value = fieldEncoding.rawProtoAdapter().decode(reader);
               builder.addUnknownField(tag, fieldEncoding, value);
            }
         }
      }

      /**
       * Redaction recurses into the nested event and drops unknown fields; both timestamps are
       * kept as they are.
       */
      public KitAppApplicationClose redact(KitAppApplicationClose value) {
         KitAppApplicationClose.Builder builder = value.newBuilder();
         if(builder.kit_application_base_event != null) {
            builder.kit_application_base_event = KitAppApplicationEvent.ADAPTER.redact(builder.kit_application_base_event);
         }

         builder.clearUnknownFields();
         return builder.build();
      }
   }

   public static final class Builder extends com.squareup.wire.Message.Builder<KitAppApplicationClose, KitAppApplicationClose.Builder> {
      public KitAppApplicationEvent kit_application_base_event;
      public Long kit_app_open_ts;
      public Long kit_app_close_ts;

      public Builder() {
      }

      public KitAppApplicationClose.Builder kit_application_base_event(KitAppApplicationEvent kit_application_base_event) {
         this.kit_application_base_event = kit_application_base_event;
         return this;
      }

      public KitAppApplicationClose.Builder kit_app_open_ts(Long kit_app_open_ts) {
         this.kit_app_open_ts = kit_app_open_ts;
         return this;
      }

      public KitAppApplicationClose.Builder kit_app_close_ts(Long kit_app_close_ts) {
         this.kit_app_close_ts = kit_app_close_ts;
         return this;
      }

      public KitAppApplicationClose build() {
         // buildUnknownFields gathers the bytes added through addUnknownField or addUnknownFields;
         // no field is required, so any mix of nulls builds.
         return new KitAppApplicationClose(this.kit_application_base_event, this.kit_app_open_ts, this.kit_app_close_ts, this.buildUnknownFields());
      }
   }
}
