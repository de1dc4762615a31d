// Stand-in for Matisse's image-loading engine type (com.zhihu.matisse); the system picker shows
// its own thumbnails, so nothing is asked of it here.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
