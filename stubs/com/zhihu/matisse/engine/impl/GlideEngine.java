// Stand-in for Matisse's Glide-based image engine (com.zhihu.matisse).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
