package com.valmefen.moodo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
