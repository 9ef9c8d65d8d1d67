/*
 * Defines an immutable Wire protobuf message of four strings and one boolean at tags 1 to 5;
 * KitAppApplicationClose embeds it as its tag 1 field. Values enter through the constructors or
 * the Builder and are stored as given. The private adapter in ADAPTER computes sizes, writes
 * fields in tag order followed by preserved unknown bytes, and reads them back through a Builder.
 * Equality and hashing include the unknown bytes, and redact() strips only unknown fields, leaving
 * all five values.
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

public final class KitAppApplicationEvent extends Message<KitAppApplicationEvent, KitAppApplicationEvent.Builder> {
   /**
    * KitAppApplicationClose's tag 1 annotation names this field, and its adapter calls it to size,
    * encode, decode and redact the nested event.
    */
   public static final ProtoAdapter<KitAppApplicationEvent> ADAPTER = new KitAppApplicationEvent.ProtoAdapter_KitAppApplicationEvent();
   private static final long serialVersionUID = 0L;
   /**
    * The constructors and decoder never put the empty-string defaults in place of null, so unset
    * string fields stay null and are omitted when encoding.
    */
   public static final String DEFAULT_KIT_APP_ID = "";
   public static final String DEFAULT_OAUTH_CLIENT_ID = "";
   public static final String DEFAULT_NATIVE_GAME_INSTALL_ID = "";
   /**
    * Default false for the flag; like the string defaults, it is never put in place of a null
    * field.
    */
   public static final Boolean DEFAULT_FIRST_OPEN_SINCE_INSTALL = Boolean.valueOf(false);
   public static final String DEFAULT_APP_VERSION = "";
   @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 1
   )
   public final String kit_app_id;
   @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 2
   )
   public final String oauth_client_id;
   @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 3
   )
   public final String native_game_install_id;
   /**
    * A boxed Boolean gives three states: true, false, and null, which means the tag was absent and
    * is not written.
    */
   @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      tag = 4
   )
   public final Boolean first_open_since_install;
   @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 5
   )
   public final String app_version;

   public KitAppApplicationEvent(String kit_app_id, String oauth_client_id, String native_game_install_id, Boolean first_open_since_install, String app_version) {
      this(kit_app_id, oauth_client_id, native_game_install_id, first_open_since_install, app_version, ByteString.EMPTY);
   }

   /**
    * super stores the adapter and the unknown bytes; the shorter constructor passes
    * ByteString.EMPTY, meaning no unknown fields.
    */
   public KitAppApplicationEvent(String kit_app_id, String oauth_client_id, String native_game_install_id, Boolean first_open_since_install, String app_version, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.kit_app_id = kit_app_id;
      this.oauth_client_id = oauth_client_id;
      this.native_game_install_id = native_game_install_id;
      this.first_open_since_install = first_open_since_install;
      this.app_version = app_version;
   }

   /**
    * Gives every field and the unknown bytes to a new Builder; later edits to the builder leave
    * this instance unchanged.
    */
   public KitAppApplicationEvent.Builder newBuilder() {
      KitAppApplicationEvent.Builder builder = new KitAppApplicationEvent.Builder();
      builder.kit_app_id = this.kit_app_id;
      builder.oauth_client_id = this.oauth_client_id;
      builder.native_game_install_id = this.native_game_install_id;
      builder.first_open_since_install = this.first_open_since_install;
      builder.app_version = this.app_version;
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof KitAppApplicationEvent)) {
         return false;
      } else {
         KitAppApplicationEvent o = (KitAppApplicationEvent)other;
         // Strings are compared by value, so events built from distinct but equal strings are
         // equal when their unknown bytes also match.
         return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.kit_app_id, o.kit_app_id) && Internal.equals(this.oauth_client_id, o.oauth_client_id) && Internal.equals(this.native_game_install_id, o.native_game_install_id) && Internal.equals(this.first_open_since_install, o.first_open_since_install) && Internal.equals(this.app_version, o.app_version);
      }
   }

   public int hashCode() {
      int result = this.hashCode;
      // The superclass field caches the result across calls, which holds because every field is
      // final.
      if (result == 0) {
         result = this.unknownFields().hashCode();
         // Fields are folded in tag order, each as result*37 plus its hash (0 for null), so
         // swapping the values of two string fields usually changes the hash.
         result = result * 37 + (this.kit_app_id != null?this.kit_app_id.hashCode():0);
         result = result * 37 + (this.oauth_client_id != null?this.oauth_client_id.hashCode():0);
         result = result * 37 + (this.native_game_install_id != null?this.native_game_install_id.hashCode():0);
         result = result * 37 + (this.first_open_since_install != null?this.first_open_since_install.hashCode():0);
         result = result * 37 + (this.app_version != null?this.app_version.hashCode():0);
         this.hashCode = result;
      }

      return result;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      if(this.kit_app_id != null) {
         builder.append(", kit_app_id=");
         builder.append(this.kit_app_id);
      }

      if(this.oauth_client_id != null) {
         builder.append(", oauth_client_id=");
         builder.append(this.oauth_client_id);
      }

      if(this.native_game_install_id != null) {
         builder.append(", native_game_install_id=");
         builder.append(this.native_game_install_id);
      }

      if(this.first_open_since_install != null) {
         builder.append(", first_open_since_install=");
         builder.append(this.first_open_since_install);
      }

      if(this.app_version != null) {
         builder.append(", app_version=");
         builder.append(this.app_version);
      }

      // Drops the leading ", " of the first present field; an event with only app_version "1"
      // prints KitAppApplicationEvent{app_version=1}.
      return builder.replace(0, 2, "KitAppApplicationEvent{").append('}').toString();
   }

   private static final class ProtoAdapter_KitAppApplicationEvent extends ProtoAdapter<KitAppApplicationEvent> {
      public ProtoAdapter_KitAppApplicationEvent() {
         super(FieldEncoding.LENGTH_DELIMITED, KitAppApplicationEvent.class);
      }

      public int encodedSize(KitAppApplicationEvent value) {
         // Sums each field's tag-plus-value size, with null adding 0; a set tag 4 adds 2 bytes,
         // one key byte for (4<<3|0)=32 and one value byte.
         return ProtoAdapter.STRING.encodedSizeWithTag(1, value.kit_app_id) + ProtoAdapter.STRING.encodedSizeWithTag(2, value.oauth_client_id) + ProtoAdapter.STRING.encodedSizeWithTag(3, value.native_game_install_id) + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.first_open_since_install) + ProtoAdapter.STRING.encodedSizeWithTag(5, value.app_version) + value.unknownFields().size();
      }

      public void encode(ProtoWriter writer, KitAppApplicationEvent value) throws IOException {
         ProtoAdapter.STRING.encodeWithTag(writer, 1, value.kit_app_id);
         ProtoAdapter.STRING.encodeWithTag(writer, 2, value.oauth_client_id);
         ProtoAdapter.STRING.encodeWithTag(writer, 3, value.native_game_install_id);
         // The order of these writes fixes the byte layout, and encodedSize must match any change
         // to it.
         ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.first_open_since_install);
         ProtoAdapter.STRING.encodeWithTag(writer, 5, value.app_version);
         writer.writeBytes(value.unknownFields());
      }

      public KitAppApplicationEvent decode(ProtoReader reader) throws IOException {
         KitAppApplicationEvent.Builder builder = new KitAppApplicationEvent.Builder();
         long token = reader.beginMessage();

         while(true) {
            // -1 marks the end of this message's bytes, and endMessage then closes the scope
            // opened by beginMessage.
            int tag = reader.nextTag();
            if(tag == -1) {
               reader.endMessage(token);
               return builder.build();
            }

            switch(tag) {
            case 1:
               builder.kit_app_id(ProtoAdapter.STRING.decode(reader));
               break;
            case 2:
               builder.oauth_client_id(ProtoAdapter.STRING.decode(reader));
               break;
            case 3:
               builder.native_game_install_id(ProtoAdapter.STRING.decode(reader));
               break;
            case 4:
               // A later tag 4 in the same input replaces an earlier one, as with every tag here.
               builder.first_open_since_install(ProtoAdapter.BOOL.decode(reader));
               break;
            case 5:
               builder.app_version(ProtoAdapter.STRING.decode(reader));
               break;
            default:
               // Unknown tags are decoded by wire type and kept, so fields this class does not
               // name pass through unchanged on re-encode.
               FieldEncoding fieldEncoding = reader.peekFieldEncoding();
               Object value = fieldEncoding.rawProtoAdapter().decode(reader);
               builder.addUnknownField(tag, fieldEncoding, value);
            }
         }
      }

      /**
       * No field here is redacted, so the copy keeps all five values and loses only the unknown
       * bytes.
       */
      public KitAppApplicationEvent redact(KitAppApplicationEvent value) {
         KitAppApplicationEvent.Builder builder = value.newBuilder();
         builder.clearUnknownFields();
         return builder.build();
      }
   }

   /**
    * Public fields that newBuilder and callers set directly; the setters return this so calls
    * chain.
    */
   public static final class Builder extends com.squareup.wire.Message.Builder<KitAppApplicationEvent, KitAppApplicationEvent.Builder> {
      public String kit_app_id;
      public String oauth_client_id;
      public String native_game_install_id;
      public Boolean first_open_since_install;
      public String app_version;

      public Builder() {
      }

      public KitAppApplicationEvent.Builder kit_app_id(String kit_app_id) {
         this.kit_app_id = kit_app_id;
         return this;
      }

      public KitAppApplicationEvent.Builder oauth_client_id(String oauth_client_id) {
         this.oauth_client_id = oauth_client_id;
         return this;
      }

      public KitAppApplicationEvent.Builder native_game_install_id(String native_game_install_id) {
         this.native_game_install_id = native_game_install_id;
         return this;
      }

      public KitAppApplicationEvent.Builder first_open_since_install(Boolean first_open_since_install) {
         this.first_open_since_install = first_open_since_install;
         return this;
      }

      public KitAppApplicationEvent.Builder app_version(String app_version) {
         this.app_version = app_version;
         return this;
      }

      public KitAppApplicationEvent build() {
         // No required-field check runs, so build() succeeds with any subset of fields set,
         // including none.
         return new KitAppApplicationEvent(this.kit_app_id, this.oauth_client_id, this.native_game_install_id, this.first_open_since_install, this.app_version, this.buildUnknownFields());
      }
   }
}
