/*
 * kotlinx.serialization serializer for Unit that hands encoding, decoding and the descriptor to a
 * SingletonSerializer holding Unit.INSTANCE. The getClass calls make a null encoder, decoder or
 * value fail at once. serialize throws ClassCastException for anything but Unit, and deserialize
 * always returns Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class UnitSerializer implements KSerializer {
   public static final UnitSerializer INSTANCE = new UnitSerializer();
   public final SingletonSerializer objectSerializer = new SingletonSerializer(Unit.INSTANCE);

   public final Object deserialize(Decoder decoder) {
      decoder.getClass();
      objectSerializer.deserialize(decoder);
      return Unit.INSTANCE;
   }

   public final SerialDescriptor getDescriptor() {
      return objectSerializer.getDescriptor();
   }

   public final void serialize(Encoder encoder, Object value) {
      Unit unit = (Unit)value;
      encoder.getClass();
      unit.getClass();
      objectSerializer.serialize(encoder, unit);
   }
}
