package org.chromium.net.internal;

/** Parameter type of the {@link ExperimentBuilder} constructor. */
public final class BuilderToken {}
