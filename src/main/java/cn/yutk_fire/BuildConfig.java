package cn.yutk_fire;

/** Build constants of the other version whose screens (com.prisavan) this program carries. */
public final class BuildConfig {
	public static final String APPLICATION_ID = "cn.yutk_fire";
}
