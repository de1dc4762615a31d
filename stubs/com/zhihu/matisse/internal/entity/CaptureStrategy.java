// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse): where a captured photo would go.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
