/*
 * Defines a protobuf-lite message whose only field, number 1, maps string keys to FlagProto
 * entries. The zzf dispatcher gives the GeneratedMessageLite base new instances, builders, the
 * field layout, the shared default instance and a lazily built parser. The default instance is
 * created and registered once in a static block, and both newBuilder and parseFrom start from it.
 */
package org.chromium.net.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.chromium.net.internal.com.google.protobuf.GeneratedMessageLite;
import org.chromium.net.internal.com.google.protobuf.MapFieldLite;
import org.chromium.net.internal.com.google.protobuf.MessageLiteOrBuilder;
import org.chromium.net.internal.com.google.protobuf.Parser;
import org.chromium.net.internal.com.google.protobuf.zzaq;

/**
 * A protocol buffer message containing a map of flags.
 */
public final class FlagsMessage extends GeneratedMessageLite<
    FlagsMessage, FlagsMessageBuilder> implements
    MessageLiteOrBuilder {
  private FlagsMessage() {
  }
  public static final int FLAGS_FIELD_NUMBER = 1;
  /**
   * Starts as the shared empty map field. getFlags returns a read-only view of it, so callers
   * cannot change it.
   */
  private MapFieldLite<String, FlagProto>
  flags_ = MapFieldLite.emptyMapField();
  public final Map<String, FlagProto> getFlags() {
    return Collections.unmodifiableMap(flags_);
  }

  @Override
  protected final Object zzf(
      int method,
      Object arg0, Object arg1) {
    // The switch works on method minus one: a method of 1 reaches case 0 and returns 1, and 7
    // reaches case 6 and returns the parser. Any value not listed ends at the throw below.
    switch (method - 1) {
      case 3: {
        return new FlagsMessage();
      }
      case 4: {
        return new FlagsMessageBuilder(null);
      }
      case 2: {
          Object[] objects = new Object[] {
            "flags_",
            FlagsDefaultEntryHolder.defaultEntry,
          };
          return newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 6: {
        // Double-checked locking on the volatile field builds one parser even when threads race.
        // The field is read again inside the lock.
        Parser<FlagsMessage> parser = PARSER;
        if (parser == null) {
          synchronized (FlagsMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new zzaq(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case 0: {
        return (byte) 1;
    }
}
    throw null;
  }


  private static final FlagsMessage DEFAULT_INSTANCE;
  static {
    FlagsMessage defaultInstance = new FlagsMessage();
    DEFAULT_INSTANCE = defaultInstance;
    registerDefaultInstance(
      FlagsMessage.class, defaultInstance);
  }

  static FlagsMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<FlagsMessage> PARSER;

  public static FlagsMessageBuilder newBuilder() {
    return (FlagsMessageBuilder) DEFAULT_INSTANCE.zzA();
  }
  public static FlagsMessage parseFrom(
      InputStream input)
      throws IOException {
    return (FlagsMessage) zzF(
        DEFAULT_INSTANCE, input);
  }
}
