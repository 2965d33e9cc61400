package com.zenneza.avatarmaker.emojipuzzle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenneza.avatarmaker.emojipuzzle";
  public static final String BUILD_TYPE = "release";
  public static final String CONTENT_PROVIDER_AUTHORITY = "com.zenneza.avatarmaker.emojipuzzle.provider.StickerContentProvider";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "42.0.0";
}
