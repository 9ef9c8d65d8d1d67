/*
 * Returns the Random held by a SelectorThreadLocal, throwing NullPointerException if it yields
 * null.
 */
package unnamed;

import java.util.Random;

public final class RandomProvider extends PlatformRandomBase {
  public final SelectorThreadLocal threadLocalRandom = new SelectorThreadLocal((byte) 1);

  @Override
  public final Random getRandom() {
    Object value = threadLocalRandom.get();
    if (value == null) {
      throw new NullPointerException();
    }
    return (Random) value;
  }
}
