/*
 * Builds Experiment messages by writing string, int and count values into the message held in the
 * inherited zza field, starting from Experiment's default instance. Each setter calls zzv before
 * its write and returns the builder, so calls can be chained.
 */
package org.chromium.net.internal;

import org.chromium.net.internal.com.google.protobuf.MessageLiteOrBuilder;
import org.chromium.net.internal.com.google.protobuf.zzap;

/** Builder class for {@link Experiment} messages. */
public final class ExperimentBuilder extends zzap<Experiment, ExperimentBuilder> implements MessageLiteOrBuilder {
  /**
   * The builder always starts from Experiment's shared default instance.
   */
  ExperimentBuilder(BuilderToken token) {
    super(Experiment.getDefaultInstance());
  }

public final ExperimentBuilder setString(String string)
{
  this.zzv();
  Experiment.setString((Experiment) this.zza, string);
  return this;
}

public final ExperimentBuilder setInt(int int_)
{
  this.zzv();
  Experiment.setInt((Experiment) this.zza, int_);
  return this;
}

public final ExperimentBuilder setCount(int count)
{
  this.zzv();
  Experiment.setCount((Experiment) this.zza, count);
  return this;
}

  private ExperimentBuilder() {
    super(null);
    throw null;
  }
}
