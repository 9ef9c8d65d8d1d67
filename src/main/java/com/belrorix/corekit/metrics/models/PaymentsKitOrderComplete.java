/*
 * Wire protobuf message for an order that completed or failed, with eight nullable fields under
 * tags 1 to 8 plus any unknown fields kept from decoding. Instances are immutable: the Builder
 * gathers values, and build() hands them to the full constructor together with the unknown fields
 * it buffered. The nested adapter writes fields in tag order followed by the raw unknown bytes. It
 * decodes by dispatching each tag into a Builder, and it redacts by copying the message, redacting
 * the nested event base and dropping unknown fields. hashCode is computed once and cached in the
 * field inherited from Message.
 */
package com.belrorix.corekit.metrics.models;

import com.belrorix.corekit.internal.h;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * An event for when the user's order has completed or failed
 */
public final class PaymentsKitOrderComplete
  extends Message<PaymentsKitOrderComplete, PaymentsKitOrderComplete.Builder>
{
  /**
   * No code in this class substitutes these DEFAULT_ values, so a field that was never set stays
   * null in the message, its builder and its encoding.
   */
  public static final String DEFAULT_ITEM_ID = "";

  public static final String DEFAULT_ORDER_ID = "";

  public static final String DEFAULT_SKU = "";

  public static final String DEFAULT_TRANSACTION_ID = "";

  private static final long serialVersionUID = 0L;

  /**
   * The constructor passes this adapter to Message, which uses it to encode the message.
   */
  public static final ProtoAdapter<PaymentsKitOrderComplete> ADAPTER = new ProtoAdapter_PaymentsKitOrderComplete();

  public static final Long DEFAULT_TOKEN_QUANTITY = 0L;

  public static final Boolean DEFAULT_PAYMENTS_KIT_STATUS = Boolean.FALSE;

  /**
   * The default reason is a failure constant, but the class never applies it, so it tells nothing
   * when payments_kit_status is true.
   */
  public static final PaymentsKitErrorType DEFAULT_FAILURE_REASON = PaymentsKitErrorType.PAYMENTS_KIT_UNAUTHORIZED;

  /**
   * Shared metadata
   */
  @WireField(
    tag = 1,
    adapter = "com.belrorix.corekit.metrics.models.PaymentsKitEventBase#ADAPTER"
  )
  public final PaymentsKitEventBase payments_kit_event_base;

  /**
   * Identifier of a purchasable item
   */
  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String item_id;

  /**
   * Identifier of a single transaction
   */
  @WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String transaction_id;

  /**
   * Identifier of order
   */
  @WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String order_id;

  /**
   * Stock keeping unit of the item
   */
  @WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String sku;

  /**
   * Amount of tokens
   */
  @WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long token_quantity;

  /**
   * Status of transactions.  True is succeeded, false is failed.
   */
  @WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean payments_kit_status;

  /**
   * Type of failure reason, if transaction failed.
   */
  @WireField(
    tag = 8,
    adapter = "com.belrorix.corekit.metrics.models.PaymentsKitErrorType#ADAPTER"
  )
  public final PaymentsKitErrorType failure_reason;

  /**
   * Delegates with ByteString.EMPTY, so a message built directly rather than decoded carries no
   * unknown fields.
   */
  public PaymentsKitOrderComplete(
    PaymentsKitEventBase payments_kit_event_base,
    String item_id,
    String transaction_id,
    String order_id,
    String sku,
    Long token_quantity,
    Boolean payments_kit_status,
    PaymentsKitErrorType failure_reason
  ) {
    this(
      payments_kit_event_base,
      item_id,
      transaction_id,
      order_id,
      sku,
      token_quantity,
      payments_kit_status,
      failure_reason,
      ByteString.EMPTY
    );
  }

  public PaymentsKitOrderComplete(
    PaymentsKitEventBase payments_kit_event_base,
    String item_id,
    String transaction_id,
    String order_id,
    String sku,
    Long token_quantity,
    Boolean payments_kit_status,
    PaymentsKitErrorType failure_reason,
    ByteString unknownFields
  ) {
    // Message keeps the adapter and the unknown bytes; every field below is final, so a change
    // means building a new instance.
    super(ADAPTER, unknownFields);
    this.payments_kit_event_base = payments_kit_event_base;
    this.item_id = item_id;
    this.transaction_id = transaction_id;
    this.order_id = order_id;
    this.sku = sku;
    this.token_quantity = token_quantity;
    this.payments_kit_status = payments_kit_status;
    this.failure_reason = failure_reason;
  }

  /**
   * Copies every field and the unknown fields into a fresh Builder, so editing it leaves this
   * message unchanged; redact relies on this copy.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.payments_kit_event_base = payments_kit_event_base;
    builder.item_id = item_id;
    builder.transaction_id = transaction_id;
    builder.order_id = order_id;
    builder.sku = sku;
    builder.token_quantity = token_quantity;
    builder.payments_kit_status = payments_kit_status;
    builder.failure_reason = failure_reason;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PaymentsKitOrderComplete)) return false;
    PaymentsKitOrderComplete o = (PaymentsKitOrderComplete) other;
    // Unknown fields are compared too, so two messages with equal known fields still differ if
    // their leftover bytes differ; Internal.equals treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
      && Internal.equals(payments_kit_event_base, o.payments_kit_event_base)
      && Internal.equals(item_id, o.item_id)
      && Internal.equals(transaction_id, o.transaction_id)
      && Internal.equals(order_id, o.order_id)
      && Internal.equals(sku, o.sku)
      && Internal.equals(token_quantity, o.token_quantity)
      && Internal.equals(payments_kit_status, o.payments_kit_status)
      && Internal.equals(failure_reason, o.failure_reason);
  }

  @Override
  public int hashCode() {
    // A value of 0 means not yet computed; a message whose hash really comes out as 0 is
    // recomputed on every call, which is harmless because the fields never change.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and then adds the next field's hash, with null adding 0. For
      // example, a message with only sku set gives unknownHash·37^8 + skuHash·37^3.
      result = result * 37 + (payments_kit_event_base != null ? payments_kit_event_base.hashCode() : 0);
      result = result * 37 + (item_id != null ? item_id.hashCode() : 0);
      result = result * 37 + (transaction_id != null ? transaction_id.hashCode() : 0);
      result = result * 37 + (order_id != null ? order_id.hashCode() : 0);
      result = result * 37 + (sku != null ? sku.hashCode() : 0);
      result = result * 37 + (token_quantity != null ? token_quantity.hashCode() : 0);
      result = result * 37 + (payments_kit_status != null ? payments_kit_status.hashCode() : 0);
      result = result * 37 + (failure_reason != null ? failure_reason.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each non-null field is appended with a leading ", " and null fields are left out entirely,
    // so an empty message appends nothing here.
    StringBuilder builder = new StringBuilder();
    if (payments_kit_event_base != null) builder.append(", payments_kit_event_base=").append(payments_kit_event_base);
    if (item_id != null) builder.append(", item_id=").append(item_id);
    if (transaction_id != null) builder.append(", transaction_id=").append(transaction_id);
    if (order_id != null) builder.append(", order_id=").append(order_id);
    if (sku != null) builder.append(", sku=").append(sku);
    if (token_quantity != null) builder.append(", token_quantity=").append(token_quantity);
    if (payments_kit_status != null) builder.append(", payments_kit_status=").append(payments_kit_status);
    if (failure_reason != null) builder.append(", failure_reason=").append(failure_reason);
    return h.a(builder, 0, 2, "PaymentsKitOrderComplete{", '}');
  }

  /**
   * A mutable collector with public fields; setters return this for chaining, and none of them
   * validates its input, so build() accepts any mix of nulls.
   */
  public static final class Builder extends Message.Builder<PaymentsKitOrderComplete, Builder> {
    public PaymentsKitEventBase payments_kit_event_base;

    public String item_id;

    public String transaction_id;

    public String order_id;

    public String sku;

    public Long token_quantity;

    public Boolean payments_kit_status;

    public PaymentsKitErrorType failure_reason;

    public Builder() {
    }

    /**
     * Shared metadata
     */
    public Builder payments_kit_event_base(PaymentsKitEventBase payments_kit_event_base) {
      this.payments_kit_event_base = payments_kit_event_base;
      return this;
    }

    /**
     * Identifier of a purchasable item
     */
    public Builder item_id(String item_id) {
      this.item_id = item_id;
      return this;
    }

    /**
     * Identifier of a single transaction
     */
    public Builder transaction_id(String transaction_id) {
      this.transaction_id = transaction_id;
      return this;
    }

    /**
     * Identifier of order
     */
    public Builder order_id(String order_id) {
      this.order_id = order_id;
      return this;
    }

    /**
     * Stock keeping unit of the item
     */
    public Builder sku(String sku) {
      this.sku = sku;
      return this;
    }

    /**
     * Amount of tokens
     */
    public Builder token_quantity(Long token_quantity) {
      this.token_quantity = token_quantity;
      return this;
    }

    /**
     * Status of transactions.  True is succeeded, false is failed.
     */
    public Builder payments_kit_status(Boolean payments_kit_status) {
      this.payments_kit_status = payments_kit_status;
      return this;
    }

    /**
     * Type of failure reason, if transaction failed.
     */
    public Builder failure_reason(PaymentsKitErrorType failure_reason) {
      this.failure_reason = failure_reason;
      return this;
    }

    /**
     * buildUnknownFields() returns whatever addUnknownField gathered, either copied in by
     * newBuilder or collected during decode.
     */
    @Override
    public PaymentsKitOrderComplete build() {
      return new PaymentsKitOrderComplete(
        payments_kit_event_base,
        item_id,
        transaction_id,
        order_id,
        sku,
        token_quantity,
        payments_kit_status,
        failure_reason,
        buildUnknownFields()
      );
    }
  }

  private static final class ProtoAdapter_PaymentsKitOrderComplete extends ProtoAdapter<PaymentsKitOrderComplete> {
    public ProtoAdapter_PaymentsKitOrderComplete() {
      // LENGTH_DELIMITED means that when this message is nested in another, it is written as a
      // length prefix followed by its bytes.
      super(FieldEncoding.LENGTH_DELIMITED, PaymentsKitOrderComplete.class);
    }

    @Override
    public int encodedSize(PaymentsKitOrderComplete value) {
      // Must equal the number of bytes encode writes, so it sums the same tags with the same
      // adapters; Wire's encodedSizeWithTag returns 0 for a null value, and unknown fields add
      // their raw length.
      return PaymentsKitEventBase.ADAPTER.encodedSizeWithTag(1, value.payments_kit_event_base)
        + ProtoAdapter.STRING.encodedSizeWithTag(2, value.item_id)
        + ProtoAdapter.STRING.encodedSizeWithTag(3, value.transaction_id)
        + ProtoAdapter.STRING.encodedSizeWithTag(4, value.order_id)
        + ProtoAdapter.STRING.encodedSizeWithTag(5, value.sku)
        + ProtoAdapter.UINT64.encodedSizeWithTag(6, value.token_quantity)
        + ProtoAdapter.BOOL.encodedSizeWithTag(7, value.payments_kit_status)
        + PaymentsKitErrorType.ADAPTER.encodedSizeWithTag(8, value.failure_reason)
        + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PaymentsKitOrderComplete value) throws IOException {
      // Fields go out in ascending tag order and null ones are skipped. The unknown bytes are
      // appended as they are, so data this class cannot read survives a decode and re-encode.
      PaymentsKitEventBase.ADAPTER.encodeWithTag(writer, 1, value.payments_kit_event_base);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.item_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.transaction_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.order_id);
      ProtoAdapter.STRING.encodeWithTag(writer, 5, value.sku);
      ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.token_quantity);
      ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.payments_kit_status);
      PaymentsKitErrorType.ADAPTER.encodeWithTag(writer, 8, value.failure_reason);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PaymentsKitOrderComplete decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must reach endMessage once the loop ends; nextTag returns -1
      // when the message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each setter overwrites, so if a tag appears twice the last value read wins; this
          // includes the nested event base at tag 1, which is replaced rather than merged.
          case 1: builder.payments_kit_event_base(PaymentsKitEventBase.ADAPTER.decode(reader)); break;
          case 2: builder.item_id(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.transaction_id(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.order_id(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.sku(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.token_quantity(ProtoAdapter.UINT64.decode(reader)); break;
          case 7: builder.payments_kit_status(ProtoAdapter.BOOL.decode(reader)); break;
          // An enum number with no matching constant throws here. The number is then kept as a
          // varint unknown field under tag 8, so a reading of 99, say, re-encodes as 99 while
          // failure_reason stays unset.
          case 8: try {
            builder.failure_reason(PaymentsKitErrorType.ADAPTER.decode(reader));
          } catch (ProtoAdapter.EnumConstantNotFoundException e) {
            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
          }
          break;
          default: {
            // For a tag this class does not know, the wire type is peeked, the raw value read with
            // it, and stored so encode writes it back.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the length-delimited scope that beginMessage opened, before the collected values
      // are built.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public PaymentsKitOrderComplete redact(PaymentsKitOrderComplete value) {
      // Starts from a full copy, then replaces only the nested event base with its own redacted
      // form. The identifiers, sku, quantity, status and reason pass through as they are.
      Builder builder = value.newBuilder();
      if (builder.payments_kit_event_base != null) builder.payments_kit_event_base = PaymentsKitEventBase.ADAPTER.redact(builder.payments_kit_event_base);
      // Unknown fields are dropped because they cannot be redacted field by field, so the result
      // holds none of the undecoded bytes.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
