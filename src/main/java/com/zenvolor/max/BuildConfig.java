package com.zenvolor.max;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnonor.maxpayne";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.1.131";
  public static final String GAME_FORCE_ASSET_PACK_TYPE = "";
  public static final boolean GAME_SDK_ENABLED = true;
  public static final boolean GAME_SDK_RESET_SETTINGS = false;
  public static final boolean GAME_SKIP_MOVIES = false;
  public static final int VERSION_CODE = 4427292;
}
