// Stand-in for the Gensee video-on-demand SDK: holds no resources to release.
package com.gensee.vod;

public class VodSite {
	public static void release() {
	}
}
